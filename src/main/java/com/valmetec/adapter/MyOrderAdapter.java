/*
 * Binds a list of Bill order records to rows of an order list and wires up each row's buttons.
 * getView reads one Bill and uses its pay_success and status strings to pick the status label and
 * which of four buttons show. It then applies the product type, and last a cancelled-state
 * override, in that order. A button click either starts another activity with the order's fields
 * in a Bundle, calls back into an OnItemClickListener that the host sets, or, for video
 * consultations, posts the bill number to a server and acts on the status code it returns. Fields
 * such as type, state and billno are overwritten by every getView call and by the pay click, so
 * they hold the values of the row most recently bound or clicked.
 */
package com.valmetec.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.activity.ApplicationReturnActivity;
import com.valmetec.activity.PersonalCenterOrderDetailActivity;
import com.valmetec.activity.PersonalCenterPerfectDataActivity;
import com.valmetec.avchat.activity.AVChatActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.Bill;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 我的订单适配器
public class MyOrderAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Created lazily by videoConsult the first time a video consultation is requested.
	 */
	private AbHttpUtil mAbhttpUtil = null;
	private OnItemClickListener mOnItemClickListener;
	/**
	 * The constructor stores the caller's list reference itself, so rows reflect whatever that
	 * list holds when the list view next asks for views.
	 */
	private List<Bill> billdata = new ArrayList<Bill>();
	private Expert doctorInfo = new Expert();
	private String userId;
	private String consult_typeString;
	private String cousult_user_logo;
	private Intent intent;
	private String doctor_nameString;
	private String doctor_qualifications;
	private String money;
	private String billno;
	/**
	 * state, type and billno are scratch values for the row being bound; getView reads state and
	 * type again after the payment branch, within the same call.
	 */
	private String state;
	private String type;
	private String pay_success;
	private Handler mHandler2;
	private AVChatType avChatType;
	MyOrderAdapter adapter;

	/**
	 * Leaves mContext null, and getView inflates and reads resources through mContext, so list
	 * binding needs the three-argument constructor.
	 */
	public MyOrderAdapter() {
		super();

	}

	/**
	 * Context is used to inflate rows, read colours, build dialogs and start activities; data is
	 * the order list shown, one row per Bill.
	 */
	public MyOrderAdapter(Context mContext, List<Bill> data, String userId) {
		super();
		this.mContext = mContext;
		this.billdata = data;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return billdata == null ? 0 : billdata.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Bill itself, so callers can cast the result back to Bill.
		return billdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions; they are not stable across changes to the list.
		return position;
	}

	/**
	 * Builds or reuses one order row. It fills the plain text fields, sets the label and buttons
	 * from the payment and status codes, attaches the pay handler, shows the consultation type,
	 * and finally lets status 4 override everything set before it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		// A fresh row is inflated and its child views are looked up once; a recycled row brings
		// its ViewHolder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ViewUtils.inflaterView(mContext, null, R.layout.personal_center_my_order_item);
			// 初始化组件
			holder.doctor_content6 = (RelativeLayout) convertView.findViewById(R.id.doctor_content6);
			holder.doctor_content5 = (RelativeLayout) convertView.findViewById(R.id.doctor_content5);
			holder.doctorIcon = (RoundImageView) convertView.findViewById(R.id.doctor_icon);
			holder.pay_state = (TextView) convertView.findViewById(R.id.pay_state);

			holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);

			holder.consult_clinical = (Button) convertView.findViewById(R.id.consult_clinical);
			holder.content_profession = (TextView) convertView.findViewById(R.id.content_profession);
			holder.content_administrative = (TextView) convertView.findViewById(R.id.content_administrative);
			holder.content_consult = (TextView) convertView.findViewById(R.id.content_consult);
			holder.content_time = (TextView) convertView.findViewById(R.id.date_content);
			holder.order_number = (TextView) convertView.findViewById(R.id.order_number);
			holder.date_price = (TextView) convertView.findViewById(R.id.date_price);
			holder.date_content1 = (TextView) convertView.findViewById(R.id.date_content1);

			holder.check_order_btn_1 = (Button) convertView.findViewById(R.id.check_order_btn1);
			holder.check_order_btn_2 = (Button) convertView.findViewById(R.id.check_order_btn2);
			holder.check_order_btn_3 = (Button) convertView.findViewById(R.id.check_order_btn3);
			holder.check_order_btn_4 = (Button) convertView.findViewById(R.id.check_order_btn4);
			// The holder stored as the tag is what the else branch reads back when this view is
			// recycled.
			convertView.setTag(holder);
		} else {
			// 复用convertView
			holder = (ViewHolder) convertView.getTag();
		}
		// A new downloader is made on every bind; it scales the avatar to 50x50 and shows the
		// launcher icon while loading, on error, or when there is no picture.
		AbImageDownloader mAbImageDownloader = new AbImageDownloader(mContext);
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);
		mAbImageDownloader.setNoImage(R.drawable.ic_launcher);
		mAbImageDownloader.setErrorImage(R.drawable.ic_launcher);
		mAbImageDownloader.setLoadingImage(R.drawable.ic_launcher);
		// With an empty list the method returns before binding anything.
		if (billdata.size() < 1) {
			return null;
		}
		holder.order_number.setText(billdata.get(position).getBillno());
		// This raw status is only a placeholder; the switches below replace it with a readable
		// label for every status they handle.
		holder.pay_state.setText(billdata.get(position).getStatus());
		holder.doctorIcon.setImageUrl(billdata.get(position).getDoctor_pic(), mAbImageDownloader);
		holder.doctor_name.setText(billdata.get(position).getDoctor_name());

		holder.consult_clinical.setText(billdata.get(position).getClinical_title());
		holder.content_profession.setText(billdata.get(position).getHospital());
		holder.content_administrative.setText(billdata.get(position).getKeshi());
		
		holder.content_time.setText(billdata.get(position).getUser_tel_time());

		holder.date_price.setText(billdata.get(position).getPay_price());
		
		// 订单类型
		type = billdata.get(position).getProduct_type();

		// Type "0" hides both detail rows here; the type switch further down sets doctor_content5
		// again, and only the paid cases 1, 2 and 3 touch doctor_content6.
		if ("0".equals(type)) {

			holder.doctor_content5.setVisibility(holder.doctor_content5.GONE);
			holder.doctor_content6.setVisibility(holder.doctor_content6.GONE);
		}

		state = billdata.get(position).getStatus();
		pay_success = billdata.get(position).getPay_success();
		billno = billdata.get(position).getBillno();
		// Paid orders get their label and buttons from the numeric status. Unpaid ones ("0") get
		// cancel, history and pay buttons. Any other pay_success value leaves the buttons as the
		// recycled view had them.
		if ("1".equals(pay_success)) {// 支付成功的
			if (state != null && !"".equals(state)) {
				// A status that is not an integer makes Integer.valueOf throw
				// NumberFormatException. Status 4 has no case here, because the block at the end
				// of getView handles it.
				switch (Integer.valueOf(state)) {
				// Paid but not yet reviewed: button 2 becomes a refund request and button 3 opens
				// the history-records screen.
				case 0:
					holder.pay_state.setText("已支付");
					holder.check_order_btn_1.setVisibility(View.GONE);
					holder.check_order_btn_2.setVisibility(View.VISIBLE);
					holder.check_order_btn_2.setText("申请退款");
					holder.check_order_btn_2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The list is checked again at click time, because the click may come
							// after the list has been emptied.
							Intent intent = new Intent(mContext, ApplicationReturnActivity.class);
							if (billdata.size() < 1) {
								return;
							}
							Bundle bundle = new Bundle();
							// The refund screen gets the bill number, the price and the bid, all
							// read at click time from the row's position.
							bundle.putString("billno", billdata.get(position).getBillno());
							bundle.putString("price", billdata.get(position).getPay_price());
							bundle.putString("bid", billdata.get(position).getBid());
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					});
					holder.check_order_btn_3.setVisibility(View.VISIBLE);
					holder.check_order_btn_4.setVisibility(View.GONE);
					holder.check_order_btn_3.setText("历史就诊资料");
					holder.check_order_btn_3.setBackgroundResource(R.drawable.perfect_data_btn);
					holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
					holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							Intent intent = new Intent(mContext, PersonalCenterPerfectDataActivity.class);
							if (billdata.size() < 1) {
								return;
							}
							Bundle bundle = new Bundle();
							bundle.putString("billno", billdata.get(position).getBillno());
							bundle.putString("product_type", billdata.get(position).getProduct_type());
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					});
					break;
				// Approved: the confirm time fills date_content1, and doctor_content6 shows for
				// every type except "0". Only button 3 (details) stays, plus a consult button for
				// video orders.
				case 1:
					holder.pay_state.setText("审核通过");

					if (type.equals("0")) {
						holder.doctor_content6.setVisibility(holder.doctor_content6.GONE);
					} else {
						// VISIBLE is the static View constant, so reading it through
						// doctor_content5 still sets doctor_content6 visible.
						holder.doctor_content6.setVisibility(holder.doctor_content5.VISIBLE);
					}
					holder.date_content1.setText(billdata.get(position).getConfirm_time());

					holder.check_order_btn_1.setVisibility(View.GONE);
					holder.check_order_btn_2.setVisibility(View.GONE);
					holder.check_order_btn_3.setVisibility(View.VISIBLE);
					holder.check_order_btn_4.setVisibility(View.GONE);
					holder.check_order_btn_3.setText("查看详情");

					holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
					holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							IntentGetOrder(position);

						}
					});

					// Type "3" orders also get a consult button that first checks the booked time
					// with the server.
					if (type.equals("3")) {
						holder.check_order_btn_2.setText("发起咨询");
						holder.check_order_btn_2.setVisibility(View.VISIBLE);
						holder.check_order_btn_2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The bill number and doctor account are read when the button is
								// clicked, not when the row is bound.
								videoConsult(billdata.get(position).getBillno(), billdata.get(position).getDoctor_accid());
							}
						});
					}
					break;
				// Status 2 gets the same label and layout as status 1.
				case 2:
					holder.pay_state.setText("审核通过");
					if (type.equals("0")) {
						holder.doctor_content6.setVisibility(holder.doctor_content6.GONE);
					} else {
						holder.doctor_content6.setVisibility(holder.doctor_content6.VISIBLE);
					}
					holder.date_content1.setText(billdata.get(position).getConfirm_time());
					holder.check_order_btn_1.setVisibility(View.GONE);
					holder.check_order_btn_2.setVisibility(View.GONE);
					holder.check_order_btn_3.setVisibility(View.VISIBLE);
					holder.check_order_btn_4.setVisibility(View.GONE);
					holder.check_order_btn_3.setText("查看详情");
					holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
					holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							IntentGetOrder(position);
						}
					});
					if (type.equals("3")) {
						holder.check_order_btn_2.setText("发起咨询");
						holder.check_order_btn_2.setVisibility(View.VISIBLE);

						holder.check_order_btn_2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								videoConsult(billdata.get(position).getBillno(), billdata.get(position).getDoctor_accid());
							}
						});
					}
					break;
				// Completed: only the details button shows, and type "0" orders hide both detail
				// rows again.
				case 3:
					holder.pay_state.setText("已完成");
					if (type.equals("0")) {
						holder.doctor_content5.setVisibility(holder.doctor_content5.GONE);
						holder.doctor_content6.setVisibility(holder.doctor_content6.GONE);
					}
					holder.check_order_btn_1.setVisibility(View.GONE);
					holder.check_order_btn_2.setVisibility(View.GONE);
					holder.check_order_btn_3.setVisibility(View.VISIBLE);
					holder.check_order_btn_4.setVisibility(View.GONE);
					holder.check_order_btn_3.setText("查看详情");
					holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
					holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							IntentGetOrder(position);
						}
					});
					break;
				// Statuses 5 to 9 differ only in their label, and 7 and 8 share one label. Each
				// shows only the details button.
				case 5:
					holder.pay_state.setText("爽约");
					holder.check_order_btn_1.setVisibility(View.GONE);
					holder.check_order_btn_2.setVisibility(View.GONE);
					holder.check_order_btn_3.setVisibility(View.VISIBLE);
					holder.check_order_btn_4.setVisibility(View.GONE);
					holder.check_order_btn_3.setText("查看详情");
					holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
					holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							IntentGetOrder(position);
						}
					});

					break;
				case 6:
					holder.pay_state.setText("拒接");
					holder.check_order_btn_1.setVisibility(View.GONE);
					holder.check_order_btn_2.setVisibility(View.GONE);
					holder.check_order_btn_3.setVisibility(View.VISIBLE);
					holder.check_order_btn_4.setVisibility(View.GONE);

					holder.check_order_btn_3.setText("查看详情");

					holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
					holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							IntentGetOrder(position);
						}
					});

					break;
				case 7:
					holder.pay_state.setText("退款申请中");
					holder.check_order_btn_1.setVisibility(View.GONE);
					holder.check_order_btn_2.setVisibility(View.GONE);
					holder.check_order_btn_3.setVisibility(View.VISIBLE);
					holder.check_order_btn_4.setVisibility(View.GONE);
					holder.check_order_btn_3.setText("查看详情");
					holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
					holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							IntentGetOrder(position);
						}
					});

					break;
				case 8:
					holder.pay_state.setText("退款申请中");
					holder.check_order_btn_1.setVisibility(View.GONE);
					holder.check_order_btn_2.setVisibility(View.GONE);
					holder.check_order_btn_3.setVisibility(View.VISIBLE);
					holder.check_order_btn_4.setVisibility(View.GONE);
					holder.check_order_btn_3.setText("查看详情");
					holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
					holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							IntentGetOrder(position);
						}
					});

					break;
				case 9:
					holder.pay_state.setText("已退款");
					holder.check_order_btn_1.setVisibility(View.GONE);
					holder.check_order_btn_2.setVisibility(View.GONE);
					holder.check_order_btn_3.setVisibility(View.VISIBLE);
					holder.check_order_btn_4.setVisibility(View.GONE);
					holder.check_order_btn_3.setText("查看详情");
					holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
					holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							IntentGetOrder(position);
						}
					});
					break;

				}
			}
		}else if("0".equals(pay_success)){
			// Unpaid: cancel (button 1), history records (button 2) and pay (button 4) show, and
			// details (button 3) is hidden.
			holder.pay_state.setText("未支付");
			holder.check_order_btn_1.setVisibility(holder.check_order_btn_1.VISIBLE);
			holder.check_order_btn_2.setVisibility(View.VISIBLE);
			holder.check_order_btn_3.setVisibility(View.GONE);
			holder.check_order_btn_4.setVisibility(View.VISIBLE);
			holder.check_order_btn_1.setText("取消订单");
			holder.check_order_btn_2.setText("历史就诊资料");
			holder.check_order_btn_4.setText("去支付");
			holder.check_order_btn_4.setBackgroundResource(R.drawable.perfect_data_btn);
			holder.check_order_btn_4.setTextColor(mContext.getResources().getColor(R.color.btn));
			holder.check_order_btn_2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					

					Intent intent = new Intent(mContext, PersonalCenterPerfectDataActivity.class);
					Bundle bundle = new Bundle();
					if (billdata.size() < 1) {
						return;
					}
					bundle.putString("billno", billdata.get(position).getBillno());
					bundle.putString("product_type", billdata.get(position).getProduct_type());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			// Cancelling asks for confirmation first; only the positive button reaches the host
			// callback.
			holder.check_order_btn_1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(mContext).setTitle("取消订单").setMessage("确定取消订单吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							// The host must have called setOnItemClickListener before this dialog
							// can be confirmed.
							mOnItemClickListener.onDeleteClick(position);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					}).create().show();
				}
			});
			
		}

		// The pay handler is attached to every row, but button 4 is visible only in the unpaid
		// branch.
		holder.check_order_btn_4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// These assignments overwrite the shared row fields with the clicked row's values,
				// so later reads see this order.
				doctor_nameString = billdata.get(position).getDoctor_name();// 医生名称
				doctor_qualifications = billdata.get(position).getClinical_title();// 医生职称
				money = billdata.get(position).getPay_price();// 费用
				billno = billdata.get(position).getBillno();// 订单号

				type = billdata.get(position).getProduct_type();// 订单类型
				
				consult_typeString = billdata.get(position).getProduct_type();
				cousult_user_logo = billdata.get(position).getDoctor_pic();
				// The user id comes from the global Constant.userInfo, not from the userId passed
				// to the constructor.
				mOnItemClickListener.onPay(Constant.userInfo.getUid(), billdata.get(position).getDoctor_uid(), position, type);
				
			}
		});

		// Sets the consultation label from the product type. Types 1 to 3 show doctor_content5;
		// type 0 hides it. Any other number leaves the label as it was.
		if (type != null && !"".equals(type)) {
			switch (Integer.valueOf(type)) {
			case 0:
				holder.content_consult.setText("网络咨询");
				holder.doctor_content5.setVisibility(View.GONE);
				break;
			case 1:
				holder.content_consult.setText("电话咨询");
				holder.doctor_content5.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.content_consult.setText("面对面咨询");
				holder.doctor_content5.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.content_consult.setText("视频咨询");
				holder.doctor_content5.setVisibility(View.VISIBLE);
				break;
			}
		}
		// This runs after the payment branch, so status 4 wins. For example, pay_success "0" with
		// status "4" first shows the unpaid buttons, and then this block hides buttons 1, 2 and 4
		// and shows only details.
		if (state != null && !"".equals(state)) {
			switch (Integer.valueOf(state)) {
			case 4:
				holder.pay_state.setText("已取消");
				holder.check_order_btn_1.setVisibility(View.GONE);
				holder.check_order_btn_2.setVisibility(View.GONE);
				holder.check_order_btn_3.setVisibility(View.VISIBLE);
				holder.check_order_btn_4.setVisibility(View.GONE);
				holder.check_order_btn_3.setText("查看详情");
				holder.check_order_btn_3.setTextColor(mContext.getResources().getColor(R.color.btn));
				holder.check_order_btn_3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						IntentGetOrder(position);
					}
				});
				break;
			}

		}
		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		private TextView doctor_name, account_name;// 医生名称，账号昵称
		private TextView order_number, pay_state, content_profession, content_administrative, content_time, date_content,
				content_consult, consult_type, date_content1;
		public TextView date_price;
		private Button consult_clinical, check_order_btn_1, check_order_btn_3, check_order_btn_4;
		public Button check_order_btn_2;
		private RoundImageView doctorIcon, accountIcon;// 图标
		public RelativeLayout doctor_content5, doctor_content6;

	}

	// 条目点击接口
	public interface OnItemClickListener {
		void onItemClick(ToggleButton btn, int position, boolean isChecked, Button btn2);

		// 删除点击事件
		void onDeleteClick(int position);

		/**
		 * Called from the pay button with the current user's id, the doctor's uid, the row
		 * position and the product type.
		 */
		void onPay(String user_id, String doctor_id, int position, String order_type);

	}

	// 提供一个为接口赋值的方法
	public void setOnItemClickListener(OnItemClickListener l) {
		// Must be called before a cancel is confirmed or pay is clicked, since both use this
		// listener without a null check.
		this.mOnItemClickListener = l;
	}

	/**
	 * Opens the call screen for the given doctor account, passing the video call type value and 1
	 * to AVChatActivity.start.
	 */
	public void startAudioVideoCall(AVChatType avChatType, String doctor_accid) {
		AVChatActivity.start(mContext, doctor_accid, AVChatType.VIDEO.getValue(), 1);
	}
	/**视频专家时间差*/
	private void videoConsult(String billNo,final String doctor_accid) {
		// Gets the shared HTTP helper the first time a video consultation is requested.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(mContext);
		}

		// The bill number is stored globally before the request, so it holds this bill whether or
		// not the request succeeds.
		Constant.billnonumber = billNo;

		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(mContext);
		}

		// The server takes only the bill number and decides from it whether the consultation may
		// start now.
		AbRequestParams params = new AbRequestParams();
		params.put("billno", billNo);
		Log.e("ld", "billNo" + billNo);

		// 查询视频时间
		mAbhttpUtil.post("https://mobileapi.clinic-app.example/mobile5/mybill/check_video_time", params, new AbStringHttpResponseListener() {
			// Parses the reply and branches on its "status" string. "1" starts the call if the
			// network is up, "0" shows the time left, and each negative code shows its own dialog.
			// Any other code does nothing.
			@Override
			public void onSuccess(int status, String content) {
				super.onSuccess(status, content);
				Log.e("ld", "视频咨询请求到的字符串" + content);
				JSONObject jo;
				try {
					// A body that is not JSON, or that has no "status" or "timediff" field, throws
					// JSONException, which is caught below.
					jo = new JSONObject(content);
					String status1 = jo.getString("status");
					if (status1.equals("-1")) {
						new Builder(mContext).setTitle("").setMessage("订单号为空").setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();// 此行代码是为了消除提示对话框
							}
						}).create().show();
					} else if (status1.equals("0")) {

						// timediff holds the time left before the booked slot, split into day,
						// hour, min and sec integers.
						JSONObject jo1 = jo.getJSONObject("timediff");
						int day = jo1.getInt("day");
						int hour = jo1.getInt("hour");
						int min = jo1.getInt("min");
						int sec = jo1.getInt("sec");
						// Only non-zero parts are added. For example, day 0, hour 1, min 5, sec 0
						// gives "1时5分", and all zeros give an empty string.
						String msg = "";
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

						new Builder(mContext).setTitle("剩余时间").setMessage("距离约定时间还有:" + msg + ",请您稍后再刷新本页发起咨询")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int arg1) {
										dialog.dismiss();// 此行代码是为了消除提示对话框
									}
								}).create().show();

					} else if (status1.equals("1")) {
						// The call starts only when a network is available; otherwise a short
						// toast reports it.
						if (NetworkUtil.isNetAvailable(mContext)) {
							startAudioVideoCall(avChatType,doctor_accid);
						} else {
							Toast.makeText(mContext, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
						}

					} else if (status1.equals("-2")) {
						new Builder(mContext).setTitle("").setMessage("超时十分钟").setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();// 此行代码是为了消除提示对话框
							}
						}).create().show();
					} else if (status1.equals("-3")) {
						new Builder(mContext).setTitle("").setMessage("未确定预约时间").setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();// 此行代码是为了消除提示对话框
							}
						}).create().show();
					} else if (status1.equals("-4")) {
						new Builder(mContext).setTitle("").setMessage("约定时间已经结束").setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();// 此行代码是为了消除提示对话框
							}
						}).create().show();
					}
				} catch (JSONException e) {
					// A parse failure is only printed, so the user sees no dialog.
					e.printStackTrace();
				}

			}

			// onStart and onFinish only call through to the base listener.
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			// A failed request is only logged; the user gets no message.
			@Override
			public void onFailure(int status, String content, Throwable error) {
				Log.e("ld", "fail");
			}
		});

	}

	/**
	 * Opens the order detail screen for the row at position, filling the Bundle from that Bill at
	 * call time.
	 */
	public void IntentGetOrder(int position) {
		Intent intent = new Intent(mContext, PersonalCenterOrderDetailActivity.class);
		Bundle bundle = new Bundle();
		// An empty list leaves the method before startActivity, so nothing opens.
		if (billdata.size() < 1) {
			return;
		}
		// "from" marks the order list as the source of this screen.
		bundle.putString("from", "MyOrderActivity");
		bundle.putString("billno", billdata.get(position).getBillno());
		bundle.putString("type", billdata.get(position).getProduct_type());
		bundle.putString("date", billdata.get(position).getAdd_date());
		bundle.putString("icon", billdata.get(position).getPatient_pic());
		bundle.putString("consult_clinical", billdata.get(position).getClinical_title());

		// type1 is set directly on the intent; putExtras then adds the Bundle's keys alongside it.
		intent.putExtra("type1", "1");
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

}
