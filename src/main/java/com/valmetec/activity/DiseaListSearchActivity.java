/*
 * Runs a paged keyword search for diseases and shows the results in a pull-to-refresh list. A
 * search starts from the keyboard action or the submit button, which both call executionSearch, or
 * from a pull-down refresh; each clears the results and asks for the first page. Pulling up asks
 * for the next page, starting at the current result count. getJsonData's callback appends each
 * page to one shared list, updates the total, and shows the list or the no-data view. Tapping an
 * item opens DiseaListDetailActivity with that disease's title and id.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.adapter.FragmentDisExpertAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.Disease;
import com.valmetec.util.SystemSetHelper;
import com.valmetec.util.Utils;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.LoadingDataView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaListSearchActivity extends BaseActivity {

	private ClearEditText searchEditText;
	private Button searchSubmitBtn;
	private ListView diseaSearchListView;
	private Handler handler;
	private String keyword;
	/**
	 * Kept as the server's string and parsed only when paging up, where null counts as zero.
	 */
	private String total;//疾病总条数
	private String start="0";
	/**
	 * Page size sent with every request; the start offset is passed to getJsonData by each caller.
	 */
	private String offset="10";
	private FragmentDisExpertAdapter adapter;
	private String diseaArrayStr;
	/**
	 * Holds every page loaded so far, so its size is both the next start offset and the number
	 * compared with total.
	 */
	private List<Disease> allDiseaList=new ArrayList<Disease>();
	private List<Disease> dataLoadList;
	private AbPullToRefreshView mAbPullToRefreshView; //刷新
	private RelativeLayout noDataContent;
	private LoadingDataView loadingView;  //加载数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*刷新设置*/
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));//设置下拉刷新的图标
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));

		// Messages run later on this thread's looper, so they write keyword, total and start after
		// the senders have already set the first two directly; message 2 always resets start to
		// "0".
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					String msgKey =  (String) msg.obj;
					keyword=msgKey;
				}
				if(msg.what==2){
					Bundle bundle = (Bundle) msg.obj;
					String msgtotal=bundle.getString("total");
					String msgSubStart=bundle.getString("start");
					total =msgtotal;
					start=msgSubStart;
				}
			}
		};
	}

	@Override
	protected void findViewById() {
		searchEditText=(ClearEditText) findViewById(R.id.search_edit);
		searchSubmitBtn=(Button) findViewById(R.id.search_submit_text);
		diseaSearchListView=(ListView) findViewById(R.id.search_disease_listview);
		noDataContent=(RelativeLayout) findViewById(R.id.no_data_group);  // 无数据提示
		loadingView=(LoadingDataView) findViewById(R.id.disease_loading_view);  //加载动画
		mAbPullToRefreshView=(AbPullToRefreshView) findViewById(R.id.disease_refresh_view);  //刷新
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_disease_list_search);
	}

	@Override
	protected void setListener() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Over ten trimmed characters only shows a warning; the text is kept and the
				// button is left as it is.
				int searchTextLen=searchEditText.getText().toString().trim().length();
				// 超过10个字符时提示
				if (searchTextLen>10) {
					showToast(R.string.limit_text);
				}else if(searchTextLen>0){
					searchSubmitBtn.setText("确定");
					searchSubmitBtn.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				int searchTextLen=searchEditText.getText().toString().trim().length();
				// The label set here is what the button's click listener compares against, so it
				// decides whether a tap closes the screen or searches.
				if(searchTextLen==0){
					searchSubmitBtn.setText("取消");
				}else{
					searchSubmitBtn.setText("确定");
				}
			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//点击软键盘的搜索按钮
				String checkStr=searchEditText.getText().toString().trim();
				if(TextUtils.isEmpty(checkStr)){
					Toast.makeText(DiseaListSearchActivity.this, getString(R.string.error_search_key_null), Toast.LENGTH_LONG).show();
				}else{
					// The query is saved as a search record before the request is made, and only
					// when it is non-empty.
					SystemSetHelper.getInstances().saveSearchRecord(DiseaListSearchActivity.this,checkStr);
					executionSearch();
					// 隐藏软键盘
					InputMethodManager  imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					// Uses the window token of the focused view, so it depends on something having
					// focus when the action fires.
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				// Returning true consumes every editor action, including the empty-query case that
				// only shows a toast.
				return true;
			}
		});
		/**
		 * 点击确定按钮事件
		 */
		searchSubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The label shown for an empty field closes the activity and the other label runs
				// a search; the keyboard is hidden in both cases.
				if(searchSubmitBtn.getText().toString().equals("取消")){
					finish();
				}else if(searchSubmitBtn.getText().toString().equals("确定")){
					executionSearch();
				}
				// 隐藏软键盘
				Utils.hideSoftInput(getApplication());
			}
		});

		/*** 下拉刷新监听  ****/
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// A pull-down throws away all loaded pages and reloads from offset zero with the
				// last searched keyword.
				if(allDiseaList.size()>0){
					allDiseaList.clear();
				}
				getJsonData(keyword,"0");
			}
		});

		/*** 上拉刷新监听  ****/
		mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// For example, with total "25" and 20 items loaded, this requests start "20" and
				// gets up to 10 more; with 25 loaded it shows the no-more-data toast.
				Integer intTotal=total==null?0:Integer.valueOf(total);
				if(allDiseaList.size()<intTotal){
					getJsonData(keyword,String.valueOf(allDiseaList.size()));
					mAbPullToRefreshView.onFooterLoadFinish();
				}else{
					Toast.makeText(getApplicationContext(), "没有更多数据！", 1000).show();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			}
		});
	}

	/*******执行搜索********/
	private void executionSearch(){
		// The trimmed query is stored before the empty check, so an empty query still replaces
		// keyword.
		keyword=searchEditText.getText().toString().trim();
		Message msg = new Message();
		msg.what = 1;
		msg.obj = keyword;
		handler.sendMessage(msg);
		if(!"".equals(keyword)&&keyword!=null){
			if(allDiseaList.size()>0){
				allDiseaList.clear();
			}
			getJsonData(keyword,"0");
		}else{
			showToast(R.string.error_search_key_null);
		}
	}
	public void getJsonData(String keyword,String start){
		// The HTTP helper is fetched lazily on the first request and reused after that.
		if(mAbhttpUtil==null){
			mAbhttpUtil=AbHttpUtil.getInstance(this.getApplication());
		}
		AbRequestParams params=new AbRequestParams();
		params.put("keywords", keyword );
		params.put("type", "disease");
		params.put("start", start);
		params.put("offset", offset);
		mAbhttpUtil.get("http://api.example/mobile5/search/new_search?", params, new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if(content==null||content.length()==0){
					return;
				}
				try {
					JSONObject object=new JSONObject(content);
					dataLoadList=new ArrayList<Disease>();
					// optString returns an empty string when state is absent, so a missing state
					// takes this branch as well as an empty one.
					if("".equals(object.optString("state"))){  // 成功
						if(object.getJSONObject("message")!=null){
							Gson gson=new Gson();
							List<Disease> dList=new ArrayList<Disease>();
							Type disListType=new TypeToken<ArrayList<Disease>>(){}.getType();
							JSONObject diseaObject=object.getJSONObject("message").getJSONObject("diseases");
							// total is overwritten on every page, so paging compares against the
							// count from the latest response.
							total=diseaObject.getString("total");
							diseaArrayStr=diseaObject.getJSONArray("message").toString();
							dList=gson.fromJson(diseaArrayStr, disListType);
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("total", total);
							bundle.putString("start", "0");
							msg.what = 2;
							msg.obj = bundle;
							handler.sendMessage(msg);
							allDiseaList.addAll(dList);
							// The adapter is built once over the same shared list.
							if(adapter==null){
								adapter=new FragmentDisExpertAdapter(DiseaListSearchActivity.this,allDiseaList);
							}
							// Chooses how to refresh the view from the accumulated size: 0 shows
							// the no-data view, 1 to 10 (a first page) hides it and attaches the
							// adapter, and more than 10 (a later page) only notifies the adapter
							// already attached.
							if(allDiseaList.size()==0){
								noDataContent.setVisibility(View.VISIBLE);
							}else if(allDiseaList.size()>10||allDiseaList.size()<=0){
								adapter.notifyDataSetChanged();
							}else if(allDiseaList.size()>0&&allDiseaList.size()<=10){
								noDataContent.setVisibility(View.GONE);
								diseaSearchListView.setAdapter(adapter);
							}
						}
						loadingView.setStatus(2);
					}else if("-1".equals(object.getString("state"))){ 
						loadingView.setStatus(2);
						noDataContent.setVisibility(View.VISIBLE);
					}
					if(adapter!=null){
						// The click listener is set again after every successful response; it
						// reads the item from the adapter at the tapped position.
						diseaSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Intent intent =new Intent(DiseaListSearchActivity.this,DiseaListDetailActivity.class);
								intent.putExtra("title", ((Disease)adapter.getItem(position)).getTitle());
								intent.putExtra("id", ((Disease)adapter.getItem(position)).getDid());
								startActivity(intent);
							}
						});
					}
					loadingView.setStatus(2);
				} catch (JSONException e) {
					e.printStackTrace();
					loadingView.setCommentMessage(e.getMessage());
					// A JSON parsing error puts the loading view into status 1 with the exception
					// message, just as a network failure does.
					loadingView.setStatus(1);
				}
			}
			@Override
			public void onStart() {
				loadingView.setCommentMessage(getString(R.string.loading_data_label));
				loadingView.setStatus(0);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				loadingView.setCommentMessage(error.getMessage());
				loadingView.setStatus(1);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	/**
	 * Starts this activity from any context without extras; the search keyword comes only from
	 * user input.
	 */
	public static void showDiseaListSearchActivity(Context mContext) {
		Intent intent = new Intent(mContext, DiseaListSearchActivity.class);
		mContext.startActivity(intent);
	}
}
