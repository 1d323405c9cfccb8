/*
 * Shows the current user's bills requested with type "4" as a paged pull-to-refresh list, and
 * opens a detail screen for a tapped item. getUserOrder posts the user id and a start/end window.
 * Its success callback reads "total" into getTotal through mHandler and adds the parsed bills to
 * the static billdata list. The adapter is built directly on billdata, so later pages are appended
 * in place and shown with notifyDataSetChanged. getRecordDetail fetches one bill's detail into
 * patientDataArray at a list position, and IntentGetOrder attaches whatever is stored at that
 * position when opening the detail screen.
 */
package com.valmetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.valmetec.activity.PersonalCenterOrderDetailActivity;
import com.valmetec.adapter.MyOrderAdapter;
import com.valmetec.base.BaseFragment;
import com.valmetec.data.Constant;
import com.valmetec.model.Bill;
import com.valmetec.model.Expert;
import com.valmetec.model.PatientData;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterCancelOrRefundFragment extends BaseFragment {
	private ListView myOrderListView;
	private MyOrderAdapter adapter;
	private RelativeLayout noDataContent;
	/**
	 * Static, so it is shared by every instance of this fragment. The adapter wraps this same
	 * list, so clearing or appending to it changes what the list view shows after a notify.
	 */
	private static List<Bill> billdata = new ArrayList<Bill>();//账单列表


	private AbHttpUtil mAbHttpUtil = null;
	private LoadingDataView loadingView;
	private Expert doctorInfo = new Expert();
	/**
	 * Holds the detail most recently parsed by getRecordDetail.
	 */
	private PatientData patientData;//每条详情实体类
      
	private String userId;
	private String cousult_user_logo; 
	private String consult_typeString;
	private String doctor_nameString;
	private String doctor_qualifications;
	private String money;
	private String state;
	private String start;
	private int testint;
	/**
	 * total is the raw count from the latest response. getTotal is the copy handed over by
	 * mHandler for the footer listener; it stays null until a response with bills arrives.
	 */
	private String total,getTotal;
	private String billno;

	private Handler mHandler;
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * Indexed by list position. Each slot holds the detail fetched by getRecordDetail for that
	 * row, and slots never fetched stay null.
	 */
	private PatientData[] patientDataArray = new PatientData[100000];


	@Override
	public void onResume() {
		super.onResume();
		
		 setListener();
		if(null!=Constant.userInfo){
			
			userId = Constant.userInfo.getUid();		
		}
		// Without a logged-in user nothing loads and mHandler is never created.
		if(userId!=null){
                    getUserOrder(userId,"0","20");//请求加载数据
			// The success callback sends the total here, so the handler must exist before a
			// response with bills is handled.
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
			// userId is only set in onResume, so this first-page load runs only when the view is
			// rebuilt after an earlier resume.
			if(userId!=null){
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
				// Clears the shared list and notifies the adapter so the rows disappear at once,
				// before the first page is requested again.
				if(billdata.size()>0){
					billdata.clear();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				getUserOrder(userId,"0","20");//请求加载数据
				
			}
		});
		
		mAbPullToRefreshView.setOnFooterLoadListener(new OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
			        
			    // Until a total has arrived, the footer spinner is simply closed.
			    if(getTotal == null){
			        mAbPullToRefreshView.onFooterLoadFinish();
			        return;
			    }
			    // Throws NumberFormatException if the total is not a plain integer.
			    int intTotal = Integer.valueOf(getTotal);
			    
	            // Example with total "30": after 20 bills the next request uses start "20"; once
	            // 30 are loaded, the toast reports there is nothing more.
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
            	  // Ignores taps while the list is empty, so billdata.get is never called on an
            	  // empty list.
            	  if(billdata.size()!=0){
            	  	//跳转到详情
	            	IntentGetOrder(position);
            	  }
              }
		    });  

	}
	
	public  void  IntentGetOrder(int position){
	     //订单详情
                Intent intent = new Intent(getActivity(),PersonalCenterOrderDetailActivity.class);

                // The bundle carries the detail stored for this position, which is null when none
                // was fetched. It also carries the bill number, product type, date, patient
                // picture and clinical title, all read from billdata at the same index.
                Bundle bundle = new Bundle();
                
                //用来获取  账单详情
                bundle.putSerializable("patientdata", patientDataArray[position]);
                //获取每一项账单信息
                bundle.putString("from", "MyOrderActivity");
                bundle.putString("billno", billdata.get(position).getBillno());
                bundle.putString("type", billdata.get(position).getProduct_type());
                bundle.putString("date", billdata.get(position).getAdd_date());//咨询日期
                bundle.putString("icon", billdata.get(position).getPatient_pic());//患者头像
                bundle.putString("consult_clinical", billdata.get(position).getClinical_title());//临床
                
                // "type1" is set on the intent itself, and putExtras then merges the bundle's keys
                // alongside it.
                intent.putExtra("type1", "1");
                intent.putExtras(bundle);
                startActivity(intent);
	}

	
	/**
     * 获取我的所有账单信息
     */
    public void getUserOrder(String userid,String start,String end) {
        if (mAbHttpUtil == null) {
            mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        }
        
        //获取数据信息
        AbRequestParams params = new AbRequestParams();
        params.put("userid", userid);
        params.put("type", "4");
        params.put("start", start);
        params.put("end", end);
        // Computed once and captured by the callback, so the response knows whether it belongs to
        // a first-page load.
        final boolean firstPage = "0".equals(start);
        
        // onStart sets the loading view to status 0, onFailure to status 1 with the error message,
        // and onFinish closes both refresh indicators and sets status 2. All three skip UI work
        // when the fragment is detached.
        mAbHttpUtil.post("https://api.health-portal.example/mobile5//mybill", params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
                if (PersonCenterCancelOrRefundFragment.this.isAdded()) {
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
                       
                        // getString throws JSONException when "total" is absent, sending control
                        // to the catch below.
                        if(object.getString("total")!= null){
                            total = object.getString("total");
                            if("0".equals(total)){
                                noDataContent.setVisibility(View.VISIBLE);
                            }else{
                                noDataContent.setVisibility(View.GONE);
                            }
                        }
                        // getJSONArray throws unless "message" is an array. The same value is then
                        // read again as text so Gson can map it to a list of Bill.
                        if(object.getJSONArray("message") != null){
                            String jsonStr = object.getString("message");
                            List<Bill> billList = new ArrayList<Bill>();
                            Type listType = new TypeToken<ArrayList<Bill>>(){}.getType();
                            Gson gson = new Gson();
                            billList = gson.fromJson(jsonStr, listType);//返回账单列表
                            
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            // The page list is wrapped as the single element of a raw list under
                            // "list". The handler only reads "total" from the bundle.
                            ArrayList list = new ArrayList();
                            list.add(billList);
                            bundle.putParcelableArrayList("list", list);
                            bundle.putString("total", total);//总个数
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);//向hand发送数据
                            
                            // A first-page response replaces the accumulated bills instead of
                            // appending to them.
                            if(firstPage && billdata != null&&billdata.size()>0){
                                billdata.clear();
                            }
                            billdata.addAll(billList);

                            //初始化适配器
                            if(firstPage || adapter == null) adapter = new MyOrderAdapter(getActivity(), billdata,userId);//数据适配器
                            
                            // Example: the first page of 20 hides the empty group and sets the
                            // adapter. A second page bringing the count to 40 only calls
                            // notifyDataSetChanged on the existing adapter.
                            if(billdata.size() == 0){
                                noDataContent.setVisibility(View.VISIBLE);
                            }else if(billdata.size()<=20 && billdata.size()>0){
                                noDataContent.setVisibility(View.GONE);
                                myOrderListView.setAdapter(adapter);
                            }else{
                                adapter.notifyDataSetChanged();
                            }
                         
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if (PersonCenterCancelOrRefundFragment.this.isAdded()) {
                    loadingView.setCommentMessage(error.getMessage());
                    loadingView.setStatus(1);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (PersonCenterCancelOrRefundFragment.this.isAdded()) {
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.onFooterLoadFinish();
                    loadingView.setStatus(2);
                }

            }
            
            
        });
    }


    /**
     * 获取详情
     */
    public void getRecordDetail(String billno,String type,final int position) {
        if (mAbhttpUtil == null) {
            mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
        }
        
        //获取数据信息
        AbRequestParams params = new AbRequestParams();
        // Posts the bill number and type. On success the whole response body becomes one
        // PatientData.
        params.put("billno", billno);
        params.put("type", type);
        
        mAbhttpUtil.post("http://api.health-portal.example/mobile5/means/new_showmeans", params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                if (content != null && content.length() != 0) {
                    try {
                        JSONObject object = new JSONObject(content);
                        Gson gson = new Gson();
                        patientData = new PatientData();
                        // The parsed detail replaces the instance created just above and is stored
                        // under position. position must fall within the array's bounds, from 0 to
                        // 99999.
                        patientData = gson.fromJson(content, PatientData.class);//获取每次实例点击的详情
                        
                        //位置-详情  数组
                        patientDataArray[position] = patientData;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }
	
}
