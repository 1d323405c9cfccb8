/*
 * Shows a list of member service entries fetched from the server and opens the chosen one in
 * MemberServiceContentShowActivity. findViewById posts the request, and onSuccess parses the
 * "message" array into member. Only after parsing does onSuccess attach the adapter and the click
 * listener, so the list stays blank until a reply arrives. The adapter puts a header view at
 * position 0 and shifts every data row down by one, and the click handler undoes that shift with
 * position-1. setListener reads titleBar, so it relies on findViewById having run first.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.MemberServiceContent;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员服务内容
 */
public class MemberServiceContentActivity extends BaseActivity{
	private TitleBarView titleBar;
	private ListView lv_member;
	protected static final int SUCCESS = 1;
	MemberServiceContentAdapter adapter;
	/**
	 * Created empty in findViewById before the request is sent, filled only by onSuccess, and read
	 * by both the adapter and the click listener.
	 */
	List<MemberServiceContent> member = null;
	MemberServiceContent memberServiceContent;
	String result;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_member_service_content);
	}

	@Override
	protected void findViewById() {
		member = new ArrayList<MemberServiceContent>();
		memberServiceContent = new MemberServiceContent();
		lv_member = (ListView) findViewById(R.id.lv_member);
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		String url = "http://mobileapi.medical.example/mobile5/vipcenter/vip_services";
		mAbhttpUtil.post(url,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.i("uid", content.toString());
						if (content != null && content.length() != 0) {
							JSONArray jsonArray;
							try {
								// Expects a top-level object whose "message" array holds objects
								// with string "name" and "url" values. A missing key or a
								// non-string value throws and lands in the catch below, which
								// skips the adapter setup, so entries parsed before the failure
								// stay in member but are never displayed.
								jsonArray = new JSONObject(content).getJSONArray("message");
								for (int i = 0; i < jsonArray.length(); i++) {
									// A new object per entry keeps the list elements distinct; one
									// shared instance would leave every element holding the last
									// entry's values.
									memberServiceContent =new MemberServiceContent();
									String name = (String) jsonArray.getJSONObject(i).get("name");
									String url = (String) jsonArray.getJSONObject(i).get("url");
									memberServiceContent.setName(name);
									memberServiceContent.setUrl(url);
									member.add(memberServiceContent);
								}
								// The adapter is attached only after the whole array is read, so
								// getCount already sees the final size.
								adapter = new MemberServiceContentAdapter();
								lv_member.setAdapter(adapter);

								lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// position 0 is the header row
										if(position!=0){
											Intent intent = new Intent(MemberServiceContentActivity.this,MemberServiceContentShowActivity.class);
											// Example: with three entries the list has four rows,
											// and tapping row 2 passes the name and url of
											// member.get(1).
											intent.putExtra("name",member.get(position-1).getName());
											intent.putExtra("url",member.get(position-1).getUrl());
											startActivity(intent);
										}
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog opened here is removed again in onFinish.
						showProgressDialog("正在登陆,请稍后...");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();
						UserInfo memberPhone=Constant.userInfo;
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Toast.makeText(MemberServiceContentActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT)
								.show();
					}
				});
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle("会员服务内容");
		titleBar.setLeftImg(R.drawable.button_back);
	}
	class MemberServiceContentAdapter extends BaseAdapter{
		public class ViewHolder{
			TextView member_health_manager_tv;
		}

		public MemberServiceContentAdapter() {
		}

		@Override
		public int getCount() {
			// One extra row for the header at position 0; with no entries the header alone is
			// shown.
			return member.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The header is inflated anew on every call and never goes through the holder path
			// below.
			if(position==0){
				return ViewUtils.inflaterView(MemberServiceContentActivity.this, null, R.layout.member_content_first);
			}
			ViewHolder vhHolder;
			// A recycled view is reused only when it is a LinearLayout; otherwise a new row is
			// inflated and its holder is stored as the tag.
			if (convertView==null||!(convertView instanceof LinearLayout)) {
				convertView=View.inflate(MemberServiceContentActivity.this,R.layout.member_content, null);
				vhHolder=new ViewHolder();
				vhHolder.member_health_manager_tv=(TextView) convertView.findViewById(R.id.member_health_manager_tv);
				convertView.setTag(vhHolder);
			}else{
				vhHolder=(ViewHolder) convertView.getTag();
			}
			// position-1 maps the row back to member, matching the shift in the click handler.
			vhHolder.member_health_manager_tv.setText(member.get(position-1).getName());
			return convertView;
		}
		
	}
	@Override
	protected void setListener() {
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}	
}
