/*
 * Shows one health-news article fetched by its id. getData posts the id field, which
 * loadViewLayout fills from the intent extras sent by the list screen. A reply with status "1" is
 * parsed by Gson into a HealthInfoDetailBean, whose fields fill the title, source, date,
 * view-count and body views.
 */
package com.valmetec.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.HealthInfoDetailBean;
import com.valmetec.util.AppManager;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthInfoDetailActivity extends BaseActivity {
	TitleBarView titlebar;
	HealthInfoDetailBean healthInfoDetailBean;
	private String id;
	private String type;
	private TextView titleTextView;
	private TextView nameTextView;
	private TextView dateTextView;
	private TextView countTextView;
	private TextView contextTextView; 
	@Override
	protected void findViewById() {
		titlebar = (TitleBarView)findViewById(R.id.titlebar);
		titlebar.setTitle("资讯详情");
		titlebar.setLeftImgListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		titleTextView = (TextView)findViewById(R.id.tv_title);
		nameTextView = (TextView)findViewById(R.id.tv_docname);
		dateTextView = (TextView)findViewById(R.id.tv_dateTime);
		countTextView = (TextView)findViewById(R.id.tv_viewCount);
		contextTextView = (TextView)findViewById(R.id.tv_orderid);
		
		getData();
	}
	
	private void getData(){
		AbRequestParams params = new AbRequestParams();
		// The id is sent exactly as read from the "id" extra; it is null if that extra was not
		// supplied.
		params.put("id", id);
		mAbhttpUtil.post("http://mobileapi.example/mobile5/health_info/detail", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				showProgressDialog("数据加载中...");
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// On failure, the response content itself is shown as the toast text.
				showToast(content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if(content != null && content.length() != 0){
					try {
						JSONObject jsonObject = new JSONObject(content);
						// getString converts the value to text, so both a string "1" and a numeric
						// 1 are accepted here.
						if("1".equals(jsonObject.getString("status"))){
							Gson gson = new Gson();
							healthInfoDetailBean = gson.fromJson(jsonObject.getString("data"), HealthInfoDetailBean.class);
							titleTextView.setText(healthInfoDetailBean.getTitle());
							nameTextView.setText(healthInfoDetailBean.getSource());
							dateTextView.setText(healthInfoDetailBean.getPublish_time());
							countTextView.setText(healthInfoDetailBean.getViews());
							// The content field is HTML; Html.fromHtml turns it into styled text
							// that the TextView can show.
							contextTextView.setText(Html.fromHtml(healthInfoDetailBean.getContent()));
						}else{
							showToast("没有数据");
						}					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error shows the same no-data toast as a status other than "1",
						// so the two cases look the same to the user.
						showToast("没有数据");
					}
				}
			}
			
		});
	
	}
	@Override
	protected void setListener() {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_myspecial_detail);
		
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
	}

}
