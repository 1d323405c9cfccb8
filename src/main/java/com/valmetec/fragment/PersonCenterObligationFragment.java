/*
 * Shows the signed-in user's bills from the "mybill" endpoint (always requested with type "1") in
 * a pull-to-refresh list, twenty rows at a time. onResume reads the user id from
 * Constant.userInfo, loads the first page and installs a handler that stores the server's total.
 * The footer uses that total to decide whether to fetch the next page. Each successful response
 * fills a static bill list and builds a new MyOrderAdapter over it. Row taps open the order detail
 * screen, and the adapter's delete and pay callbacks lead to cancelBill and goToPay.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待支付列表
 */

public class PersonCenterObligationFragment extends BaseFragment {
	private ListView myOrderListView;
	private MyOrderAdapter adapter;
	private String userId;
	/**
	 * Static, so every instance of this fragment shares the same rows, and they outlive any single
	 * fragment; paging offsets are taken from its size.
	 */
	private static List<Bill> billdata = new ArrayList<Bill>();
	public static String prepayBillo = null;
	private String type, billno,state;
	private String doctor_nameString, consult_typeString;
	private AbHttpUtil mAbHttpUtil = null;
	private RelativeLayout noDataContent;
	private LoadingDataView loadingView;
	private String money;
	private String total,getTotal;
	private Handler mHandler, mHandler2;
	private String doctor_qualifications;
	private Expert doctorInfo = new Expert();
	private String cousult_user_logo;
	private AbPullToRefreshView mAbPullToRefreshView;
	private String start;
	private int testint;

	@Override
	public void onResume() {
		super.onResume();
		setListener();
		if (Constant.userInfo != null) {
			userId = Constant.userInfo.getUid();
		}
		if (userId != null) {
			getUserOrder(userId, "0", "20");
			// The handler is assigned after the request is sent; onSuccess checks it for null
			// before posting, and only messages with what == 1 update getTotal.
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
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
		View v = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_my_order);
		findViewById(v);
		pergerss();
		setListener();
		// userId is set only in onResume, which asks on a first creation.
		if (userId != null) {
			getUserOrder(userId, "0", "20");
		}
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));

		return v;
	}

	@Override
	protected void findViewById(View v) {
		myOrderListView = (ListView) v.findViewById(R.id.my_order_listview);
		noDataContent = (RelativeLayout) v.findViewById(R.id.no_data_group);
		loadingView = (LoadingDataView) v.findViewById(R.id.order_loading_view);
		mAbPullToRefreshView = (AbPullToRefreshView) v
				.findViewById(R.id.order_refresh_view);
	}

	@Override
	protected void pergerss() {
	}

	@Override
	protected void loadViewLayout() {
	}

	@Override
	protected void setListener() {
		// Pull-down clears the shared rows first, so the list empties at once, then reloads from
		// offset 0, which replaces the list.
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						if (billdata.size() > 0) {
							billdata.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						getUserOrder(userId, "0", "20");
					}
				});
		mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(AbPullToRefreshView view) {

				// the total is only known after a successful load
				int intTotal = getTotal == null ? 0 : Integer.valueOf(getTotal);
				// The current row count is the next offset: with 20 rows and a total of "35", the
				// request starts at "20"; with 35 rows it shows the no-more toast instead.
				if (billdata.size() < intTotal) {
					getUserOrder(userId, String.valueOf(billdata.size()), "20");
					mAbPullToRefreshView.onFooterLoadFinish();

				} else {
					Toast.makeText(getActivity(), "没有更多数据！", 1000)
							.show();
					mAbPullToRefreshView.onFooterLoadFinish();

				}
			}
		});
		myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps while the shared list is empty, for example right after a refresh
				// cleared it.
				if (billdata.size() != 0) {
					IntentGetOrder(position);
				}
			}
		});
	}

	/**
	 * 点击某一订单，跳转需要的页面
	 * 
	 * @param position
	 */
	public void IntentGetOrder(int position) {
		// Copies the tapped bill's number, product type, date, picture and clinical title into the
		// detail screen, marking the caller as "MyOrderActivity" and adding "type1" = "0".
		Intent intent = new Intent(getActivity(),
				PersonalCenterOrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "MyOrderActivity");
		bundle.putString("billno", billdata.get(position).getBillno());
		bundle.putString("type", billdata.get(position).getProduct_type());
		bundle.putString("date", billdata.get(position).getAdd_date());
		bundle.putString("icon", billdata.get(position).getPatient_pic());
		bundle.putString("consult_clinical", billdata.get(position)
				.getClinical_title());
		intent.putExtras(bundle);
		intent.putExtra("type1", "0");
		this.startActivity(intent);
	}

	/**
	 * 获取订单列表
	 * 
	 * @param userid
	 * @param start
	 * @param end
	 */
	public void getUserOrder(String userid, final String start, String end) {
		// One AbHttpUtil instance is created lazily and reused by the later requests.
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		AbRequestParams params = new AbRequestParams();
		String url = "https://api.clinic.example/mobile5//mybill";
		params.put("userid", userid);
		params.put("type", "1");
		params.put("start", start);
		params.put("end", end);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onFinish() {
				super.onFinish();
				// Callbacks may arrive after the fragment has left its activity, so views are
				// touched only while isAdded() holds; status 2 ends the loading view after every
				// request.
				if (isAdded()) {
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
					loadingView.setStatus(2);
				}
			}

			@Override
			public void onStart() {
				if (isAdded()) {
					loadingView.setCommentMessage(getString(R.string.loading_data_label));
					loadingView.setStatus(0);
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if (isAdded()) {
					// On failure the loading view shows the error's message with status 1; status
					// 0 on start shows the loading label.
					loadingView.setCommentMessage(error.getMessage());
					loadingView.setStatus(1);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (content != null) {
					if (content.length() != 0) {
						try {
							JSONObject object = new JSONObject(content);
							if (object.getString("total") != null) {
								total = object.getString("total");
								// A total of "0" shows the no-data panel; any other value hides
								// it.
								if ("0".equals(total)) {
									noDataContent
											.setVisibility(RelativeLayout.VISIBLE);
								} else {
									noDataContent
											.setVisibility(RelativeLayout.GONE);
								}
							}
							if (object.getJSONArray("message") != null) {
								String jsonStr = object.getString("message");
								List<Bill> billLists = new ArrayList<Bill>();
								Type listType = new TypeToken<ArrayList<Bill>>() {
								}.getType();
								Gson gson = new Gson();
								// Gson turns the "message" array into Bill objects through a
								// TypeToken, because a plain class literal cannot carry the
								// ArrayList<Bill> element type.
								billLists = gson.fromJson(jsonStr, listType);
								Message msg = new Message();
								msg.what = 1;
								Bundle bundle = new Bundle();
								// The parsed page is wrapped as the single element of a parcelable
								// list; the handler only reads "total" from this bundle.
								ArrayList list = new ArrayList();
								list.add(billLists);
								bundle.putParcelableArrayList("list", list);
								bundle.putString("total", total);
								msg.setData(bundle);
								if (mHandler != null) {
									mHandler.sendMessage(msg);
								}
								// A response for offset 0 replaces the whole shared list; later
								// pages are appended to it.
								if (billdata != null && billdata.size() > 0 && "0".equals(start)) {
									billdata.clear();
								}
								billdata.addAll(billLists);
								// A fresh adapter is built over the shared list on every success,
								// so its row callbacks always index into the current rows.
								adapter = new MyOrderAdapter(getActivity(),
										billdata, userId);
								adapter.setOnItemClickListener(new MyOrderAdapter.OnItemClickListener() {

									@Override
									public void onItemClick(
											ToggleButton checkBt, int position,
											boolean bFlag, Button btn) {
										//暂时不需要点击，所以这个接口没有实现
									}

									@Override
									public void onDeleteClick(final int position) {
										cancelBill(billdata.get(position).getBillno(),
												billdata.get(position).getProduct_type());
									}

									@Override
									public void onPay(String payPrice,
											String productType, int position,
											String consultId) {
										// The consult id from the row becomes the type field that
										// goToPay maps to a consult type name.
										type = consultId;
										goToPay(Constant.userInfo.getUid(),
												billdata.get(position));
									}

								});
								// Empty shows the no-data panel; 1 to 20 rows, the first page,
								// attaches the new adapter; after later pages are appended only a
								// refresh is requested.
								if (billdata.size() == 0) {
									noDataContent
											.setVisibility(RelativeLayout.VISIBLE);
								} else if (billdata.size() <= 20
										&& billdata.size() > 0) {
									noDataContent
											.setVisibility(RelativeLayout.GONE);
									myOrderListView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
	}

	/**
	 * 根据 did 获取医生的合格证号
	 * 
	 * @param uid
	 * @param did
	 */
	public void getDoctorHome(String uid, String did) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		AbRequestParams params = new AbRequestParams();
		String url = "https://api.clinic.example/mobile5/doctor?";
		params.put("uid", uid);
		params.put("did", did);
		mAbhttpUtil.get(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (content != null) {
					if (content.length() != 0) {
						// Renames the "hospital" and "department" keys to "hospital_title" and
						// "department_title" before parsing, so Gson fills Expert fields with
						// those names.
						String contentRe = content.replace("\"hospital\"",
								"\"hospital_title\"").replace("\"department\"",
								"\"department_title\"");
						try {
							JSONObject object = new JSONObject(contentRe);
							if (object.getJSONObject("message") != null) {
								String jsonStr = object.getString("message");
								Gson gson = new Gson();
								doctorInfo = gson.fromJson(jsonStr,
										Expert.class);
								Message msg = new Message();
								// Posts the doctor's qualifications as the message object with
								// what == 20.
								msg.what = 20;
								msg.obj = doctorInfo.getQualifications();
								mHandler2.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
	}
	
	/**
	 * 取消订单的接口
	 * @param billno
	 * @param type
	 */
	public void cancelBill(String billno,String type) {
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		AbRequestParams params = new AbRequestParams();
		String url = "https://api.clinic.example/mobile5//cancelbillno";
		params.put("billno", billno);
		params.put("type", type);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (content != null) {
					if (content.length() != 0) {
						try {
							JSONObject object = new JSONObject(content);
							if (object.getString("state") != null) {
								state = object.getString("state");
								// Only state "201" counts as a successful cancel; the shared rows
								// are cleared and the first page is fetched again, while any other
								// state shows the failure toast.
								if("201".equals(state)){
									Toast.makeText(getActivity(), "成功取消订单", Toast.LENGTH_SHORT).show();
									if (billdata != null && billdata.size() > 0) {
										billdata.clear();
									}
									getUserOrder(userId, "0", "20");
									// Runs before the reload answers, so the list is attached to
									// the current adapter over the now empty rows until the new
									// page arrives.
									myOrderListView.setAdapter(adapter);
								}else{
									Toast.makeText(getActivity(), "取消订单失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
	}

	
	/**
	 * 点击马上付款时进入支付
	 * 
	 * @param uId
	 * @param bill
	 */
	public void goToPay(String uId, Bill bill) {
		Intent intent = new Intent(getActivity(),
				ConfirmInfomationActivityaa.class);

		intent.putExtra("billno", bill.getBillno());
		intent.putExtra("type", type);
		// Maps the type string to a consult name, for example "1" gives "PHONE"; a value outside
		// "0" to "3" leaves the field as set by an earlier call, or null.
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
		// The bill's clinical title is passed under the key doctor_qualifications.
		intent.putExtra("doctor_qualifications", bill.getClinical_title());
		startActivity(intent);
	}

}
