/*
 * Shows disease search results with pull-down refresh and pull-up paging. SearchActivity pushes
 * the first page through a callback registered in onCreate, supplying the list, the keyword and
 * the total match count. An empty list shows the no-result layout. Pull-down clears dataLoadList
 * and re-queries with the keyword and type "disease". Pull-up, while fewer rows are loaded than
 * the total, asks for the next slice starting at the current row count. Both requests parse
 * message → diseases → message into Disease titles and ids and append them to dataLoadList. The
 * click handler also reads from dataLoadList.
 */
package com.valmetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.valmetec.R;
import com.valmetec.activity.DiseasesCompleteActivity;
import com.valmetec.activity.SearchActivity;
import com.valmetec.adapter.FragmentDisExpertAdapter;
import com.valmetec.base.BaseFragment;
import com.valmetec.model.Disease;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索病症
 * 
 * 
 */
public class FragmentDisExpert extends BaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	private ListView fragment_search_disease_listview;
	private LoadingDataView loading_view;
	private RelativeLayout search_result_dis_relative;
	private ArrayList<Disease> mExpertList;
	/**
	 * Keeps the last parsed "diseases" object from either request.
	 */
	private JSONObject jsonDis;
	private String keyword;
	private FragmentDisExpertAdapter adapter;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private LoadingDataView mLoadingView;
	/**
	 * Row count after the most recent successful append.
	 */
	int mDataNum = 0;
	/**
	 * Page size sent as the "offset" parameter on each pull-up request.
	 */
	private int mOffset = 10;
	/**
	 * Total match count from SearchActivity. It stays null until a non-empty result arrives, and
	 * while null, pull-up only reports that there is no more data.
	 */
	private Integer totall;
	/**
	 * Rows currently listed. Item clicks index into this list, and both requests append to it.
	 */
	private List<Disease> dataLoadList=new ArrayList<Disease>();
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate, before the view exists, so SearchActivity can only deliver once
		// the view fields are set.
		pergerss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null, R.layout.search_result_dis_content);
		initView(view);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mLoadingView = (LoadingDataView) view.findViewById(R.id.loading_view);
		// mLoadingView and loading_view look up the same id, so this hides the same view that
		// initView already hid.
		mLoadingView.setVisibility(View.GONE);
		// The no-result layout stays hidden until SearchActivity reports an empty list.
		search_result_dis_relative.setVisibility(View.GONE);
		fragment_search_disease_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), DiseasesCompleteActivity.class);
				// The detail screen receives the disease's did as "id" plus its title.
				intent.putExtra("id", dataLoadList.get(position).getDid());
				intent.putExtra("title", dataLoadList.get(position).getTitle());
				startActivity(intent);
			}
		});
		return view;
	}
	
	private void initView(View view) {
		fragment_search_disease_listview = (ListView) view.findViewById(R.id.fragment_search_disease_listview);
		loading_view = (LoadingDataView) view.findViewById(R.id.loading_view);
		search_result_dis_relative = (RelativeLayout) view.findViewById(R.id.search_result_dis_relative);
		mAbPullToRefreshView = (AbPullToRefreshView) view. findViewById(R.id.disease_refresh_view);
		loading_view.setVisibility(View.GONE);
	}

	@Override
	protected void findViewById(View view) {
		
	}

	@Override
	protected void loadViewLayout() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void pergerss() {
		SearchActivity.setOnDataToDisFragment(new SearchActivity.SearchToDisFragmentListener() {

			
			@Override
			public void setOnDataToDisFragment(List<?> mList,int Type, String keywords,int total) {
				// On an empty result, keyword and totall keep their earlier values.
				if (mList.isEmpty()) {
					search_result_dis_relative.setVisibility(View.VISIBLE);
					fragment_search_disease_listview.setVisibility(View.GONE);
				}else{
					// dataLoadList becomes the same list object passed to the adapter on the next
					// line.
					dataLoadList = (List<Disease>) mList;
					adapter = new FragmentDisExpertAdapter(getActivity(), mList);
					fragment_search_disease_listview.setAdapter(adapter);
					keyword = keywords;
					totall = new Integer(total);
					search_result_dis_relative.setVisibility(View.GONE);
					fragment_search_disease_listview.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}
	
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: total 25 with 20 loaded sends start=20 and offset=10. With 25 loaded, or totall
		// still null, it shows the toast instead.
		if (totall != null && dataLoadList.size()<totall.intValue())
			getDataFromService();
		else{
			Toast.makeText(getActivity(), "没有更多数据！", Toast.LENGTH_SHORT).show();
			// No request is made on this path, so the footer spinner has to be stopped here rather
			// than in onFinish.
			mAbPullToRefreshView.onFooterLoadFinish();
		}
			
	}
	
	//请求服务器加载数据
	private void getDataFromService() {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		
		AbRequestParams params = new AbRequestParams();
		// Starting at the current row count makes each page continue directly after the rows
		// already shown.
		String start = String.valueOf(dataLoadList.size());
		String offset = String.valueOf(mOffset);
		params.put("keywords", keyword);
		params.put("start", start);
		params.put("offset", offset);
		
		mAbhttpUtil.get("http://mobileapi.example/mobile5/search/new_search?", params, new AbStringHttpResponseListener() {
			// 开始执行前
			@Override
			public void onStart() {
				super.onStart();
				
			}

			// 完成后调用，失败，成功，都要调用
			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the footer spinner whether the request succeeded or failed.
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				getDataFromServer(content);
			}

			private void getDataFromServer(String content) {
				if (content == null || content.length() == 0) {
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(content);
					// 解析数据放到list中
					mExpertList = new ArrayList<Disease>();
						// A missing "message", "diseases" or inner "message" key makes org.json
						// throw JSONException, which the catch below handles, leaving the list
						// unchanged.
						if (jsonObj.getJSONObject("message")!= null) {
							 JSONObject jsonWelfare = jsonObj.getJSONObject("message");
							jsonDis = jsonWelfare.getJSONObject("diseases");
							 JSONArray jsonMessage = jsonDis.getJSONArray("message");
							 List<Disease> footerLoadList = new ArrayList<Disease>();
							 for (int i = 0; i < jsonMessage.length(); i++) {
								 JSONObject obj = jsonMessage.getJSONObject(i);
								 	Disease mDisease = new Disease();
								 	// Only "title" and "did" are read from each element; a missing
								 	// key throws and drops the whole page.
								 	mDisease.setTitle(obj.getString("title"));
									mDisease.setDid(obj.getString("did"));
									footerLoadList.add(mDisease);
							}
							 // Only a non-empty page changes the list and notifies the adapter.
							 if (footerLoadList != null && footerLoadList.size() > 0) {//如果返回条数大于0，更新adapter
								 dataLoadList.addAll(footerLoadList);
								 mDataNum = dataLoadList.size();
								 adapter.notifyDataSetChanged();
							 }
					  }  
					} catch (JSONException e) {
					// Parse errors are only printed; the footer spinner is still stopped by
					// onFinish.
					e.printStackTrace();
				}
				
			}
			// 下载数据失败
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}
		});
		
	}

	@Override
	public void onHeaderRefresh(final AbPullToRefreshView view) {
		//下拉刷新
		if (null != dataLoadList) {
			// The list is emptied first, and the adapter notified, so old rows vanish while the
			// new request runs.
			dataLoadList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		// This calls the no-argument overload below, not the parser with the same name.
		getDataFromServer();

	}

	//加载服务器数据
		private void getDataFromServer() {
			if (mAbhttpUtil == null) {
				mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
			}
			
			AbRequestParams params = new AbRequestParams();
			params.put("keywords", keyword);
			// No start or offset is sent here, unlike the pull-up request; only the keyword and
			// type "disease" are passed.
			params.put("type", "disease");
			
			mAbhttpUtil.get("http://mobileapi.example/mobile5/search/new_search?", params, new AbStringHttpResponseListener() {
				// 开始执行前
				@Override
				public void onStart() {
					super.onStart();
				}

				// 完成后调用，失败，成功，都要调用
				@Override
				public void onFinish() {
					super.onFinish();
					// Stops the header spinner after success or failure.
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					getDataFromServer(content);
					
				}

			private void getDataFromServer(String content) {
				if (content == null || content.length() == 0) {
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(content);
					
					mExpertList = new ArrayList<Disease>();
						if (jsonObj.getJSONObject("message")!= null) {
							JSONObject jsonWelfare = jsonObj.getJSONObject("message");
							jsonDis = jsonWelfare.getJSONObject("diseases");
							JSONArray jsonMessage = jsonDis.getJSONArray("message");
							 List<Disease> headerRefreshList = new ArrayList<Disease>();
							 for (int i = 0; i < jsonMessage.length(); i++) {
								 JSONObject obj = jsonMessage.getJSONObject(i);
								 	Disease mDisease = new Disease();
									mDisease.setTitle(obj.getString("title"));
									mDisease.setDid(obj.getString("did"));
									headerRefreshList.add(mDisease);
								}
							if (headerRefreshList != null && headerRefreshList.size() > 0) {
								// Appends onto the list that was cleared when the pull-down began.
								dataLoadList.addAll(headerRefreshList);
								mDataNum = dataLoadList.size();
								
								// The existing adapter is bound again instead of notified, so the
								// list redraws from its first row.
								fragment_search_disease_listview.setAdapter(adapter);
							}
						  }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
				}
			});
			
		}
}
