/*
 * Shows expert search results. The static helpers start ExpertSearchResultActivity with a "type"
 * extra and a "key" extra, and onCreate here reads the same two extras, finishing at once if the
 * key for that type is absent. getDataFromServer picks a RequestTools call by type and gives each
 * request its own DataResponseHandler. On a fresh load the handler clears the list, then parses
 * the "message" array with Gson and passes it to refreshDataView, which switches the
 * LoadingDataView between list and empty state. Two radio buttons and a two-page ViewPager are
 * kept in step through onClick and onPageSelected.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.adapter.ExpertSearchAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.fragment.FragmentDisExpert;
import com.valmetec.fragment.FragmentDocExpert;
import com.valmetec.http.JsonHttpResponseListener;
import com.valmetec.http.RequestTools;
import com.valmetec.listsuite.suite.ExpertListSuite;
import com.valmetec.model.Expert;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.LoadingDataView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackUp extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {

	private AbHttpUtil mAbHttpUtil;

	private RadioButton search_content_doc_btn;
	private RadioButton search_content_dis_btn;
	private ClearEditText fragment_content_edite_search;
	private Button fragment_cancle_iconsearch;

	private FragmentManager manager;
	private int prePosition;
	private ViewPager search_confirm_content_vp;
	private ListView search_confirm_list_view;

	private List<Fragment> ExpertSearchList;
	private ExpertListSuite mListSuite;
	private LoadingDataView mLoadingView;

	private AbPullToRefreshView mAbPullToRefreshView;

	/**
	 * 数据类型 综合查找
	 */
	public final static int SEARCH_TYPE_BY_KEY = 0;
	/**
	 * 数据类型 病例查找
	 */
	public final static int SEARCH_TYPE_BY_Pathology = 1;
	/**
	 * 疾病查找
	 */
	public final static int SEARCH_TYPE_BY_JIBING = 2;
	/**
	 * 医院查找
	 */
	public final static int SEARCH_TYPE_BY_YIYUAN = 3;

	/**
	 * 网络请求的参数
	 */
	private int mSearchType = 0;
	/**
	 * mDataNum counts the experts received so far across paged loads. mDataTotalNum holds the
	 * server's "total" and stays -1 until a paged response arrives.
	 */
	private int mDataNum = 0;
	private int mDataTotalNum = -1;

	/**
	 * onCreate sets only one of these four keys, chosen by mSearchType; the other three stay null.
	 */
	private SearchByKey mSearchByKey;
	private SearchByPathology mSearchByPathology_key;
	private String mSearchByJibing_key;
	private String mSearchByYiyuan_key;

	/**
	 * Wrapper that lets the keyword travel as a Serializable extra; onCreate casts the "key" extra
	 * back to this type.
	 */
	private static class SearchByKey implements Serializable {

		private static final long serialVersionUID = 1L;
		String key;

	}

	private static class SearchByPathology implements Serializable {
		private static final long serialVersionUID = 1L;
		String pnid;
	}

	/**
	 * 跳转至搜索专家结果页
	 * 
	 * @param mContext
	 */
	public static void searchExpert(Context mContext, String key) {
		// FLAG_ACTIVITY_NEW_TASK lets this helper start from a non-Activity context. The other
		// three helpers do not add it, so their callers should pass an Activity context.
		Intent intent = new Intent(mContext, ExpertSearchResultActivity.class);
		intent.putExtra("type", SEARCH_TYPE_BY_KEY);

		SearchByKey keyObj = new SearchByKey();
		keyObj.key = key;
		intent.putExtra("key", keyObj);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转至按病例搜索专家结果页
	 * 
	 * @param mContext
	 * @param pnid
	 */
	public static void searchExpertByPathology(Context mContext, String pnid) {
		Intent intent = new Intent(mContext, ExpertSearchResultActivity.class);
		intent.putExtra("type", SEARCH_TYPE_BY_Pathology);

		SearchByPathology keyObj = new SearchByPathology();
		keyObj.pnid = pnid;
		intent.putExtra("key", keyObj);

		mContext.startActivity(intent);
	}

	/**
	 * Disease and hospital searches pass the id as a plain String extra, which matches the
	 * getStringExtra calls in onCreate.
	 */
	public static void searchExpertByJibing(Context mContext, String id) {
		Intent intent = new Intent(mContext, ExpertSearchResultActivity.class);
		intent.putExtra("type", SEARCH_TYPE_BY_JIBING);
		intent.putExtra("key", id);
		mContext.startActivity(intent);
	}

	public static void searchExpertByYiyuan(Context mContext, String id) {
		Intent intent = new Intent(mContext, ExpertSearchResultActivity.class);
		intent.putExtra("type", SEARCH_TYPE_BY_YIYUAN);
		intent.putExtra("key", id);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_content);
		search_content_doc_btn = (RadioButton) findViewById(R.id.search_content_doc_btn);
		search_content_dis_btn = (RadioButton) findViewById(R.id.search_content_dis_btn);
		fragment_content_edite_search = (ClearEditText) findViewById(R.id.fragment_content_edite_search);
		fragment_cancle_iconsearch = (Button) findViewById(R.id.fragment_cancle_iconsearch);
		search_confirm_content_vp = (ViewPager) findViewById(R.id.search_confirm_content_vp);
		search_confirm_list_view = (ListView) findViewById(R.id.search_confirm_list_view);

		/**
		 * 接受intent中的信息
		 */
		mSearchType = getIntent().getIntExtra("type", 0);

		ExpertSearchList = new ArrayList<Fragment>();
		ExpertSearchList.add(new FragmentDocExpert());
		ExpertSearchList.add(new FragmentDisExpert());

		ExpertSearchAdapter adapter = new ExpertSearchAdapter(getSupportFragmentManager(), ExpertSearchList);
		search_confirm_content_vp.setAdapter(adapter);
		initFragment();
		initListener();
		// The "key" extra must have the class that matches mSearchType, or the cast throws
		// ClassCastException.
		switch (mSearchType) {
		case SEARCH_TYPE_BY_KEY:
			mSearchByKey = (SearchByKey) getIntent().getSerializableExtra("key");
			break;
		case SEARCH_TYPE_BY_Pathology:
			mSearchByPathology_key = (SearchByPathology) getIntent().getSerializableExtra("key");
			break;
		case SEARCH_TYPE_BY_JIBING:
			mSearchByJibing_key = getIntent().getStringExtra("key");
			break;

		case SEARCH_TYPE_BY_YIYUAN:
			mSearchByYiyuan_key = getIntent().getStringExtra("key");
			break;
		}
		// If the key for the chosen type is absent, the screen closes before any request is made.
		// This is why getDataFromServer can dereference its key without a null check.
		if (mSearchByKey == null && mSearchByPathology_key == null && mSearchByJibing_key == null
				&& mSearchByYiyuan_key == null) {
			finish();
			showToast(R.string.error_search_key_null);
			return;
		}

		// The list suite and the loading view must exist before getDataFromServer runs, because
		// the handler's onStart uses both.
		mListSuite = new ExpertListSuite(search_confirm_list_view);
		mListSuite.Init();
		mLoadingView = (LoadingDataView) findViewById(R.id.loading_view);
		// The first load starts at offset 0 as a fresh load, so it replaces any list content.
		getDataFromServer(0, false);

	}

	private void initFragment() {
		manager = getSupportFragmentManager();
	}

	private void initListener() {
		fragment_cancle_iconsearch.setOnClickListener(this);
		search_content_doc_btn.setOnClickListener(this);
		search_content_dis_btn.setOnClickListener(this);
		search_confirm_content_vp.setOnPageChangeListener(this);

	}

	/**
	 * 根据搜索类型来从服务器获取相关的专家信息
	 * 
	 * @param start
	 *            起始位置
	 * @param loadMore
	 *            是否为加载更多
	 */
	private void getDataFromServer(int start, boolean loadMore) {

		// Keyword search sends no paging values and always passes loadMore false. The other three
		// types request 10 items beginning at start.
		switch (mSearchType) {
		case SEARCH_TYPE_BY_KEY:
			RequestTools.searchExpert(new DataResponseHandler(false, SEARCH_TYPE_BY_KEY), mSearchByKey.key);
			break;
		case SEARCH_TYPE_BY_Pathology:
			RequestTools.searchExpertByPathology(new DataResponseHandler(loadMore, mSearchType),
					mSearchByPathology_key.pnid, start, 10);
			break;
		case SEARCH_TYPE_BY_JIBING:
			RequestTools.searchExpertByJibing(new DataResponseHandler(loadMore, mSearchType),
					mSearchByJibing_key, start, 10);
			break;
		case SEARCH_TYPE_BY_YIYUAN:
			RequestTools.searchExpertByYiyuan(new DataResponseHandler(loadMore, mSearchType),
					mSearchByYiyuan_key, start, 10);
			break;
		}
	}

	/**
	 * 根据搜索条件加载得到的列表数据来刷新页面
	 * 
	 * @param listExperts
	 */
	private void refreshDataView(List<Expert> listExperts) {
		// A non-empty list is shown and the loading view is set to status 2. A null or empty list
		// shows the no-data label with status 1.
		if (listExperts != null && listExperts.size() > 0) {
			mListSuite.setListData(listExperts, true);
			mLoadingView.setStatus(2);
		} else {
			mLoadingView.setCommentMessage(getString(R.string.no_data_label));
			mLoadingView.setStatus(1);
		}
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * Compares the experts loaded so far with the server total. For example, with a total of 25
	 * and 25 received, it shows a no-more-data toast and ends the footer load.
	 */
	private void loadMoer() {
		if (mDataNum >= mDataTotalNum) {
			Toast.makeText(this, "没有更多数据！", Toast.LENGTH_LONG).show();
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Tapping a tab moves the pager. When the page actually changes, onPageSelected applies
		// the same button styles again.
		case R.id.search_content_doc_btn:// 切换到医生
			search_confirm_content_vp.setCurrentItem(0);
			search_content_doc_btn.setBackgroundResource(R.drawable.corners_search_doc_button);
			search_content_doc_btn.setTextColor(0xFFFFFFFF);
			search_content_dis_btn.setBackgroundResource(R.drawable.corners_search_dis_button);
			search_content_dis_btn.setTextColor(0xFF00907F);
			break;
		case R.id.search_content_dis_btn:// 切换到疾病
			search_confirm_content_vp.setCurrentItem(1);
			search_content_doc_btn.setBackgroundResource(R.drawable.corners_search_doc_button2);
			search_content_doc_btn.setTextColor(0xFF00907F);
			search_content_dis_btn.setBackgroundResource(R.drawable.corners_search_dis_button2);
			search_content_dis_btn.setTextColor(0xFFFFFFFF);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the radio styling in step with swipes. Only pages 0 and 1 exist, matching the two
		// fragments added in onCreate.
		switch (position) {
		case 0:
			search_content_doc_btn.setBackgroundResource(R.drawable.corners_search_doc_button);
			search_content_doc_btn.setTextColor(0xFFFFFFFF);
			search_content_dis_btn.setBackgroundResource(R.drawable.corners_search_dis_button);
			search_content_dis_btn.setTextColor(0xFF00907F);
			prePosition = position;
			break;
		case 1:
			search_content_doc_btn.setBackgroundResource(R.drawable.corners_search_doc_button2);
			search_content_doc_btn.setTextColor(0xFF00907F);
			search_content_dis_btn.setBackgroundResource(R.drawable.corners_search_dis_button2);
			search_content_dis_btn.setTextColor(0xFFFFFFFF);
			prePosition = position;
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * 列表页被加载时候的异步回调。主要任务： 1.在UI任务中刷新界面数据
	 * 
	 */
	private class DataResponseHandler extends JsonHttpResponseListener {
		/**
		 * Each request gets its own handler, so loadMore and dataType belong to the call that
		 * created it, not to the current activity state.
		 */
		private boolean loadMore = false;
		private final int dataType;

		DataResponseHandler(boolean loadmore, int type) {
			loadMore = loadmore;
			dataType = type;
		}

		/**
		 * 列表数据请求返回时的回调
		 * 
		 * @throws JSONException
		 * 
		 */
		@Override
		public void onSuccess(int statusCode, JSONObject jsonObject) throws JSONException {
			Gson g = new Gson();
			List<Expert> mList = new ArrayList<Expert>();
			String dataStr;
			Type listType = new TypeToken<ArrayList<Expert>>() {
			}.getType();

			// Keyword results are shown in full and not counted. The paged types record the total
			// and append to the list when loadMore is set.
			switch (dataType) {
			case SEARCH_TYPE_BY_KEY:
				try {
					// A missing or non-array "message" is treated as no results and shows the
					// empty state.
					dataStr = jsonObject.getJSONArray("message").toString();
				} catch (Exception e) {
					showToast(R.string.no_data_label);
					refreshDataView(null);
					return;
				}
				mList = g.fromJson(dataStr, listType);
				refreshDataView(mList);
				break;
			case SEARCH_TYPE_BY_JIBING:
			case SEARCH_TYPE_BY_Pathology:
			case SEARCH_TYPE_BY_YIYUAN:
			
				try {
					// If "total" or "message" is missing, a toast is shown and the list and
					// counters stay unchanged.
					mDataTotalNum = jsonObject.getInt("total");
					dataStr = jsonObject.getJSONArray("message").toString();
				} catch (JSONException e) {
					Toast.makeText(BackUp.this, "没有更多数据！", Toast.LENGTH_LONG).show();

					return;
				}
				mList = g.fromJson(dataStr, listType);

				if (!loadMore) {
					refreshDataView(mList);
				} else {

					// On a load-more, the new page is appended to the list the suite already
					// holds, and the combined list is shown again.
					List<Expert> old = (List<Expert>) mListSuite.getListData();
					old.addAll(mList);
					refreshDataView(old);
				}
				// mDataNum grows by each page's size. For example, pages of 10 and 7 give 17,
				// which loadMoer compares with mDataTotalNum.
				mDataNum += mList.size();
				break;
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Only a fresh load clears the list and shows the loading state; a load-more keeps the
			// visible items.
			if (!loadMore) {
				mListSuite.clearData();
				mLoadingView.setCommentMessage(getString(R.string.loading_data_label));
				mLoadingView.setStatus(0);
			}

		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			super.onFailure(statusCode, content, error);
			// The loading view shows the throwable's message in its error state.
			mLoadingView.setCommentMessage(error.getMessage());
			mLoadingView.setStatus(1);
		}
	}
}
