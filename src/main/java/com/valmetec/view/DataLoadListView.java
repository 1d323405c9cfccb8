/*
 * Combines a pull-to-refresh container, a list and a loading-status view, and hands fetching and
 * parsing to a DataLoadImpl while a ListViewSuite holds the rows. A pull-down or refreshData
 * resets the loaded count and requests from offset 0. A pull-up requests from the current count,
 * or shows a toast once the count has reached the reported total. Each request gets a
 * DataLoadListResponseListener flagged as refresh or load-more. That listener clears rows and
 * shows loading only for refresh, passes parsed rows to the suite, stores counts from the impl,
 * and ends the matching header or footer animation. setDataLoadImpl must run before any load,
 * since mListSuite is used without a null check.
 */
package com.valmetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.valmetec.R;
import com.valmetec.http.JsonHttpResponseListener;
import com.valmetec.util.ViewUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLoadListView extends FrameLayout implements  AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	private AbPullToRefreshView mAbPullToRefreshView; 
    private DataLoadImpl mDataLoadImpl;
    private LoadingDataView mLoadingView;
    private ListViewSuite< Holder,List<?>> mListSuite;
    
    private Context mCon;
    private int mDataNum ;//获取的数据的累计数
    /**
     * Starts at -1, so before the first successful response 0 >= -1 holds and a pull-up only shows
     * "no more data".
     */
    private int mDataTotalNum = -1;
    public  ListViewSuite< Holder,List<?>> getListSuite() {
		return mListSuite;
	}
    
    
	public DataLoadListView(Context con) {
		super(con);
		init(con);
	}
	public DataLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	//设置滚动的属性
	public void setEnabledScroll(boolean enabled){
		// Requires the inflated list_view to be a NoScrollListView, or this cast throws.
		NoScrollListView s = (NoScrollListView)getListView();
		s.setEnabledScroll(enabled);
		
	}
	
	private void init( Context con){
		mCon = con;
		ViewUtils.inflaterView(con, this, R.layout.data_load_listview);
        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.refresh_view);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setPullRefreshEnable(true);
 		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
 		mLoadingView = (LoadingDataView)this.findViewById(R.id.loading_view);
	}

	public LoadingDataView getLoadingView(){
		return mLoadingView;
	}
	public ListView getListView(){
		return (ListView)findViewById(R.id.list_view);
	}
	public void setPullRefreshEnable(boolean enable) {
		mAbPullToRefreshView.setPullRefreshEnable(enable);
	}
	public void setLoadMoreEnable(boolean enable) {
		mAbPullToRefreshView.setLoadMoreEnable(enable);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		mListSuite.setOnItemClickListener(onItemClickListener);
	}

	
	public void onHeaderRefresh(AbPullToRefreshView view) {
		refreshData();
	}


	public void refreshData(){
		// Resetting to 0 makes a refresh fetch from the first item again.
		mDataNum = 0;
		if(mDataLoadImpl != null){
			mDataLoadImpl.getDataFromServer(new DataLoadListResponseListener(false),mDataNum,false);
		}
	}
	
	public void loadMoreDataFromServer(int page){
		if(mDataLoadImpl != null){
			// Requests from mDataNum, the count stored after the last successful response.
			mDataLoadImpl.getDataFromServer( new DataLoadListResponseListener(true),mDataNum,true);
		}
	}
	
	public void setDataLoadImpl(DataLoadImpl l, ListViewSuite listViewSuite){
		mDataLoadImpl = l;
		mListSuite = listViewSuite;
	}
	
	/**
	 * Sets only the suite; without a DataLoadImpl, refreshData and load-more send no request.
	 */
	public void setDataLoadImpl(ListViewSuite listViewSuite){
		mListSuite = listViewSuite;
	}
	private void loadMoer(){
		// E.g. 20 loaded of 20 total shows the toast and closes the footer without a request.
		if(mDataNum >= mDataTotalNum){
				Toast.makeText(mCon, "没有更多数据！", Toast.LENGTH_LONG).show();
				mAbPullToRefreshView.onFooterLoadFinish();
			}else{
				loadMoreDataFromServer(mDataNum);
			}
	}
	
	public void onFooterLoad(AbPullToRefreshView view) {
		loadMoer();
	}

	public class DataLoadListResponseListener extends JsonHttpResponseListener{
		private boolean isLoadMore = false;
		public DataLoadListResponseListener(boolean isLoadMore){
			this.isLoadMore = isLoadMore;
		}
	    @Override
	    public void onStart() {
	        // Only a refresh wipes existing rows and shows the loading state; load-more keeps
	        // them.
	        if (!isLoadMore){
	        	//清除数据
	        	mListSuite.clearData();
	        	mLoadingView.setCommentMessage(mCon.getString(R.string.loading_data_label));
	        	// 0: loading
	        	mLoadingView.setStatus(0);
	        }
	    }
	    @Override
	    public void onFinish() {
	        if (isLoadMore) {
	            mAbPullToRefreshView.onFooterLoadFinish();
	        } else {
	            // 下拉刷新完成
	            mAbPullToRefreshView.onHeaderRefreshFinish();
	        }
	    }
	    @Override
	    public void onFailure(int statusCode, String responseString, Throwable error) {
	    	// Refresh failures replace the list area with the message, while load-more failures
	    	// use a toast so loaded rows stay visible.
	    	if(!isLoadMore){
	    		mLoadingView.setCommentMessage(error.getMessage());
	    		// 1: show message
	    		mLoadingView.setStatus(1);
	    	}else{
				Toast.makeText(mCon, error.getMessage(), Toast.LENGTH_SHORT).show();
	    	}
	    }
	    @Override
	    public void onSuccess(int statusCode, JSONObject jsonObject) throws JSONException {
	    	if(mDataLoadImpl != null){
				List<?> data = mDataLoadImpl.parserData(jsonObject);
				// A non-empty result goes to the suite and status 2 marks loading done.
				if(data != null&& data.size() > 0){
					mListSuite.setListData(data,true);
					// 2: finished
					mLoadingView.setStatus(2);
				}else if(!isLoadMore){
					mLoadingView.setCommentMessage(mCon.getString(R.string.no_data_label));
		    		mLoadingView.setStatus(1);
				}
				// Counts are refreshed after every success, even an empty one, and they decide
				// whether the next pull-up requests more.
				mDataNum = mDataLoadImpl.getCurrentNum();
				mDataTotalNum = mDataLoadImpl.getTotalDataNum();
	    	}
	    }
	}
	
	/**
	 * The impl sends the request with the given listener, parses the response and then reports the
	 * running and total counts.
	 */
	public interface DataLoadImpl{
		public void getDataFromServer(DataLoadListResponseListener listener,int dataNum,boolean isLoadMore);
		public List<?> parserData(JSONObject jsonObject)throws JSONException;
		public int getCurrentNum()throws JSONException;
		public int getTotalDataNum()throws JSONException;
	}
}
