/*
 * Screen that lists departments in a grid and opens a department's circle screen when one is
 * tapped. The list is fetched from the server once, when the views are bound. Gson parses the
 * response's message array into keshiList, which both the adapter and the tap handler read by
 * position. The search bar opens the search screen, and the back arrow finishes this screen
 * through the app manager.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.Department;
import com.valmetec.util.AppManager;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentSearchActivity extends BaseActivity {
	private GridView keshi_gv; //科室
	private ListView left;
	private List<Department> keshiList;
	
	private ListView right;
	
	private LinearLayout search; //搜索按钮
	
	
	private TitleBarView titleBar;
	private String uid;
	private DepartmentAdapter adapter;
	//左边
	protected int leftPosition;
	/**
	 * 点击位置
	 */
	private int clickPosition;
	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		search = (LinearLayout) findViewById(R.id.hospital_ll_search); 
		keshi_gv = (GridView) findViewById(R.id.keshi_gv); //科室
		// Starts empty so the field is never null before the response arrives. The response
		// replaces it with a new list.
		keshiList = new ArrayList<Department>();
		titleBar.setTitle("更多科室");
		titleBar.setLeftImg(R.drawable.button_back);
		leftPosition = 0;
		clickPosition = 0;
		//判断用户是否登录
		if (Constant.userInfo == null) {
			uid = "";
		} else {
			uid = Constant.userInfo.getUid();
		}
		getDepartment("4", uid);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DepartmentSearchActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		keshi_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DepartmentSearchActivity.this, FamousCircleActivity.class);
				intent.putExtra("from", "department");
				// Sends the name and id of the department at the tapped position. That position
				// equals the list index because the adapter draws keshiList in order.
				intent.putExtra("p_name", keshiList.get(position).getPnid_name());
				intent.putExtra("pnid", keshiList.get(position).getPnid());
				startActivity(intent);
			}
		});
	}
	
	private void getDepartment(String type,String uid) {
		AbRequestParams params = new AbRequestParams();
		
		mAbhttpUtil.get("http://mobileapi.clinic.example/mobile5/department", params,new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// An empty or missing body ends here, leaving the grid unchanged.
				if (content == null || content.length() == 0) {
					return;
				} else {
					try {
						JSONObject object = new JSONObject(content);
						// getJSONArray throws JSONException when "message" is missing or is not an
						// array, so that case ends in the catch below.
						if (object.getJSONArray("message") == null) {
							return;
						} else {
							Gson gson = new Gson();
							Type listType = new TypeToken<List<Department>>() {
							}.getType();
							String DataStr = object.getJSONArray("message")
									.toString();
							// Replaces the whole list. The adapter reads this field on every call,
							// so it shows the new data.
							keshiList = gson.fromJson(DataStr, listType);
							adapter=new DepartmentAdapter();
							if (keshiList == null) {
								showToast("");
							} else {
								// The grid has no adapter until this line, so nothing is drawn
								// before the response arrives.
								keshi_gv.setAdapter(adapter);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private class DepartmentAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return keshiList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders. The tap listener reads keshiList directly
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in their tag, so the inflate and the lookup
			// happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ViewUtils.inflaterView(DepartmentSearchActivity.this, null, R.layout.item_hospital);
				holder.tv = (TextView) convertView.findViewById(R.id.item_area_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(keshiList.get(position).getPnid_name());
			return convertView;
		}
		
		class ViewHolder {
			private TextView tv;
		}
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_department_search);
	}

	@Override
	protected void setListener() {
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// The exit animation is set before the finish call so it applies when this screen
				// closes.
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				AppManager.getAppManager().finishActivity(DepartmentSearchActivity.this);
			}
		});
	}
}
