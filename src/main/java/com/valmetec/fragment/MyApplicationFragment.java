/*
 * Shows the current user's appointment applications as a paged pull-to-refresh list, and opens a
 * detail screen when an item is tapped. getUserOrder posts the user id, type and a start/end
 * window. Its success callback reads "total", hands it through mHandler into getTotal, and merges
 * the returned page into the static billdata list. The footer listener compares billdata's size
 * with getTotal to decide whether another page exists. A request starting at "0" replaces the list
 * and any other start appends to it; onResume reloads the first page every time the fragment comes
 * back.
 */
package com.valmetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.MyApplicationShowActivity;
import com.valmetec.adapter.MyApplicationAdapter;
import com.valmetec.base.BaseFragment;
import com.valmetec.data.Constant;
import com.valmetec.model.ApplicationBean;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplicationFragment extends BaseFragment{
	private ListView myOrderListView;
	private MyApplicationAdapter adapter;
	private RelativeLayout noDataContent;
	/**
	 * Static, so every instance of this fragment shares it and it outlives the fragment's view. It
	 * holds every page loaded so far, and its size is the start offset of the next page request.
	 */
	private static List<ApplicationBean.DataBean> billdata = new ArrayList<ApplicationBean.DataBean>();//账单列表


	private AbHttpUtil mAbHttpUtil = null;
	private LoadingDataView loadingView;
	private Expert doctorInfo = new Expert();
	private String userId;
	private String cousult_user_logo; 
	private String consult_typeString;
	private String doctor_nameString;
	private String doctor_qualifications;
	private String money,rest_money;
	private String state;
	private String start;
	private int testint;
	/**
	 * total is the raw count from the latest response. getTotal is the copy delivered through
	 * mHandler and read by the footer listener; it stays null until the first response with data
	 * arrives.
	 */
	private String total,getTotal;
	private String type;
	private String billno;

	private Handler mHandler,mHandler2;
	private AbPullToRefreshView mAbPullToRefreshView;

	private int CURRENT_LISTVIEW_ITEM_POSITION = 0;

	private AVChatType avChatType;
	/**
	 * Created once in onCreateView and reused by every request, so each getUserOrder call
	 * overwrites the same four keys instead of building new parameters.
	 */
	private AbRequestParams params;


	@Override
	public void onResume() {
            super.onResume();
            // Listeners are attached again on every resume, replacing the ones set in
            // onCreateView.
            setListener();
            if (null != Constant.userInfo) {
                userId = Constant.userInfo.getUid();
            }

            // Without a logged-in user nothing is requested and mHandler is never created.
            if(userId != null){
                getUserOrder(userId,"0","20");//请求加载数据
                // The response callback posts the total to this handler, so it must exist before a
                // response with data is handled. It is assigned synchronously right after the
                // request is issued.
                mHandler = new Handler(){//接收请求返回的总个数

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if(msg.what == 1){
                            Bundle bundle = msg.getData();
                            getTotal = bundle.getString("total");
                        }
                    }
                };
            }

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		     Bundle savedInstanceState) {
		
		View view = ViewUtils.inflaterView(getActivity(), null, R.layout.fragment_my_order);
			
			findViewById(view);
			pergerss();
			setListener();
                        params = new AbRequestParams();
                        // getArguments() must be non-null and carry "type" and "rest_money". type
                        // is sent with every request, and rest_money is passed to each new
                        // adapter.
                        type = getArguments().getString("type");
                        rest_money = getArguments().getString("rest_money");
                        // userId is only assigned in onResume, which first runs after
                        // onCreateView. This branch therefore loads only when the view is rebuilt
                        // on an instance that has already resumed once.
                        if(userId != null){
                            getUserOrder(userId,"0","20");//请求加载数据
                        }
			
			mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
					this.getResources().getDrawable(R.drawable.progress_circular));
			mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
					this.getResources().getDrawable(R.drawable.progress_circular));

			return view;
	}

	@Override
	protected void findViewById(View view) {
		//加载每项控件
		myOrderListView = (ListView) view.findViewById(R.id.my_order_listview);
		noDataContent = (RelativeLayout) view.findViewById(R.id.no_data_group);
		
		//错误时的界面信息显示
		loadingView = (LoadingDataView) view.findViewById(R.id.order_loading_view);
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.order_refresh_view);
		
	}

	@Override
	protected void pergerss() {
		
	}

	@Override
	protected void loadViewLayout() {
		
	}

	@Override
	protected void setListener() {
		
		mAbPullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {

				getUserOrder(userId,"0","20");//请求加载数据
			}
		});
		
		mAbPullToRefreshView.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
			        
			    // No total has arrived yet, so the footer spinner is closed without requesting
			    // anything.
			    if(getTotal == null){
			        mAbPullToRefreshView.onFooterLoadFinish();
			        return;
			    }
			    // Integer.valueOf throws NumberFormatException if the server's total is not a
			    // plain integer.
			    int intTotal = Integer.valueOf(getTotal);
			    
	            // Example with total "45": 20 items loaded gives start "20"; 40 loaded gives start
	            // "40"; at 45 loaded the toast is shown instead. end is always "20", the page
	            // size.
	            if(billdata.size()<intTotal){
	                getUserOrder(userId,String.valueOf(billdata.size()),"20");//请求加载数据
		        mAbPullToRefreshView.onFooterLoadFinish();
	            }else{
	                //显示Toast消息
	                Toast.makeText(getActivity(), "没有更多数据！", 1000).show();
	                mAbPullToRefreshView.onFooterLoadFinish();
	            }
			        
			    
				
			}
		});
		  myOrderListView.setOnItemClickListener(new OnItemClickListener(){  
		    	  
              @Override  
              public void onItemClick(AdapterView<?> parent, View view,  
                                      int position, long id) {  
            	IntentGetOrder(position);
              }
		    });  

	}
	
	public  void  IntentGetOrder(int position){
	     //订单详情
             Intent intent = new Intent(getActivity(),MyApplicationShowActivity.class);
             // position indexes billdata directly, which lines up with the adapter because the
             // adapter is built from the full billdata contents in the same order.
             intent.putExtra("billno", billdata.get(position).getUnion_no());
             startActivity(intent);
	}

	
	/**
     * 获取我的预约申请
     */
    public void getUserOrder(String userid,final String start,String end) {
        // The HTTP helper is fetched lazily on the first request and then reused.
        if (mAbHttpUtil == null) {
            mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        }
        
        //获取参数
        params.put("type", type);
        params.put("userid", userid);
        params.put("start", start);
        params.put("end", end);
        
        // The callbacks drive the loading view: onStart sets status 0, onFailure sets status 1
        // with the error text, and onFinish sets status 2 and closes both refresh indicators. The
        // isAdded checks skip UI work once the fragment is detached.
        mAbHttpUtil.post("http://api.health-portal.example/mobile5/appointment/my_appointment", params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
                if (MyApplicationFragment.this.isAdded()) {
                    loadingView.setCommentMessage(getString(R.string.loading_data_label));
                    loadingView.setStatus(0);
                }
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                if (content != null && content.length() != 0) {
                    try {
                        JSONObject object = new JSONObject(content);
                       
                        // getString throws JSONException when "total" is missing, which ends
                        // parsing in the catch below.
                        if(object.getString("total")!= null){
                            total = object.getString("total");
                            // A total of "0" shows the empty-state group; any other value hides
                            // it.
                            if("0".equals(total)){
                                noDataContent.setVisibility(View.VISIBLE);
                            }else{
                                noDataContent.setVisibility(View.GONE);
                            }
                        }
                        // getJSONArray throws when "data" is missing or is not an array, so
                        // parsing only continues when the response carries a list.
                        if(object.getJSONArray("data") != null){
                            Gson gson = new Gson();
                            Type type = new TypeToken<ApplicationBean>(){}.getType();
                            // The whole response body is mapped onto ApplicationBean, not just the
                            // "data" array.
                            ApplicationBean applicationBean = gson.fromJson(content, type);//返回账单列表
                            
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                   
                            bundle.putString("total", total);//总个数
                            msg.setData(bundle);
                            // Passes the total to mHandler so the footer listener can compare it
                            // with billdata's size.
                            mHandler.sendMessage(msg);
                            
                            // start is captured from the call. "0" marks a first-page load, such
                            // as a pull-down refresh or resume, so the accumulated items are
                            // dropped before the fresh page is added.
                            if("0".equals(start) && billdata != null&&billdata.size()>0){
                                billdata.clear();
                            }
                            billdata.addAll(applicationBean.getData());
                            // The bean's own list is emptied and refilled from billdata, so the
                            // adapter receives every loaded item in order rather than only this
                            // page.
                            applicationBean.getData().clear();
                            applicationBean.getData().addAll(billdata);//适配器显示已加载的全部申请

                            
                            // A new adapter is built on every successful response and set on the
                            // list below.
                            adapter = new MyApplicationAdapter(getActivity(), applicationBean,userId,rest_money);//数据适配器
                            adapter.setOnItemClickListener(new MyApplicationAdapter.OnItemClickListener() {
								
							
                            	@Override
								public void onDeleteClick(int position) {
									
                            	}

								@Override
								public void onPay(String billNo, String amount,
										int resource, String payType) {
								}
								
								
                            	
							
								@Override
								public void onRefresh() {
                                                                        Log.v("dev","123");
                                                                        // The adapter's refresh callback reloads from the
                                                                        // first page, which clears billdata before refilling
                                                                        // it.
                                                                        getUserOrder(userId,"0","20");//请求加载数据
								}
							});
                            
                            // With 0 items the empty group is shown. With 1 to 20 items it is
                            // hidden and the adapter is set. Above 20 the adapter is set and
                            // visibility is left as the "total" check decided.
                            if(billdata.size() == 0){
                                noDataContent.setVisibility(View.VISIBLE);
                            }else if(billdata.size()<=20 && billdata.size()>0){
                                noDataContent.setVisibility(View.GONE);
                                myOrderListView.setAdapter(adapter);
                            }else{
                                myOrderListView.setAdapter(adapter);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if (MyApplicationFragment.this.isAdded()) {
                    // The loading view shows the error's message text.
                    loadingView.setCommentMessage(error.getMessage());
                    loadingView.setStatus(1);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (MyApplicationFragment.this.isAdded()) {
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    loadingView.setStatus(2);
                }

            }
        });
    }

	

	
}
