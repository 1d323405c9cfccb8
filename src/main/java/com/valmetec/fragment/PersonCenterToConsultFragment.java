/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetched from the server 20 rows at
 * a time and added to a static list that is handed to the adapter. onResume reads the user id,
 * asks for the first page and installs a handler that stores the server's total. The footer
 * listener compares that total with the loaded count to decide whether to ask for the next page.
 * Tapping a row opens the order detail screen, and the adapter's pay callback loads the doctor
 * profile for that row. A video-consult check asks the server whether the appointment window is
 * open, then either shows a dialog saying why not or starts a video call.
 */
package com.valmetec.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.valmetec.activity.PersonalCenterOrderDetailActivity;
import com.valmetec.adapter.MyOrderAdapter;
import com.valmetec.avchat.activity.AVChatActivity;
import com.valmetec.base.BaseFragment;
import com.valmetec.data.Constant;
import com.valmetec.model.Bill;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的约诊单--待其他方式就诊
 *
 */
public class PersonCenterToConsultFragment extends BaseFragment {

	/**
	 * Latest total count string from a list response; each success copies it into the message sent
	 * to mHandler.
	 */
	private String total;

	private LoadingDataView loadingView;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ListView myOrderListView;
	/**
	 * Static, so the loaded orders are shared by every instance of this fragment and outlive view
	 * recreation; this list is what gets passed to MyOrderAdapter.
	 */
	private static List<Bill> billdata = new ArrayList<Bill>();
	private MyOrderAdapter adapter;
	private RelativeLayout noDataContent;
	private String start;
	private String state;

	/**
	 * Created in onResume once a user id is known; it takes what-1 messages from getUserOrder and
	 * copies their total into getTotal.
	 */
	private Handler mHandler;
	/**
	 * Null until the first successful list response reaches mHandler; while it is null, footer
	 * loads finish without a request.
	 */
	private String getTotal;
	private String userId;
	private String doctor_qualifications;
	private String cousult_user_logo;
	private String billno;
	/**
	 * Set by the adapter's pay callback to the type value it reports.
	 */
	private String type;
	private String doctor_nameString;
	private String consult_typeString;
	private String money;
	private int testint;

	private AbHttpUtil mAbHttpUtil = null;
	private Handler mHandler2;
	/**
	 * Replaced by each successful getDoctorHome response.
	 */
	private Expert doctorInfo = new Expert();

	private AVChatType avChatType;

	@Override
	public void onResume() {
		super.onResume();
		setListener();
		// If userInfo is now null, userId keeps the value from an earlier resume.
		if (Constant.userInfo != null){
			userId = Constant.userInfo.getUid();
		}
		if (userId != null) {
			// Reloads from offset 0 on every resume; because start is "0", the success path clears
			// billdata before adding, so resuming does not duplicate rows.
			getUserOrder(userId, "0", "20");
			// The handler is assigned after the request is issued; the success path skips sending
			// when mHandler is still null.
			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						Bundle b = msg.getData();
						getTotal = b.getString("total");
					}
				}
			};
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_my_order);
		// Views must be bound before setListener, which dereferences mAbPullToRefreshView and
		// myOrderListView.
		findViewById(view);
		pergerss();
		setListener();
		// On first creation userId is still null, since only onResume sets it, so this fetch runs
		// only when the view is rebuilt after an earlier resume.
		if (userId != null) {
			getUserOrder(userId, "0", "20");
		}

		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				this.getResources().getDrawable(R.drawable.progress_circular));
		return view;
	}

	@Override
	protected void findViewById(View view) {
		myOrderListView = (ListView) view.findViewById(R.id.my_order_listview);
		noDataContent = (RelativeLayout) view.findViewById(R.id.no_data_group);
		loadingView = (LoadingDataView) view
				.findViewById(R.id.order_loading_view);
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.order_refresh_view);
	}

	@Override
	protected void loadViewLayout() {
	}

	@Override
	protected void pergerss() {
	}

	@Override
	protected void setListener() {
		mAbPullToRefreshView
				.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(AbPullToRefreshView view) {
						// Clearing first empties the visible list at once; the reload with start
						// "0" would also clear it on success.
						if (billdata.size() > 0) {
							billdata.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						getUserOrder(userId, "0", "20");
					}
				});

		mAbPullToRefreshView
				.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {

					@Override
					public void onFooterLoad(AbPullToRefreshView view) {
						if (getTotal == null) {
							mAbPullToRefreshView.onFooterLoadFinish();
							return;
						}
						// Example: with total "35" and 20 rows loaded, the request uses start "20"
						// and end "20"; once 35 rows are loaded, the else branch shows the
						// no-more-data toast instead.
						int intTotal = Integer.valueOf(getTotal);
						if (billdata.size() < intTotal) {
							getUserOrder(userId,
									String.valueOf(billdata.size()), "20");
							// The footer spinner stops right away, before the response arrives;
							// onFinish of the request stops it again.
							mAbPullToRefreshView.onFooterLoadFinish();
						} else {
							Toast.makeText(getActivity(), "没有更多数据！", 1000).show();
							mAbPullToRefreshView.onFooterLoadFinish();
						}
					}
				});

		myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Ignores taps while the list is empty, such as just after a header refresh
				// cleared it.
				if (billdata.size() != 0) {
					IntentGetOrder(position);
				}
			}
		});

	}

	/**
	 * 查看订单详情
	 *
	 * @param position
	 */
	public void IntentGetOrder(int position) {
		// position must index billdata; the detail screen gets the order number, product type, add
		// date, patient picture and clinical title in a bundle, plus a separate type1 extra.
		Intent intent = new Intent(getActivity(), PersonalCenterOrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", "MyOrderActivity");
		bundle.putString("billno", billdata.get(position).getBillno());
		bundle.putString("type", billdata.get(position).getProduct_type());
		bundle.putString("date", billdata.get(position).getAdd_date());
		bundle.putString("icon", billdata.get(position).getPatient_pic());
		bundle.putString("consult_clinical", billdata.get(position)
                .getClinical_title());
		intent.putExtra("type1", "1");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 获取用户的订单
	 *
	 * @param userid
	 * @param start
	 * @param end
	 */
	public void getUserOrder(String userid, final String start, String end) {
		// The HTTP helper is created on first use and reused by later requests.
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		}

		AbRequestParams params = new AbRequestParams();
		params.put("userid", userid);
		// type is always sent as 2; start is the row offset, and every caller here passes "20" as
		// end.
		params.put("type", "2");
		params.put("start", start);
		params.put("end", end);

		mAbHttpUtil.post("https://mobileapi.clinic.example/mobile5//mybill", params,
				new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						// Null or empty bodies are ignored; the loading view is still updated in
						// onFinish.
						if (content != null && content.length() != 0) {
							try {
								JSONObject object = new JSONObject(content);
								// A missing total key makes getString throw JSONException, which
								// skips the rest of this update.
								if (object.getString("total") != null) {
									total = object.getString("total");
									// A total of "0" shows the empty-state group, and any other
									// value hides it.
									if ("0".equals(total)) {
										noDataContent.setVisibility(View.VISIBLE);
									} else {
										noDataContent.setVisibility(View.GONE);
									}
								}
								// message must be a JSON array; otherwise getJSONArray throws and
								// billdata is left unchanged.
								if (object.getJSONArray("message") != null) {

									String jsonStr = object.getString("message");
									List<Bill> result = new ArrayList<Bill>();
									Type listType = new TypeToken<ArrayList<Bill>>() {
									}.getType();

									Gson gson = new Gson();
									result = gson.fromJson(jsonStr, listType);
									// mHandler reads only total from this message; the bundle also
									// carries the parsed page, wrapped in a one-element list.
									Message msg = new Message();
									msg.what = 1;
									Bundle b = new Bundle();
									ArrayList list = new ArrayList();
									list.add(result);
									b.putParcelableArrayList("list", list);
									b.putString("total", total);
									msg.setData(b);
									if (mHandler != null) {
										mHandler.sendMessage(msg);
									}
									// A first-page response replaces the list; later pages are
									// appended at the end, which matches the offset the footer
									// used.
									if ("0".equals(start) && billdata != null && billdata.size() > 0) {
										billdata.clear();
									}

									billdata.addAll(result);
									// A new adapter is built when none exists or the list holds at
									// most 20 rows; past that, the current adapter is kept and
									// only notified below. Example: pages of 20 then 15 give a new
									// adapter at 20 rows, then a notify at 35.
									if (adapter == null || billdata.size() <= 20) {
										adapter = new MyOrderAdapter(getActivity(),
												billdata, userId);
									}
									// The listener is set again on each response, on whichever
									// adapter is current; only onPay does anything.
									adapter.setOnItemClickListener(new MyOrderAdapter.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(ToggleButton view,
                                                                int position,
                                                                boolean isChecked, Button chooseBt) {
                                        }

                                        @Override
                                        public void onDeleteClick(int i) {
                                        }

                                        @Override
                                        public void onPay(String bill_number,
                                                          String product_type,
                                                          int position, String type) {
                                            // Uses the doctor id of the tapped row;
                                            // Constant.userInfo must be non-null here.
                                            getDoctorHome(Constant.userInfo.getUid(), billdata.get(position).getDoctor_uid());
                                            PersonCenterToConsultFragment.this.type = type;
                                        }
                                    });

									// Shows the empty state at 0 rows, attaches the new adapter
									// for 1 to 20 rows, and refreshes the kept adapter for more
									// than 20.
									if (billdata.size() == 0) {
										noDataContent
												.setVisibility(View.VISIBLE);
									} else if (billdata.size() <= 20 && billdata.size() > 0) {
										noDataContent.setVisibility(View.GONE);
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

					@Override
					public void onStart() {
						// isAdded guards getString and view access once the fragment has left its
						// activity.
						if (isAdded()) {
							loadingView
									.setCommentMessage(getString(R.string.loading_data_label));
							loadingView
									.setStatus(0);
						}
					}

					// On failure the list stays as it is and the loading view shows the error's
					// message.
					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {
						if (isAdded()) {
							loadingView.setCommentMessage(error.getMessage());
							loadingView
									.setStatus(1);
						}
					}

					@Override
					public void onFinish() {
						// Stops both refresh animations and sets the loading view's status to 2
						// when the request finishes.
						super.onFinish();
						if (isAdded()) {
							mAbPullToRefreshView.onHeaderRefreshFinish();
							mAbPullToRefreshView.onFooterLoadFinish();
							loadingView
									.setStatus(2);
						}
					}
				});
	}

	/**
     * 获取特医个人主页
     *
     * @param uid
     * @param did
     */
    public void getDoctorHome(String uid, String did) {
        if (mAbhttpUtil == null) {
            mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
        }
        AbRequestParams params = new AbRequestParams();
        params.put("uid", uid);
        params.put("did", did);
        // Fetches the doctor's profile for the given user id and doctor id.
        mAbhttpUtil.get("http://mobileapi.clinic.example/mobile5/doctor?", params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                if (content != null && content.length() != 0) {
                    // Keys are renamed in the raw text before parsing, so Gson reads them as
                    // hospital_title and department_title; any quoted value equal to "hospital" or
                    // "department" is renamed as well.
                    content = content.replace("\"hospital\"", "\"hospital_title\"");
                    content = content.replace("\"department\"", "\"department_title\"");

                    try {
                        JSONObject object = new JSONObject(content);
                        // message must be a JSON object; otherwise getJSONObject throws and
                        // doctorInfo keeps its previous value.
                        if (object.getJSONObject("message") != null) {
                            String jsonStr = object.getString("message");
                            Gson gson = new Gson();
                            doctorInfo = gson.fromJson(jsonStr, Expert.class);
                            Message msg = new Message();
                            // A what-20 message carries the doctor's qualifications in obj, and it
                            // is sent only if mHandler2 has been set.
                            msg.what = 20;
                            msg.obj = doctorInfo
                                    .getQualifications();
                            if (mHandler2 != null) {
                                mHandler2
                                        .sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are ignored, which leaves doctorInfo unchanged.
            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {

            }
        });
    }

    /**
     * Opens AVChatActivity for doctor_accid using the VIDEO type's value, whatever avChatType is
     * passed in.
     */
    public void startAudioVideoCall(AVChatType avChatType, String doctor_accid) {
        AVChatActivity.start(getActivity(), doctor_accid,
                AVChatType.VIDEO.getValue(), 1);
    }

    /**
     * 视频答复时的接口
     *
     * @param billNo
     */
    private void videoConsult(String billNo, final String doctor_accid) {
        // The order number is stored globally before the check, so it is set even when the server
        // refuses the call.
        Constant.billnonumber = billNo;
        if (mAbhttpUtil == null) {
            mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
        }
        AbRequestParams params = new AbRequestParams();
        params.put("billno", billNo);
        mAbhttpUtil.post("http://mobileapi.clinic.example/mobile5/mybill/check_video_time", params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        // A body without status, or a status-0 reply missing a timediff field,
                        // throws JSONException, and then no dialog is shown.
                        try {
                            JSONObject jo = new JSONObject(content);
                            String status = jo.getString("status");
                            // Status -1 reports an empty order number; each dialog here has a
                            // single button that only dismisses it.
                            if (status.equals("-1")) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("")
                                        .setMessage("订单号为空")
                                        .setNegativeButton("确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                            } else if (status.equals("0")) {
                                // Status 0 means the appointment has not started yet; timediff
                                // gives the remaining wait as day, hour, min and sec.
                                JSONObject jo1 = jo.getJSONObject("timediff");
                                int day = jo1.getInt("day");
                                int hour = jo1.getInt("hour");
                                int min = jo1.getInt("min");
                                // Minutes are reduced modulo 60, so 75 shows as 15; hours and the
                                // other parts are shown as received.
                                min = min % 60;
                                int sec = jo1.getInt("sec");
                                String msg = "";
                                // Zero parts are left out. Example: day 0, hour 1, min 5, sec 0
                                // gives "1时5分"; if every part is zero, the dialog shows an empty
                                // time.
                                if (day != 0) {
                                    msg += day + "天";
                                }
                                if (hour != 0) {
                                    msg += hour + "时";
                                }
                                if (min != 0) {
                                    msg += min + "分";
                                }
                                if (sec != 0) {
                                    msg += sec + "秒";
                                }
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("剩余时间")
                                        .setMessage("距离约定时间还有：" + msg + ",请您稍后再刷新本页发起咨询")
                                        .setNegativeButton("确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                            } else if (status.equals("1")) {
                                // Status 1 starts the video call only when the network is
                                // available; otherwise it shows a short toast.
                                if (NetworkUtil.isNetAvailable(getActivity())) {
                                    startAudioVideoCall(avChatType, doctor_accid);
                                } else {
                                    Toast.makeText(getActivity(),
                                            R.string.network_is_not_available,
                                            Toast.LENGTH_SHORT).show();
                                }

                            } else if (status.equals("-2")) {
                                // Status -2 reports that ten minutes have passed.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("")
                                        .setMessage("超时十分钟")
                                        .setNegativeButton("确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                            } else if (status.equals("-4")) {
                                // Status -4 reports that the appointment time has ended, and -3
                                // below reports that no time was fixed; any other status shows
                                // nothing.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("")
                                        .setMessage("约定时间已经结束")
                                        .setNegativeButton("确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                            } else if (status.equals("-3")) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle("")
                                        .setMessage("未确定预约时间")
                                        .setNegativeButton("确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    // Request failures are ignored, and no dialog or call follows.
                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {

                    }
                });
    }
}
