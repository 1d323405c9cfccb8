/*
 * Lists an expert's recent posts. On attach it registers a callback with
 * ExpertHomeFloatViewActivity. When the activity delivers an Expert, its uid is saved and a GET
 * request for the first page of that expert's posts is sent. The JSON array response is parsed
 * with Gson into doctorDynamic, bound through ExpertTrendsAdapter, and the ListView is given an
 * explicit height for all rows. The row click listener is installed 1.5 s after the view is built.
 * A tap opens TrendDetailActivity with the saved uid and the tapped post's id and picture.
 */
package com.valmetec.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sample.AbNetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.ExpertHomeFloatViewActivity;
import com.valmetec.activity.TrendDetailActivity;
import com.valmetec.base.BaseFragment;
import com.valmetec.model.Dynamic;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 专家动态
 * 
 */
public class ExpertTrendsFragment extends BaseFragment {

	private ListView trendsListview;
	/**
	 * Holds the list handed over by the activity; rows are built from doctorDynamic instead.
	 */
	private List<Dynamic> trendsList = new ArrayList<Dynamic>();
	/**
	 * Result of the last successful request. The adapter and the click handler both index into
	 * this list, so their positions match.
	 */
	private List<Dynamic> doctorDynamic;
	private ExpertTrendsAdapter trendsAdapter;
	/**
	 * Set from the delivered Expert and passed to the detail screen on each row tap.
	 */
	public String uidStr;
	public Expert info = new Expert();
	private Handler handler = new Handler();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		pergerss();
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		getUserVisibleHint();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null, R.layout.fragment_expert_trends);
		findViewById(view);
		// The click listener is attached on the main-thread handler 1500 ms after the view is
		// created rather than immediately.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setListener();
			}
		}, 1500);
		
		return view;
	}
	@Override
	protected void findViewById(View view) {
		trendsListview = (ListView) view.findViewById(R.id.lv_expert_trends);
	}

	@Override
	protected void loadViewLayout() {
		
	}

	@Override
	protected void setListener() {
		trendsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				  // Position maps straight into doctorDynamic because the adapter was built on
				  // that same list and getItemId returns the position.
				  TrendDetailActivity.showTrendDetailActivityHasData(getActivity(),uidStr, doctorDynamic.get(position).getDcaid(), doctorDynamic.get(position).getPic());
			}
		});
		
	}

	@Override
	protected void pergerss() {
		//接受从主页里面传过来的
		ExpertHomeFloatViewActivity.setDynamicFragmentListener(new ExpertHomeFloatViewActivity.DynamicFragmentListener() {
			
			@Override
			public void setOnDynamic(List<Dynamic> dynamicList, Expert doctor) {
				info = doctor;
				trendsList = dynamicList;
				uidStr = doctor.getUid();
				// The range is sent as the strings "0" and "10", so only the first page is
				// requested.
				getDoctorDynamic(doctor.getUid(), "0", "10");
			}
		});
		
	}
	
	//获取专家动态数据
	public void getDoctorDynamic(String did, String start, String end) {
		// The HTTP helper field inherited from BaseFragment is created lazily on first use.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("did", did);
		params.put("start", start);
		params.put("end", end);
		mAbhttpUtil.get("http://mobileapi.example/mobile5/doctor_dynamic?", params, new AbStringHttpResponseListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// An empty body leaves the current adapter and rows untouched.
				if (content == null || content.length() == 0) {
					return;
				}
				doctorDynamic = new ArrayList<Dynamic>();
				// The TypeToken keeps the generic element type, which erasure would otherwise
				// drop, so Gson builds Dynamic objects for each element of the top-level JSON
				// array.
				Type listType = new TypeToken<ArrayList<Dynamic>>() {}.getType();
				Gson gson = new Gson();
				doctorDynamic = (List<Dynamic>) gson.fromJson(content, listType);
				// A fresh adapter is created on every response, replacing any earlier one.
				trendsAdapter = new ExpertTrendsAdapter(getActivity(), doctorDynamic);
				trendsListview.setAdapter(trendsAdapter);
				trendsAdapter.notifyDataSetChanged();
				// The height returned by the ViewUtils helper for the current rows is applied to
				// the layout params, so the list is laid out at that fixed height.
				int listViewHeight = ViewUtils.setListViewHeightBasedOnChildren1(trendsListview);
				android.view.ViewGroup.LayoutParams params2 = trendsListview.getLayoutParams();
				params2.height = listViewHeight;
				trendsListview.setLayoutParams(params2);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// The response can arrive after the fragment is detached; getActivity() is then
				// null and the toast is skipped.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				Toast.makeText(activity, "连接服务器失败，请稍后重试",Toast.LENGTH_SHORT).show();
			}

		});
	}
	

	//ExpertTrendsAdapter适配器
	public class ExpertTrendsAdapter extends BaseAdapter {
		private List<Dynamic> list;
		private Context context;

		public ExpertTrendsAdapter(Context context,List<Dynamic> list){
			this.context=context;
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows use the view-holder pattern: child views are looked up once per new row and
			// cached in the tag for recycled rows.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
			
				convertView = ViewUtils.inflaterView(context, null, R.layout.expert_trends_item);
				holder.trendsTitle = (TextView) convertView.findViewById(R.id.tv_trends_title);
				holder.trendsDate = (TextView) convertView.findViewById(R.id.tv_date);
				holder.trendsPic = (AbNetworkImageView) convertView.findViewById(R.id.trends_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//设置图片
			AbImageDownloader mAbImageDownloader = new AbImageDownloader(getActivity());
			mAbImageDownloader.setHeight(50);
			mAbImageDownloader.setWidth(50);
			holder.trendsPic.setImageUrl(list.get(position).getPic(),mAbImageDownloader);
			holder.trendsTitle.setText(list.get(position).getTitle());
			holder.trendsDate.setText(list.get(position).getAdd_date());
			return convertView;
		}
	}

	/**
	 * Caches the three child views of one row so recycled rows skip findViewById.
	 */
	class ViewHolder{
		private AbNetworkImageView trendsPic; 
		private TextView trendsTitle; 
		private TextView trendsDate; 
	}
	
	
}
