/*
 * Shows a list of health-news items in one of two categories, switched by two tab buttons, and
 * opens a detail screen for any tapped item. The first load and every tab click go through getData
 * with an endpoint path. Its response callback refills the shared healthInfoList and installs a
 * new HealthInfoAdapter on the list view. currentType records the chosen tab as 0 or 1 and is sent
 * with the item id, so it is set as soon as a tab is clicked. The adapter keeps a reference to
 * healthInfoList itself, so clearing that list also empties the displayed rows.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.HealthInfoBean;
import com.valmetec.util.AppManager;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Stays null until the first successful load, which is why onClick checks it before notifying;
	 * each later load replaces it.
	 */
	HealthInfoAdapter adapter;
	TitleBarView titlebar;
	private Button unFinishButton;
	private Button finishButton;
	/**
	 * The item-click handler indexes this list by list-view position, which works because the
	 * adapter is backed by this same list object.
	 */
	private List<HealthInfoBean> healthInfoList = new ArrayList<HealthInfoBean>();
	private int currentType = 0; //0: health_info/top；1: health_info/diet（饮食营养）
	ListView listView;
	@Override
	protected void findViewById() {
		titlebar = (TitleBarView)findViewById(R.id.titlebar);
		titlebar.setTitle("健康资讯");
		unFinishButton = (Button)findViewById(R.id.btn_unfinish);
		finishButton = (Button)findViewById(R.id.btn_finish);
		titlebar.setLeftImgListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppManager.getAppManager().finishActivity();
			}
		});
		listView = (ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(view.getContext(), HealthInfoDetailActivity.class);
				// Both the id and the tab type, as "0" or "1", are sent as extras, and
				// HealthInfoDetailActivity reads them back with getStringExtra.
				intent.putExtra("id", healthInfoList.get(position).getId());
				intent.putExtra("type", currentType + "");
				startActivity(intent);;
			}
		});
		
		// The request runs asynchronously, so the tab styling below is applied before any data
		// arrives; the default tab is the top list, matching currentType 0.
		getData("health_info/top");
		
		/**
		 * 初始化，设置 unFinishButton 为选中状态
		 */
		currentType = 0;
		finishButton.setTextColor(Color.parseColor("#000000"));
		finishButton.setBackgroundResource(R.drawable.btn_unselected);
		unFinishButton.setTextColor(Color.parseColor("#00a48f"));
		unFinishButton.setBackgroundResource(R.drawable.btn_selected);
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_net_consult);
	}
	
	@Override
	protected void setListener() {
		unFinishButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}
	
	/**
	 * Posts empty start and end parameters to the base path with urlInfo appended, and a progress
	 * dialog spans onStart to onFinish. A reply replaces the list only when its status is "1" and
	 * its total is not "0". Any other reply shows a toast and keeps the current rows, and
	 * malformed JSON is only logged.
	 */
	private void getData(String urlInfo){
		AbRequestParams params = new AbRequestParams();
		params.put("start", "");
		params.put("end", "");
		mAbhttpUtil.post("http://mobileapi.example/mobile5/" + urlInfo, params, new AbStringHttpResponseListener() {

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

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				if(content != null && content.length() != 0){
					try {
						JSONObject jsonObject = new JSONObject(content);
						// get returns the raw value, so this matches only when status is the JSON
						// string "1"; a numeric 1 fails equals and leads to the no-data toast.
						if("1".equals(jsonObject.get("status"))){
							JSONObject data=(JSONObject)jsonObject.get("data");
							// getString converts numbers to text, so a total of 0 or "0" both
							// count as empty.
							if(!"0".equals(data.getString("total"))){
								String json = data.getString("list");
								Gson gson = new Gson();
								Type listType = new TypeToken<ArrayList<HealthInfoBean>>() {}.getType();
								ArrayList<HealthInfoBean> tmpdoctorSpecialList = gson.fromJson(json, listType);
								// Clearing and refilling instead of reassigning keeps the same
								// list object that the click handler reads.
								healthInfoList.clear();
								healthInfoList.addAll(tmpdoctorSpecialList);
								adapter = new HealthInfoAdapter(healthInfoList, HealthInfoActivity.this);
								listView.setAdapter(adapter);
								
							}else{
								showToast("暂时没有数据");
							}
						}else{
							showToast("暂时没有数据");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		// Clearing first and notifying the current adapter blanks the old tab's rows at once, so
		// they cannot be tapped while the new request is pending.
		healthInfoList.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		switch (v.getId()) {
		case R.id.btn_unfinish: //health_info/top
			currentType = 0;
			finishButton.setTextColor(Color.parseColor("#000000"));
			finishButton.setBackgroundResource(R.drawable.btn_unselected);
			unFinishButton.setTextColor(Color.parseColor("#00a48f"));
			unFinishButton.setBackgroundResource(R.drawable.btn_selected);
			getData("health_info/top");
			break;
		case R.id.btn_finish: //饮食营养
			currentType = 1;
			unFinishButton.setTextColor(Color.parseColor("#000000"));
			unFinishButton.setBackgroundResource(R.drawable.btn_unselected);
			finishButton.setTextColor(Color.parseColor("#00a48f"));
			finishButton.setBackgroundResource(R.drawable.btn_selected);
			getData("health_info/diet");
			break;
		}
	}
	/**
	 * Binds each HealthInfoBean in the list it was built with to one row of the
	 * item_myspecialcolumn layout.
	 */
	class HealthInfoAdapter extends BaseAdapter{
		private List<HealthInfoBean> healthInfoBeanList;
		private Context context;

		public HealthInfoAdapter() {
			super();
		}

		public HealthInfoAdapter(List<HealthInfoBean> healthInfoBeanList,
				Context context) {
			super();
			this.healthInfoBeanList = healthInfoBeanList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return healthInfoBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return healthInfoBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = ViewUtils.inflaterView(context, null, R.layout.item_myspecialcolumn);
			
			ViewHolder vh = null;
			if(convertView == null){
				vh = new ViewHolder();
				vh.contextTextView = (TextView)view.findViewById(R.id.tv_orderid);
				vh.timeTextView = (TextView)view.findViewById(R.id.tv_time);
				vh.countTextView = (TextView)view.findViewById(R.id.tv_count);
				vh.imageView = (ImageView)view.findViewById(R.id.imageView);
				view.setTag(vh);
			}else{
				view = convertView;
				vh = (ViewHolder)view.getTag();
			}
			
			// Title goes to the tv_orderid view, the view count to tv_time, and the publish time
			// to tv_count.
			vh.contextTextView.setText(healthInfoBeanList.get(position).getTitle());
			vh.timeTextView.setText(healthInfoBeanList.get(position).getViews());
			vh.countTextView.setText(healthInfoBeanList.get(position).getPublish_time());
			AbImageDownloader mAbImageDownloader = new AbImageDownloader(abApplication);
			mAbImageDownloader.setHeight(70);
			mAbImageDownloader.setWidth(70);
			String imageUrl = healthInfoBeanList.get(position).getPic();
			// Only http or https URLs are loaded at 70 by 70; an empty or other URL clears the
			// image, so the row shows no leftover picture.
			if (!AbStrUtil.isEmpty(imageUrl) && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
				mAbImageDownloader.display(vh.imageView, imageUrl);
			} else {
				vh.imageView.setImageDrawable(null);
			}
			return view;
		}
		
		class ViewHolder {
			TextView contextTextView;
			TextView timeTextView;
			TextView countTextView;
			ImageView imageView;
		}
	}

}
