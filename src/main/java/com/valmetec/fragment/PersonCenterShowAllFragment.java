/*
 * Shows the signed-in user's orders in a pull-to-refresh list, paging them from a server in blocks
 * of 20. getUserOrder posts the user id with a start offset, parses the JSON reply and appends the
 * parsed Bill objects to the static billdata list that the list adapter, the refresh listeners and
 * the item handlers all index into. The server's total count is stored in getTotal through
 * mHandler, and footer loads compare it with billdata's size to decide whether to fetch more. Item
 * taps open an order detail screen, and the adapter's pay and delete callbacks lead to goToPay and
 * cancelBill.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.ConfirmInfomationActivityaa;
import com.valmetec.activity.PersonalCenterOrderDetailActivity;
import com.valmetec.adapter.MyOrderAdapter;
import com.valmetec.base.BaseFragment;
import com.valmetec.data.Constant;
import com.valmetec.model.Bill;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterShowAllFragment extends BaseFragment{
	private ListView myOrderListView;
	private MyOrderAdapter adapter;
	private Handler mHandler;
	private Handler mHandler2;
	private LoadingDataView loadingView;
	private RelativeLayout noDataContent;
	private AbPullToRefreshView mAbPullToRefreshView;
	private AbHttpUtil mAbHttpUtil = null;
	/**
	 * total holds the raw "total" string from the latest order reply; start here is shadowed by
	 * getUserOrder's parameter of the same name.
	 */
	private String total,start;
	/**
	 * The server's total order count, copied in only by mHandler; it stays null until a reply has
	 * been handled, and the footer listener depends on that.
	 */
	private String getTotal;
	private String userId,billno,state;
	/**
	 * Static, so every instance of this fragment shares one order list; positions from the list
	 * view and the adapter callbacks index into it.
	 */
	private static List<Bill> billdata = new ArrayList<Bill>();
	private Expert doctorInfo = new Expert();
	private String cousult_user_logo;
    private String consult_typeString;
    private String doctor_nameString;
    private String doctor_qualifications;
    private int testint;
    private AVChatType avChatType;
    private String type;
    private String money;
	private int  CURRENT_LISTVIEW_ITEM_POSITION = 0;

	
	
	/**
	 * Reads the user id from Constant.userInfo and fetches the first page (offset "0", block
	 * "20"). It then creates mHandler, which keeps only the "total" string from the message the
	 * success callback sends.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setListener();
		if(Constant.userInfo!=null){
			userId=Constant.userInfo.getUid();
		}
		if(userId!=null){
			
		
			getUserOrder(userId, "0", "20");
			mHandler=new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						Bundle bundle=msg.getData();
						getTotal=bundle.getString("total");
						break;

					default:
						break;
					}
				}
			
			};		
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View currentView = ViewUtils.inflaterView(getActivity(), null, R.layout.fragment_my_order);
		 findViewById(currentView);
		 pergerss();
		 setListener();
		 // userId is only assigned in onResume, which runs after this method, so this fetch
		 // happens only when an earlier onResume has already set it, for example when the view is
		 // recreated.
		 if(userId!=null){
			 getUserOrder(userId, "0","20");
		 }
		 mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));
		 mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_circular));     
		 return currentView;
	}

	@Override
	protected void findViewById(View currentView) {
		myOrderListView=(ListView) currentView.findViewById(R.id.my_order_listview);
		noDataContent=(RelativeLayout) currentView.findViewById(R.id.no_data_group);
		loadingView = (LoadingDataView)currentView.findViewById(R.id.order_loading_view);
		mAbPullToRefreshView = (AbPullToRefreshView)currentView.findViewById(R.id.order_refresh_view);
	}

	@Override
	protected void pergerss() {
		
	}

	@Override
	protected void loadViewLayout() {
		
	}

	@Override
	protected void setListener() {
		
		// Pull-down empties the shared list and refreshes the adapter first, so the reply for
		// offset "0" rebuilds the list rather than appending to stale rows.
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				if(billdata.size()>0){
					billdata.clear();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				getUserOrder(userId, "0", "20");
			}
		});
		mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {		
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {
				// No reply has set getTotal yet, so there is nothing to compare against; the
				// footer spinner is closed and nothing is requested.
				if(getTotal==null){
					mAbPullToRefreshView.onFooterLoadFinish();
					return;
				}
				// Paging uses the current list size as the next offset; for example, with 20 rows
				// loaded and a total of 45, this requests offset "20", and with 45 loaded it shows
				// the no-more toast instead.
				int intTotal=Integer.valueOf(getTotal);
				if(billdata.size()<intTotal){
					getUserOrder(userId,String.valueOf(billdata.size()),"20");
					mAbPullToRefreshView.onFooterLoadFinish();
				}else{
					Toast.makeText(getActivity(), "\u6ca1\u6709\u66f4\u591a\u6570\u636e\uff01", 1000).show();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			}
		});	
		
		myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IntentGetOrder(position);
			}
		});
	}
	/** 前往具体订单详情  */
    public void  IntentGetOrder( int position) {
    	
    	
		// position comes straight from the list view and indexes billdata, so it relies on the
		// adapter rows matching billdata's order.
		Intent intent = new Intent(getActivity(), PersonalCenterOrderDetailActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("from", "MyOrderActivity");
		bundle.putString("billno", billdata.get(position).getBillno());

		bundle.putString("type", billdata.get(position).getProduct_type());
		bundle.putString("date", billdata.get(position).getAdd_date());
		bundle.putString("icon", billdata.get(position).getPatient_pic());
		bundle.putString("consult_clinical", billdata.get(position).getClinical_title());
		intent.putExtra("type1", "1");
		intent.putExtras(bundle);
		startActivity(intent);
	}
    
	/**
	 * Posts userid, start and end, and on success merges the returned "message" array into
	 * billdata. start "0" replaces the list, and any other offset appends. Loading, failure and
	 * finish callbacks drive loadingView and close both pull-to-refresh spinners.
	 */
	public void getUserOrder(final String userid, final String start, String end) {
		
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		
		AbRequestParams params = new AbRequestParams();
		params.put("userid", userid);
		params.put("start", start);
		params.put("end", end);
		
		mAbHttpUtil
				.post("https://api.clinic.example/mobile5//mybill", params,
						new AbStringHttpResponseListener() {
							// 获取数据成功会调用这里
							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								// An empty or null body leaves the list and the no-data view
								// unchanged.
								if (content == null || content.length() == 0) {
									return;
								}
								try {
									
									JSONObject object = new JSONObject(content);
									// A "total" of exactly "0" shows the no-data view; any other
									// value hides it.
									if(object.getString("total")!=null){
										total = object.getString("total");
										if("0".equals(total)){
											noDataContent.setVisibility(View.VISIBLE);
										}else{
											noDataContent.setVisibility(View.GONE);
										}
									}
									if(object.getJSONArray("message")!=null){
										
										String jsonStr=object.getString("message");
										List<Bill> result=new ArrayList<Bill>();
										
										Type listType = new TypeToken<ArrayList<Bill>>(){}.getType();
										Gson gson=new Gson();
										result=gson.fromJson(jsonStr, listType);
										//给handler发送消息
										Message msg=new Message();
										// what 1 is the only case mHandler handles; it reads just
										// "total" from the bundle, and the "list" entry is not
										// read there.
										msg.what=1;
										Bundle bundle=new Bundle();
										ArrayList data=new ArrayList();
										data.add(result);
										bundle.putParcelableArrayList("list", data);
										bundle.putString("total", total);
										msg.setData(bundle);
										mHandler.sendMessage(msg);
										// Only a first-page reply (start "0") clears earlier rows,
										// so the data is replaced on refresh and appended on
										// footer loads.
										if(billdata!=null && billdata.size()>0 && "0".equals(start)){
											billdata.clear();
										}
										
										billdata.addAll(result);
										
										
										// While the list holds at most 20 rows, a fresh adapter is
										// built on every reply; beyond that, the existing adapter
										// is reused and only notified.
										if(adapter==null || billdata.size()<=20){
											adapter=new MyOrderAdapter(getActivity(), billdata,userId);
										}
										// The listener is set again on each reply. Pay remembers
										// the chosen pay type before calling goToPay, and delete
										// cancels the bill at that position.
										adapter.setOnItemClickListener(new MyOrderAdapter.OnItemClickListener() {				
											@Override
											public void onPay(String billno, String type, int position,String payType) {
												PersonCenterShowAllFragment.this.type = payType;
												goToPay(Constant.userInfo.getUid(), billdata.get(position));
											}

											@Override
											public void onItemClick(ToggleButton view,int position, boolean flag,Button btnConsult) {
											}
										
											@Override
											public void onDeleteClick(int position) {
												cancelBill(billdata.get(position).getBillno(), billdata.get(position).getProduct_type());										
											}										
										});
										// At 1 to 20 rows the new adapter is attached to the list
										// view; above 20 the attached adapter is notified; at 0
										// the no-data view is shown.
										if(billdata.size()==0){
											noDataContent.setVisibility(View.VISIBLE);
										}else if(billdata.size()<=20&&billdata.size()>0){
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

							// 开始执行前
							@Override
							public void onStart() {
								// isAdded guards the view and resource calls, since the callbacks
								// can run after the fragment has been detached.
								if(isAdded()){
									loadingView.setCommentMessage(getString(R.string.loading_data_label));
									loadingView.setStatus(0x00);
								}
							}
							// 失败，调用
							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								if(isAdded()){
									loadingView.setCommentMessage(error.getMessage());
									loadingView.setStatus(0x01);
								}
							}
							// 完成后调用，失败，成功
							@Override
							public void onFinish() {
								super.onFinish();
								if(isAdded()){
									mAbPullToRefreshView.onHeaderRefreshFinish();
									mAbPullToRefreshView.onFooterLoadFinish();
									loadingView.setStatus(0x02);
								}
							}
						});
	}
	
	/**
	 * Posts billno and type to cancel an order and shows a toast with the outcome; no loading or
	 * failure handling is done here.
	 */
	public void cancelBill(String billno, String type){
		
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		
		AbRequestParams params = new AbRequestParams();
		params.put("billno", billno);
		params.put("type", type);
		
		mAbHttpUtil
				.post("http://api.clinic.example/mobile5//cancelbillno", params,
						new AbStringHttpResponseListener() {
							// 获取数据成功会调用这里
							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								if (content == null || content.length() == 0) {
									return;
								}
								try {
									
									JSONObject object = new JSONObject(content);
									if(object.getString("state")!=null){
										state = object.getString("state");
										// Only a state of "201" counts as success. The list is
										// then cleared and reloaded from offset "0", and the
										// current adapter is reattached right away.
										if("201".equals(state)){
											//取消订单成功
											Toast.makeText(getActivity(), "\u6210\u529f\u53d6\u6d88\u8ba2\u5355", 0).show();
											if(billdata!=null && billdata.size()>0){
												billdata.clear();
											}
											getUserOrder(userId, "0", "20");
											myOrderListView.setAdapter(adapter);
											
										}else{
											Toast.makeText(getActivity(), "\u53d6\u6d88\u8ba2\u5355\u5931\u8d25", 0).show();
										}
									}else{
										Toast.makeText(getActivity(), "\u6570\u636e\u5f02\u5e38", 0).show();
									}
									
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// 开始执行前
							@Override
							public void onStart() {
								
							}
							// 失败，调用
							@Override
							public void onFailure(int statusCode, String content,
									Throwable error) {
								
							}
							// 完成后调用，失败，成功
							@Override
							public void onFinish() {
								
							}
						});
	
	
	}
	
	
	
	/**
	 * 跳转到确认订单信息页面
	 */
	public void goToPay(String uid, Bill bill) {

		// Starts the order confirmation screen with the bill's number, price, doctor name and
		// clinical title, plus the pay type last set by the adapter's onPay callback.
		Intent intent = new Intent(getActivity(), ConfirmInfomationActivityaa.class);
		intent.putExtra("billno", bill.getBillno());
		intent.putExtra("type", type);
		
		// Maps pay type "0" to "3" onto a consultation label; for any other value
		// consult_typeString keeps whatever it held from an earlier call, or null the first time.
		if (type.equals("0")) {
			consult_typeString = "NET";
		} else if (type.equals("1")) {
			consult_typeString = "PHONE";
		} else if (type.equals("2")) {
			consult_typeString = "FACETOFACE";
		} else if (type.equals("3")) {
			consult_typeString = "VIDEO";
		} 
		
		intent.putExtra("consult_typeString", consult_typeString);
		intent.putExtra("money", bill.getPay_price());
		intent.putExtra("doctor_nameString", bill.getDoctor_name());
		intent.putExtra("doctor_qualifications", bill.getClinical_title());
		startActivity(intent);
		
	}
}
