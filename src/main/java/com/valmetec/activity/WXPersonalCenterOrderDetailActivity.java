/*
 * Shows the detail page for one consultation order. It takes the bill number and consultation type
 * left by the payment flow, posts them to the order view endpoint, and fills the doctor, schedule,
 * price, patient and order-number views from the reply's "data" object. The numeric type sets the
 * consultation label in onCreate and also picks which pair of time fields the response handler
 * formats, so type1 must be parsed before that handler runs. The reply's "trace" array becomes
 * OrderList, which the inner OrderStatusAdapter reads directly to draw a status timeline whose
 * last entry is highlighted as the current step. Leaving the page, by the back key or the
 * title-bar arrow, also goes through closePayPage, which tidies up the payment screens only when
 * the page was opened from the payment-success screen.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.OrderBean;
import com.valmetec.model.PatientData;
import com.valmetec.util.AppManager;
import com.valmetec.view.HomeListView;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心我的订单内容界面
 */
public class WXPersonalCenterOrderDetailActivity extends BaseActivity {
	private TitleBarView titleBar;
	private RoundImageView doctor_icon;
	private TextView doctor_name;
	private Button consult_clinical;
	private TextView content_profession;
	private TextView content_administrative;
	private TextView content_consult;
	private TextView date_content22;
	private TextView date_price;
	private TextView counseling_patient2;
	private TextView order_number2;
	private String pmid;
	private String type2;
	private String userid;
	private String cookie;
	private RelativeLayout rl_expert_advice;
	private RelativeLayout rl_perfect_info;
	private AbImageDownloader mAbImageDownloader;
	private File fileName;
	private PatientData data = new PatientData();
	private int mCount = 0;
	private OrderStatusAdapter adapter;
	/**
	 * Status trace parsed from the reply; it is assigned before OrderStatusAdapter is created, and
	 * the adapter reads it on every getCount and getView call.
	 */
	private ArrayList<OrderBean> OrderList;
	private HomeListView lv_order_status;
	private ScrollView scrollview;
	private LoadingDataView loadingView;
	public String clinical_title;
	private String add_date;
	/**
	 * Text of the doctor_answer field; it stays null until a reply is handled and is what the
	 * expert-advice row passes on.
	 */
	private String advice_content;
	private Handler mHandler;
	/**
	 * Consultation type as a string, sent to the server and forwarded as product_type; type1 holds
	 * the same value parsed to int.
	 */
	public String type;
	/**
	 * Bill number being shown; it is sent in the request and forwarded to the profile-completion
	 * screen.
	 */
	public String billno;
	private int type1;
	List<String> list1;
	/**
	 * Value of the "from" extra; onCreate overwrites this default, and closePayPage compares it
	 * with "PaySuccessActivity".
	 */
	String from="1";
	private OrderBean orderBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListener();
		findViewById();
		from=getIntent().getStringExtra("from");
		mAbImageDownloader = new AbImageDownloader(getApplication());
		
		// The bill number comes from the global payment-success holder, falling back to the one
		// kept by ConfirmInfomationActivityaa when the first is null.
		billno = Constant.successPayBillo;
		if(billno==null){
			billno = ConfirmInfomationActivityaa.successPayBillo;
		}
		type=Constant.successTypeString;
		
		// Starts the request; its callbacks fill the views bound in findViewById.
		getOrderDetail(billno, type);
		// 获取图片样式，默认50 * 50
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);
		// type must be a decimal integer string; 0 to 3 each pick a label and row visibility, and
		// any other value leaves the label and rows untouched.
		type1 = Integer.parseInt(type);
		switch (type1) {
		// Online consultation has no appointment slot, so the date text is hidden but keeps its
		// layout space; among the listed types, only this one shows the expert-advice row.
		case 0:
			// 网络咨询
			content_consult.setText("网络咨询");
			date_content22.setVisibility(View.INVISIBLE);
			rl_expert_advice.setVisibility(View.VISIBLE);
			rl_expert_advice.setVisibility(View.VISIBLE);
			break;
		case 1:
			// 电话咨询
			content_consult.setText("电话咨询");
			rl_expert_advice.setVisibility(View.GONE);
			break;
		case 2:
			// 面对面咨询
			content_consult.setText("面对面咨询");
			rl_expert_advice.setVisibility(View.GONE);
			break;
		case 3:
			// 视频咨询
			content_consult.setText("视频咨询");
			rl_expert_advice.setVisibility(View.GONE);
			break;
		}
		List<String> list1 = new ArrayList<String>();
	}

	@Override
	protected void findViewById() {
		loadingView = (LoadingDataView) findViewById(R.id.order_loading_view);
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		doctor_icon = (RoundImageView) findViewById(R.id.doctor_icon);
		consult_clinical = (Button) findViewById(R.id.consult_clinical);
		content_profession = (TextView) findViewById(R.id.content_profession);
		content_administrative = (TextView) findViewById(R.id.content_administrative);
		content_consult = (TextView) findViewById(R.id.content_consult);
		date_content22 = (TextView) findViewById(R.id.date_content22);
		rl_perfect_info = (RelativeLayout) findViewById(R.id.rl_perfect_info);
		rl_expert_advice = (RelativeLayout) findViewById(R.id.rl_expert_advice);
		date_price = (TextView) findViewById(R.id.date_price);
		counseling_patient2 = (TextView) findViewById(R.id.counseling_patient2);
		order_number2 = (TextView) findViewById(R.id.order_number2);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle("订单详情");
		titleBar.setLeftImg(R.drawable.button_back);
		// The back arrow closes this page and then, when it was opened after payment, sends the
		// user to the order list.
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WXPersonalCenterOrderDetailActivity.this.finish();
				closePayPage();
			}
		});
		lv_order_status = (HomeListView) findViewById(R.id.lv_order_status);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_personal_center_check_consult);
	}

	@Override
	protected void setListener() {
		rl_expert_advice.setOnClickListener(listener);
		rl_perfect_info.setOnClickListener(listener);
	}

	// 监听 预约咨询
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_perfect_info:
				Intent intent = new Intent(getApplicationContext(),
						PersonalCenterPerfectDataActivity.class);
				Bundle bundle = new Bundle();
				// The profile screen receives the bill number, plus the consultation type under
				// the key product_type.
				bundle.putString("billno", billno);
				bundle.putString("product_type", type);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			// 专家建议
			case R.id.rl_expert_advice:
				Intent intent1 = new Intent(getApplicationContext(),
						DoctorAdviceContent.class);
				// advice_content is null if the row is tapped before the order reply has been
				// handled.
				intent1.putExtra("advicecontent", advice_content);
				startActivity(intent1);
				break;
			}
		}
	};

	/**
	 * Returns a new empty list on every call.
	 */
	public List<String> getArrayList() {
		return new ArrayList<String>();
	}

	/**
	 * Joins the elements' string forms with commas and no trailing separator, e.g. [a, b, c] gives
	 * "a,b,c"; a null or empty list gives an empty string.
	 */
	public static String listToString(List list) {
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i < list.size() - 1) {
					sb.append(list.get(i) + ",");
				} else {
					sb.append(list.get(i));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 获取具体订单信息
	 * 
	 * @param billno
	 */
	public void getOrderDetail(String billno, String type) {
		// Creates the HTTP helper on first use and reuses it afterwards.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("billno", billno);
		params.put("type", type);
		mAbhttpUtil
				.post("http://mobileapi.example/mobile5/conorder/view_order",
						params, new AbStringHttpResponseListener() {

							@Override
							public void onStart() {
								// While the request runs, the page content is hidden behind the
								// loading view; onFinish swaps them back.
								scrollview.setVisibility(View.GONE);
								loadingView.setVisibility(View.VISIBLE);
								super.onStart();
							}

							@Override
							public void onFinish() {
								scrollview.setVisibility(View.VISIBLE);
								loadingView.setVisibility(View.GONE);
								super.onFinish();
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								// A null or empty body is ignored, leaving the views as they were.
								if (content == null || content.length() == 0) {

								} else {
									try {
										// Only state "201" fills the page; "-201" shows an error
										// toast, and any other state does nothing.
										JSONObject object = new JSONObject(
												content);
										// 获取预约返回状态
										if ("-201".equals(object
												.getString("state"))) {
											showToast("-201数据错误");
										} else if ("201".equals(object
												.getString("state"))) {
											// Every getString below throws JSONException when its
											// key is missing, which skips the remaining fields and
											// ends in the parse-error toast.
											if (object.getJSONObject("data") != null) {
												JSONObject j1 = object
														.getJSONObject("data");
												// 医生头像
												String pic = j1
														.getString("pic");
												doctor_icon.setImageUrl(pic,
														mAbImageDownloader);
												// 医生名字
												String doctor_name1 = j1
														.getString("doctor_name");
												// org.json returns a JSON null as the text "null",
												// so each field is compared with that string and
												// shown blank instead.
												if (doctor_name1.equals("null")) {
													doctor_name.setText("");
												} else {
													doctor_name
															.setText(doctor_name1);
												}
												// 头衔
												String clinical_title = j1
														.getString("clinical_title");
												if (clinical_title
														.equals("null")) {
													consult_clinical
															.setText("");
												} else {
													consult_clinical
															.setText(clinical_title);
												}
												// 医院
												String hospital = j1
														.getString("hospital_title");
												if (hospital.equals("null")) {
													content_profession
															.setText("");
												} else {
													content_profession
															.setText(hospital);
												}
												// 科室
												String content_administrative1 = j1
														.getString("departments_name");
												if (content_administrative1
														.equals("null")) {
													content_administrative
															.setText("");
												} else {
													content_administrative
															.setText(content_administrative1);
												}
												// 时间
												if (type1 == 1) {
													// 电话时间
													String user_tel_time_ok = j1
															.getString("tel_time");
													// Types 1, 2 and 3 read the phone, referral and
													// video start/end pairs; type 0 sets no time, since
													// its date view is hidden.
													String tel_time_end = j1
															.getString("tel_time_end");
													// 截图
													if (!(user_tel_time_ok
															.equals("null"))
															&& (user_tel_time_ok != null)) {
														if (!(tel_time_end
																.equals("null"))
																&& (tel_time_end != null)) {
															// Both times are trimmed to minutes. A start of "D
															// 09:30:00" becomes "D 09:30", and an end of "D
															// 10:00:00" keeps only the part after its first
															// space and then loses the seconds, giving "D
															// 09:30-10:00". With no end the full start text is
															// shown, and with no start the slot reads 待定.
															int j = user_tel_time_ok
																	.lastIndexOf(":");
															user_tel_time_ok = user_tel_time_ok
																	.substring(
																			0,
																			j);
															tel_time_end = tel_time_end
																	.substring(tel_time_end
																			.indexOf(" ") + 1);
															int i = tel_time_end
																	.lastIndexOf(":");
															tel_time_end = tel_time_end
																	.substring(
																			0,
																			i);
															date_content22
																	.setText(user_tel_time_ok
																			+ "-"
																			+ tel_time_end);
														} else {
															date_content22
																	.setText(user_tel_time_ok);
														}
													} else {
														date_content22
																.setText("待定");
													}
												} else if (type1 == 2) {
													String referral_date_user_ok = j1
															.getString("referral_date");
													String referral_date_end = j1
															.getString("referral_date_end");
													if (!(referral_date_user_ok
															.equals("null"))
															&& (referral_date_user_ok != null)) {
														if (!(referral_date_end
																.equals("null"))
																&& (referral_date_end != null)) {
															// Same trimming as for the phone times, applied to
															// the referral start and end.
															int j = referral_date_user_ok
																	.lastIndexOf(":");
															referral_date_user_ok = referral_date_user_ok
																	.substring(
																			0,
																			j);
															referral_date_end = referral_date_end
																	.substring(referral_date_end
																			.indexOf(" ") + 1);
															int i = referral_date_end
																	.lastIndexOf(":");
															referral_date_end = referral_date_end
																	.substring(
																			0,
																			i);
															date_content22
																	.setText(referral_date_user_ok
																			+ "-"
																			+ referral_date_end);
														} else {
															date_content22
																	.setText(referral_date_user_ok);
														}
													} else {
														date_content22
																.setText("待定");
													}
												} else if (type1 == 3) {
													// 视频时间
													String video_time = j1
															.getString("video_time");
													String video_time_end = j1
															.getString("video_time_end");
													if (!(video_time
															.equals("null"))
															&& (video_time != null)) {
														if (!(video_time_end
																.equals("null"))
																&& (video_time_end != null)) {
															// Same trimming again, applied to the video start
															// and end.
															int j = video_time
																	.lastIndexOf(":");
															video_time = video_time
																	.substring(
																			0,
																			j);
															video_time_end = video_time_end
																	.substring(video_time_end
																			.indexOf(" ") + 1);
															int i = video_time_end
																	.lastIndexOf(":");
															video_time_end = video_time_end
																	.substring(
																			0,
																			i);
															date_content22
																	.setText(video_time
																			+ "-"
																			+ video_time_end);
														} else {
															date_content22
																	.setText(video_time);
														}
													} else {
														date_content22
																.setText("待定");
													}
												}
												// 费用
												String pay_price = j1
														.getString("pay_price");
												// The price is prefixed with the yuan sign; a null
												// price leaves the view blank.
												if (pay_price.equals("null")) {
													date_price.setText("");
												} else {
													date_price.setText("￥"
															+ pay_price);
												}
												// 咨询人
												String patient_name = j1
														.getString("patient_name");
												String phone = j1
														.getString("phone");
												// The patient line is blank without a name, shows
												// the name alone without a phone, and otherwise
												// shows name and phone separated by two spaces.
												if (patient_name.equals("null")) {
													counseling_patient2
															.setText("");
												} else if (phone
														.equals("null")) {
													counseling_patient2
															.setText(patient_name);
												} else {
													counseling_patient2
															.setText(patient_name
																	+ "  "
																	+ phone);
												}
												String referral_date = j1
														.getString("c1");
												if (referral_date.equals("null")) {
												} else {
												}
												String c2 = j1.getString("c2");
												if (c2.equals("null")) {

												} else {

												}
												String departments_name = j1
														.getString("c3");
												if (departments_name
														.equals("null")) {

												} else {

												}
												String c13 = j1
														.getString("c13");
												if (c13.equals("null")) {
												} else {
												}
												// 订单号
												String billno = j1
														.getString("billno");
												// This local shadows the field, so the displayed
												// order number comes from the reply while the field
												// passed to other screens keeps its earlier value.
												if (billno.equals("null")) {
													order_number2.setText("");
												} else {
													order_number2
															.setText(billno);
												}
												// 订单状态，下单时间
												add_date = j1
														.getString("add_date");
												if (add_date.equals("null")) {
												} else {

												}
												String pay_date = j1
														.getString("pay_date");
												if (pay_date.equals("null")) {
												} else {

												}
												// 专家建议
												advice_content = j1
														.getString("doctor_answer");
												// Kept in the field so that the expert-advice click
												// can pass it to the next screen.
												if (advice_content
														.equals("null")) {

												} else {

												}
												// getJSONArray requires trace to be an array and
												// throws otherwise; its raw text is then parsed by
												// Gson into a list of OrderBean.
												if (j1.getJSONArray("trace") != null) {
													String json = j1
															.getString("trace");
													OrderList = new ArrayList<OrderBean>();

													Gson gson = new Gson();
													Type listType = new TypeToken<ArrayList<OrderBean>>() {
													}.getType();

													OrderList = gson.fromJson(
															json, listType);
													 // An adapter is attached only when the trace has
													 // entries; with none, the list keeps whatever
													 // adapter it had. No dividers are drawn between
													 // rows.
													 if(OrderList.size()!=0){
										 adapter = new OrderStatusAdapter();
									     lv_order_status.setAdapter(adapter);
										 lv_order_status.setDividerHeight(0);
										 lv_order_status.setFocusable(false);
										}
												}

											}
										}
									} catch (JSONException e) {
										// Any parse failure, including a missing key, ends here
										// with a toast; fields set before the failure stay filled.
										e.printStackTrace();
										showToast("数据解析错误");
									}
								}
							}
						});
	}



	/**
	 * 返回键执行事件
	 */
	@Override
	public void onBackPressed() {
		// Besides the normal back handling, the activity is removed through AppManager, and the
		// payment screens may then be closed.
		super.onBackPressed();
		AppManager.getAppManager().finishActivity(activity);
		closePayPage();
	}
	
	public void closePayPage(){
		// Acts only when the page was opened from the payment-success screen: it finishes the
		// phone-consult and expert-home screens and opens the order list with listType "2".
		if(from!=null && (from.equals("PaySuccessActivity"))){
			AppManager.getAppManager().finishActivity(PhoneConsultActivity.class);
			AppManager.getAppManager().finishActivity(ExpertHomeOnlySpecActivity.class);
			Intent intent = new Intent(this,MyOrderActivity.class);
			intent.putExtra("listType", "2");
			startActivity(intent);
		}
	}

	// 设置订单状态
	public class OrderStatusAdapter extends BaseAdapter {

		/**
		 * The row count follows OrderList; getItem and getItemId return fixed values, so rows are
		 * drawn only from getView.
		 */
		@Override
		public int getCount() {
			return OrderList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row
			// starts from the layout's defaults.
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(WXPersonalCenterOrderDetailActivity.this,
					R.layout.item_order_status, null);

			holder.order1_status = (TextView) convertView
					.findViewById(R.id.order1_status);
			holder.order1_time = (TextView) convertView
					.findViewById(R.id.order1_time);
			holder.view_top = (View) convertView.findViewById(R.id.view_top);
			holder.view_bottom = (View) convertView
					.findViewById(R.id.view_bottom);
			holder.icon_past_time1 = (ImageView) convertView
					.findViewById(R.id.icon_past_time1);
			holder.order1_status.setText(OrderList.get(position).getAction());
			holder.order1_time.setText(OrderList.get(position).getAdd_date());
			
			// The first row hides its upper connector and the last hides its lower one, so the
			// line runs only between entries. With three entries, row 0 lacks the top line, row 2
			// lacks the bottom line, and row 2 is drawn in the highlight colour with the
			// current-step icon.
			if (position == 0) {
				holder.view_top.setVisibility(View.INVISIBLE);
			}
			if (position == (OrderList.size() - 1)) {
				holder.view_bottom.setVisibility(View.INVISIBLE);
				holder.order1_status
						.setTextColor(Color.parseColor("#00a48f"));
				holder.order1_time.setTextColor(Color.parseColor("#00a48f"));
				holder.icon_past_time1
						.setImageResource(R.drawable.icon_news_now);
			} else {
				holder.view_bottom.setVisibility(View.VISIBLE);
				holder.icon_past_time1
						.setImageResource(R.drawable.icon_past_time);
			}
			return convertView;
		}

		/**
		 * Holds one row's views; a fresh one is made for each row rather than stored as the view's
		 * tag.
		 */
		class ViewHolder {
			private TextView order1_status;
			private TextView order1_time;
			private ImageView icon_past_time1;
			private View view_top;
			private View view_bottom;
		}
	}

}
