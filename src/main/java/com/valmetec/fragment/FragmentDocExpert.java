/*
 * Shows the expert results that SearchActivity pushes to this fragment, then lets the user page
 * through more of them or reload them from the search service. onCreate registers a callback
 * through pergerss. When results arrive, the callback fills the list and keeps the keyword and
 * total count. Pulling up asks for the next page, with start set to the number of rows already
 * held. Pulling down clears the rows and repeats the search. dataLoadList, keyword, totall and
 * adapter are shared by all of these paths, and a row tap opens ExpertHomeOnlySpecActivity for the
 * tapped expert.
 */
package com.valmetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.activity.ExpertHomeOnlySpecActivity;
import com.valmetec.activity.SearchActivity;
import com.valmetec.activity.SearchActivity.SearchToDosFragmentListener;
import com.valmetec.adapter.FragmentDocExpertAdapter;
import com.valmetec.base.BaseFragment;
import com.valmetec.model.Expert;
import com.valmetec.view.LoadingDataView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 搜索专家——异步加载
 */
public class FragmentDocExpert extends BaseFragment  implements OnHeaderRefreshListener, OnFooterLoadListener {
	
	ArrayList<Expert> mExpertList; 
	private View view;
	private FragmentDocExpertAdapter adapter;
	private ListView fragment_search_doctor_listview;
	private RelativeLayout relative_doc_none;
	private LoadingDataView mLoadingView;
	private String keyword;
	private JSONObject jsonDoc;
	/**
	 * Stays null until the search callback delivers a non-empty result, and onFooterLoad treats
	 * null as nothing more to load.
	 */
	private Integer totall;
	protected int mDataNum = 0;
	/**
	 * Page size sent as offset on every pull-up request.
	 */
	private int mOffset = 10;
	private int size = 0;
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Row source for clicks and paging: the search callback replaces it, pull-up appends to it and
	 * pull-down clears it, so its positions must line up with the list rows.
	 */
	private List<Expert> dataLoadList = new ArrayList<Expert>();

	@Override
	protected void loadViewLayout() {
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback is registered before onCreateView has built the views it touches, so it
		// must not fire until the view has been inflated.
		pergerss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_doctor_result, null);
		fragment_search_doctor_listview = (ListView) view.findViewById(R.id.fragment_search_doctor_listview);
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.refresh_view);
		relative_doc_none = (RelativeLayout) view.findViewById(R.id.relative_doc_none);
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		
		mLoadingView = (LoadingDataView) view.findViewById(R.id.loading_view);
		mLoadingView.setVisibility(View.GONE);
		relative_doc_none.setVisibility(View.GONE);
		fragment_search_doctor_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(getActivity(), ExpertHomeOnlySpecActivity.class);
				// The tapped position indexes dataLoadList directly, so a row outside that list
				// would throw IndexOutOfBoundsException.
				intent.putExtra("doctorUid", dataLoadList.get(position).getUid());
				intent.putExtra("doctorName", dataLoadList.get(position).getDoctor_name());
				intent.putExtra("doctor_type", dataLoadList.get(position).getDoctor_type());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	protected void findViewById(View view) {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void pergerss() {
		// SearchActivity.setSearchToDosFragment is called on the class, so the callback is handed
		// over without any reference to an activity instance.
		SearchActivity.setSearchToDosFragment(new SearchToDosFragmentListener() {
			
			@Override
			public void setOnDataToDosFragment(List<?> mList, int Type, String keywords, int total) {
				// An empty result only swaps in the placeholder; keyword and totall keep their
				// earlier values, or stay null.
				if (mList.isEmpty()) {
					relative_doc_none.setVisibility(View.VISIBLE);
					fragment_search_doctor_listview.setVisibility(View.GONE);
				}else {
					// Unchecked cast: the rows are assumed to be Expert objects, and a different
					// element type would fail later when a row is read.
					dataLoadList = (List<Expert>) mList;
					adapter = new FragmentDocExpertAdapter(getActivity(), mList);
					fragment_search_doctor_listview.setAdapter(adapter);
					keyword = new String(keywords);
					totall = new Integer(total);
					
					relative_doc_none.setVisibility(View.GONE);
					fragment_search_doctor_listview.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// For example, with 10 rows held and a total of 25, more is loaded; at 25 of 25, or before
		// any results, the toast shows and the footer spinner is closed at once.
		if (totall != null && dataLoadList.size() < totall) {
			loadMoreData();
		} else{
			Toast.makeText(getActivity(), "没有更多数据！", Toast.LENGTH_SHORT).show();
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
	//上拉加载数据
	private void loadMoreData() {
		judgeHttpUtil();
		AbRequestParams params = new AbRequestParams();
		// The held row count becomes the start index, so 10 held rows request rows 10 to 19 with
		// offset 10.
		size = dataLoadList.size();
		String start = String.valueOf(size);
		String offset = String.valueOf(mOffset);
		params.put("keywords", keyword);
		params.put("start", start);
		params.put("offset", offset);
		mAbhttpUtil.get("http://api.example/mobile5/search/new_search?", params,new AbStringHttpResponseListener() {
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// Closes the footer spinner when the request ends, so a failed request does
					// not leave it spinning.
					mAbPullToRefreshView.onFooterLoadFinish();
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					getDataFromServer(content);
				}
				private void getDataFromServer(String content) {
					if (content != null && content.length() != 0) {
						JSONObject object;
						try {
							object = new JSONObject(content);
							mExpertList = new ArrayList<Expert>();
							// org.json getJSONObject and getJSONArray throw JSONException on a
							// missing key, and the catch below then logs it and leaves the rows
							// unchanged.
							if (object.getJSONObject("message") != null) {
								JSONObject message = object.getJSONObject("message");
								jsonDoc = message.getJSONObject("doctors");
								JSONArray jsonMessage = jsonDoc.getJSONArray("message");
								ArrayList<Expert> mExpertList = new ArrayList<Expert>();
								for (int i = 0; i < jsonMessage.length(); i++) {
									Expert mExpert = getExpertInfo(jsonMessage, i);
									mExpertList.add(mExpert);
								}
								if (mExpertList != null && mExpertList.size() > 0) {
									// New rows are appended after the existing ones and the
									// adapter is told to redraw; an empty page changes nothing.
									dataLoadList.addAll(mExpertList);
									mDataNum = dataLoadList.size();
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// On failure, the error text and status 1 go to the loading view rather than
					// to the list.
					mLoadingView.setCommentMessage(error.getMessage());
					// 1: error status
					mLoadingView.setStatus(1);
				}
			});
	}
	private void judgeHttpUtil() {
		// The HTTP helper is created once, on the first request, and reused after that.
		if(mAbhttpUtil == null){
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
		}
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		if (dataLoadList != null) {
			// Rows are cleared and the adapter redrawn before the request, so the old rows vanish
			// while the reload runs.
			dataLoadList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		getDataFromServer();
	}
	private void getDataFromServer() {
		judgeHttpUtil();
		AbRequestParams params = new AbRequestParams();
		// This request sends the saved keyword with type doctor and no start or offset, so the
		// service decides which rows come first.
		params.put("keywords", keyword);
		params.put("type", "doctor");
		mAbhttpUtil.get("http://api.example/mobile5/search/new_search?", params,new AbStringHttpResponseListener() {
				
				@Override
				public void onFinish() {
					super.onFinish();
					// Ends the header refresh animation whether the reload succeeded or not.
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}
				
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					getDataFromServer(content);
				}
				
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
				}
				private void getDataFromServer(String content) {
					if (content != null && content.length() != 0) {
						JSONObject object;
						try {
							object = new JSONObject(content);
							mExpertList = new ArrayList<Expert>();
							if (object.getJSONObject("message") != null) {
								JSONObject message = object.getJSONObject("message");
								jsonDoc = message.getJSONObject("doctors");
								// Same path as the pull-up parser: message, then doctors, then the
								// message array of expert rows.
								JSONArray jsonMessage = jsonDoc.getJSONArray("message");
								ArrayList<Expert> headerRefreshList = new ArrayList<Expert>();
								for (int i = 0; i < jsonMessage.length(); i++) {
									Expert mExpert = getExpertInfo(jsonMessage, i);
									headerRefreshList.add(mExpert);
								}
								if (headerRefreshList != null && headerRefreshList.size() > 0) {
									dataLoadList.addAll(headerRefreshList);
									mDataNum = dataLoadList.size();
									// Re-attaching the adapter makes the list rebuild from the
									// refilled rows instead of calling notifyDataSetChanged.
									fragment_search_doctor_listview.setAdapter(adapter);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				
			});
	}
	/**
	 * Parsed with Gson as the first page is, so the rows of every page carry the same fields.
	 */
	private Expert getExpertInfo(JSONArray jsonMessage, int i) throws JSONException {
		return new Gson().fromJson(jsonMessage.getJSONObject(i).toString(), Expert.class);
	}
	/**
	 * Serializable holder for a search key, so it can be passed in an Intent or Bundle;
	 * serialVersionUID is fixed at 1 so serialized copies stay compatible.
	 */
	public static class SearchByKey implements Serializable{
	    private static final long serialVersionUID = 1L;
	    String key;
	}
	
	/**
	 * Serializable holder for a doctor name, kept with the same fixed serialVersionUID as
	 * SearchByKey.
	 */
	public static  class SearchByDoc implements Serializable{
	    private static final long serialVersionUID = 1L;
	    String doctor_name;
	}
}
