/*
 * Books a consultation with one doctor in one of four modes (phone, network, face-to-face, video),
 * chosen by the "consultType" extra. onCreate reads the extras, then requests the doctor's details
 * and pricing and the user's coupon count. The doctor response fills the views and the static
 * fields price, percent and the balance label. The public static setters setPrice,
 * setNoTicketPrice and setPatient write into static views and fields, so they work without an
 * instance and share state with Constant. The balance toggle images and those setters recompute
 * the amount shown in pay_money_last. On submit, validated input goes either straight to
 * ConfirmInfomationActivity or through a server check that can lead to ConfirmInfomationActivity
 * or PaySuccessActivity.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.DoctorInfoBean;
import com.valmetec.model.DortorData;
import com.valmetec.util.AppManager;
import com.valmetec.util.Utils;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.ConsultTimePickerView;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话 网络 面对面 视频咨询
 */
public class PhoneConsultActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleBarView phone_consult_titlebar;
	/**
	 * Doctor picture URL from the doctor response; it is forwarded to the next screen as "url".
	 */
	private String url;
	private RoundImageView phone_doctor_icon;

	private TextView doctor_name;
	private TextView doctor_work_name;
	private TextView doctor_hospital;
	private TextView doctor_department;
	private Button phone_consult_submit;
	/**
	 * Expected to be "PHONE", "NET", "FACETOFACE" or "VIDEO"; with any other value no title is set
	 * and the doctor request is never sent.
	 */
	private String consult_typeString;
	private String doctor_nameString;
	private String qualifications;
	private String hospital, depart;
	/**
	 * Pid comes from the chooser result in onActivityResult; uid is copied from Constant.userInfo
	 * in onCreate and forwarded in otherInfomation.
	 */
	private String Pid, uid;
	private String doctor_id;
	/**
	 * Session cookie from Constant.userInfo, passed on to the next screen.
	 */
	private String cookie;
	private String cousult_user_logo;
	/**
	 * Read and trimmed from the phone box only when submit is pressed.
	 */
	private String phone_number;
	private String content_text;
	private ClearEditText phone_edit_text;
	private String consult_user_name;
	private String consult_user_textview;
	/**
	 * Request result ids; onActivityResult only acts on CONSULT_USER.
	 */
	public static final int SIGN_SYMPTOMS = 0;
	public static final int CONSULT_PROBLEM = 1;
	public static final int HOPE_HELP = 2;
	public static final int CONSULT_USER = 3;
	public static final int USER_RECORD = 4;
	/**
	 * Request code used when opening PhoneChoiceUserActivity; onActivityResult ignores results
	 * with any other code.
	 */
	public static final int REQUESTCODE = 200;
	/**
	 * Static so setPatient can update it without an instance; it points at the view of the most
	 * recently created activity.
	 */
	private static TextView phone_user_name;
	/** 从ticketactivity传来的ticketid */
	private static String ticket_id_form_ticketActivity = null;
	/** 从phonechoiceuseractivity传来的patientid */
	private static String patient_id_form_phoneChoiceUserActivity = null;
	private Intent intent;
	private int id;
	/**
	 * Guards against a double submit; onStart resets it, and so do the failure branches of
	 * RequestContent.
	 */
	private Boolean isSubmit;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to that activity.
	 */
	public static PhoneConsultActivity instance = null;
	/**
	 * Becomes true when the doctor's price is "0"; while true, onKeyDown swallows the back key.
	 */
	public static Boolean ischeck = false;
	/** 折扣 */
	public static double percent = 0.0;
	/** 优惠券 */
	static double youhuiquan = 0.0;
	/** 原先价格 */
	private static String price;
	/** 原始价格 */
	static double yuanshijiage;
	/**
	 * Time picker bound to mStartTime; the date it shows is sent on submit for every type except
	 * NET.
	 */
	private ConsultTimePickerView start_time;
	/** 点击咨询时间跳出的对话框展示的时间 */
	private TextView mStartTime;
	private RelativeLayout relative_doctor_start_time;
	/** 选完优惠券之后最后的价格 */
	static double last;
	/** 原价 */
	private TextView pay_money_how_much;
	/** 可用优惠券数 */
	private TextView how_many_tickets;
	/** 最后需要支付的价格 */
	private static TextView pay_money_last;
	/** 当点击优惠券，没有选择后出现的text */
	private static TextView ticket_no_use;
	private RelativeLayout relative_consult_user;
	private RelativeLayout tickets;
	private TextView text_rule_1, text_rule_2, text_rule_3, text_rule_4,
			text_rule_5, text_rule_6;
	private static TextView vip_num;
	private ImageView vip_pay_image_open;
	private ImageView vip_pay_image_close;
	private TextView vip_low;
	private TextView vip_up;
	/**
	 * Balance parsed from vip_low_money_2 once the doctor data arrives; subtracted only when the
	 * balance toggle is on.
	 */
	private double yuer10;
	/**
	 * Shows the balance as a number string. Its text is parsed in several places, and the text
	 * "0.0" stops the balance from being switched on.
	 */
	private static TextView vip_low_money_2;

	private List<DortorData> mList;
	/**
	 * Filled by splitting the doctor's note_info on ';'; showConsult shows at most the first six
	 * entries.
	 */
	private List<String> consult_list;
	/**
	 * "1" when the patient identity has length 18 or 15 (or when setPatient runs), "0" otherwise;
	 * submit refuses "0".
	 */
	private static String patient_id_card;
	private String consult;

	/**
	 * Cleared when the server answers the balance check with state "-1".
	 */
	private Boolean click_able = true;

	/**
	 * While ischeck is set, back is consumed, so the "not supported" dialog's button is the way
	 * out. Otherwise back switches the balance flag off before leaving.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && ischeck) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			Constant.is_vip_pay1 = false;
			Log.e("consult_dev", "走了back键关闭使用余额按钮1111");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Brings the toggle images in line with Constant.is_vip_pay1, which may have changed while the
	 * screen was stopped; the visible close image means the balance is off. It also re-enables
	 * submit after returning from the next screen.
	 */
	protected void onStart() {
		if (Constant.is_vip_pay1 == false) {
			Log.e("consult_dev", "走了关闭使用余额按钮");
			vip_pay_image_close.setVisibility(View.VISIBLE);
			vip_pay_image_open.setVisibility(View.INVISIBLE);

		} else {
			Log.e("consult_dev", "走了打开使用余额按钮");
			vip_pay_image_close.setVisibility(View.INVISIBLE);
			vip_pay_image_open.setVisibility(View.VISIBLE);
		}
		isSubmit = false;

		super.onStart();
	}


	protected void onPause() {
		super.onPause();
			// Each branch writes back the value it just tested, so the flag keeps its value across
			// a pause; only the log message differs.
			if (Constant.is_vip_pay1==false) {
				Log.e("consult_dev", "走了余额按钮关闭时onPause方法");
				Constant.is_vip_pay1 = false;

			} else {
				Log.e("consult_dev", "走了余额按钮打开时onPause方法");
				Constant.is_vip_pay1 = true;
			}

	}

	@Override
	protected void findViewById() {
		phone_consult_titlebar = (TitleBarView) this
				.findViewById(R.id.phone_consult_titlebar);
		phone_doctor_icon = (RoundImageView) this
				.findViewById(R.id.phone_doctor_icon);
		doctor_name = (TextView) this.findViewById(R.id.doctor_name);
		doctor_work_name = (TextView) this.findViewById(R.id.doctor_work_name);
		doctor_hospital = (TextView) this.findViewById(R.id.doctor_hospital);
		doctor_department = (TextView) this
				.findViewById(R.id.doctor_department);

		relative_doctor_start_time = (RelativeLayout) findViewById(R.id.relative_doctor_start_time);
		mStartTime = (TextView) findViewById(R.id.start_time);

		pay_money_how_much = (TextView) findViewById(R.id.pay_money_how_much);

		relative_consult_user = (RelativeLayout) findViewById(R.id.relative_consult_user);
		phone_user_name = (TextView) findViewById(R.id.phone_user_name);
		phone_edit_text = (ClearEditText) this
				.findViewById(R.id.phone_edit_text);
		// A numeric keyboard for the contact number, which is prefilled with the account's mobile
		// number when there is one.
		phone_edit_text.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (Constant.userInfo.getMobile() != null)
			phone_edit_text.setText(Constant.userInfo.getMobile());
		tickets = (RelativeLayout) findViewById(R.id.tickets);
		how_many_tickets = (TextView) findViewById(R.id.how_many_tickets);
		pay_money_last = (TextView) findViewById(R.id.pay_money_last_1);
		phone_consult_submit = (Button) findViewById(R.id.phone_consult_submit);
		ticket_no_use = (TextView) findViewById(R.id.ticket_no_use);
		vip_up = (TextView) findViewById(R.id.vip_up);
		vip_low = (TextView) findViewById(R.id.vip_low);
		vip_num = (TextView) findViewById(R.id.vip_num);
		text_rule_1 = (TextView) findViewById(R.id.text_rule_1);
		text_rule_2 = (TextView) findViewById(R.id.text_rule_2);
		text_rule_3 = (TextView) findViewById(R.id.text_rule_3);
		text_rule_4 = (TextView) findViewById(R.id.text_rule_4);
		text_rule_5 = (TextView) findViewById(R.id.text_rule_5);
		text_rule_6 = (TextView) findViewById(R.id.text_rule_6);
		vip_low_money_2 = (TextView) findViewById(R.id.vip_low_money_2);
		vip_pay_image_open = (ImageView) findViewById(R.id.vip_pay_image_open);
		vip_pay_image_close = (ImageView) findViewById(R.id.vip_pay_image_close);
	}

	@Override
	protected void onDestroy() {
		// The check keeps a newer instance from being cleared when an older one is destroyed after
		// it.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.phone_consult_information);

	}

	@Override
	protected void setListener() {
		phone_consult_titlebar.setLeftImg(R.drawable.button_back);
		phone_consult_titlebar
				.setLeftImgListener(new android.view.View.OnClickListener() {

					@Override
					@SuppressLint("NewApi")
					public void onClick(View v) {
						// Leaving through the title bar turns the balance flag off, as the back
						// key does.
						Constant.is_vip_pay1 = false;
						AppManager.getAppManager().finishActivity(
								PhoneConsultActivity.this);
					}
				});
		// The pattern gives two decimals and at least one integer digit, so 0 formats as "0.00"
		// and 63.5 as "63.50".
		final DecimalFormat df = new DecimalFormat("######0.00");

		// Tapping the visible "open" image turns the balance off and shows the coupon-and-discount
		// price without it.
		vip_pay_image_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// price stays null until the doctor response arrives, so taps before that do
				// nothing.
				if (price == null) {
					return;
				}

				vip_pay_image_close.setVisibility(View.VISIBLE);
				vip_pay_image_open.setVisibility(View.INVISIBLE);

				Constant.is_vip_pay1 = false;

				DecimalFormat df = new DecimalFormat("######0.00");
				double s1 = Double.parseDouble(price);
				double s2 = percent;
				// The coupon comes off before the discount: price 100, Constant.ticket 20, percent
				// 0.8 gives (100 - 20) * 0.8 = 64, shown as "64.00".
				double s3 = (s1 - Constant.ticket) * s2;

				if (s3 < 0) {
					pay_money_last
							.setText(String.valueOf(df.format(0)));
				} else {
					// Flooring to cents truncates rather than rounds, so 63.999 shows as "63.99".
					double c = Math.floor(s3*100)/100;
					pay_money_last
							.setText(String.valueOf(df.format(c)));
				}

			}
		});
		// Tapping the visible "close" image turns the balance on, but only once the price is
		// loaded and the balance label isn't "0.0".
		vip_pay_image_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (price != null && !vip_low_money_2.getText().toString().equals("0.0")) {
					vip_pay_image_close.setVisibility(View.INVISIBLE);
					vip_pay_image_open.setVisibility(View.VISIBLE);

					Constant.is_vip_pay1 = true;

					double s1 = Double.parseDouble(price);
					double s2 = percent;

					// With price 100, coupon 20, percent 0.8 and balance 30 this gives 34
					// ("34.00"); a balance of 70 gives -6, which is shown as "0.00".
					double s3 = (s1 - Constant.ticket) * s2 - yuer10;

					if (s3 < 0) {
						pay_money_last.setText(String.valueOf(df
								.format(0)));
					} else {
						double c = Math.floor(s3*100)/100;
						pay_money_last
								.setText(String.valueOf(df.format(c)));
					}

				}

			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static state outlives any one activity, so price, the coupon amount and the coupon
		// id are reset for each new screen.
		consult_list = new ArrayList<String>();
		instance = this;
		ischeck = false;
		price = null;
		Constant.ticket = 0;
		ticket_id_form_ticketActivity = null;
		mList = new ArrayList<DortorData>();

		consult_typeString = getIntent().getStringExtra("consultType");
		uid = Constant.userInfo.getUid();
		doctor_id = getIntent().getStringExtra("doctor_id");
		cookie = Constant.userInfo.getCookie();

		// Needs the views already bound by findViewById.
		initSetListener();

		// The picker starts at the current time; "未选择" is the placeholder text that the submit
		// checks compare against.
		start_time = new ConsultTimePickerView(this, mStartTime);
		Time t = new Time();
		t.setToNow();
		start_time.init(this, mStartTime, t);
		mStartTime.setText("未选择");
		start_time.setOnChoiseListener(new ConsultTimePickerView.OnChoiseTimeListener() {
			@Override
			public void onChoise(String old, String val, Time t) {
				Time newTime = new Time(t);
				newTime.hour += 3;
				newTime.normalize(true);
			}
		});
		// NET hides the time row, which is also why submit skips the time check for NET.
		if ("PHONE".equals(consult_typeString)) {
			phone_consult_titlebar.setTitle(getString(R.string.consult_phone));
			getDoctor_info();
		} else if ("NET".equals(consult_typeString)) {
			relative_doctor_start_time.setVisibility(View.GONE);
			phone_consult_titlebar
					.setTitle(getString(R.string.consult_network));
			getDoctor_info();
		} else if ("FACETOFACE".equals(consult_typeString)) {
			phone_consult_titlebar.setTitle(getString(R.string.consult_face));
			getDoctor_info();
		} else if ("VIDEO".equals(consult_typeString)) {
			phone_consult_titlebar.setTitle("视频咨询");
			getDoctor_info();
		}

		// The coupon count is requested for every consultation type, independently of the doctor
		// request.
		showTickets();
	}

	/**
	 * 输入规则
	 */
	public void showConsult() {
		// Shows one row per rule, up to six; rows beyond the count are hidden. For example, "a;b"
		// fills rows 1 and 2 and hides rows 3 to 6.
		int numbers = consult_list.size();
		if (numbers >= 1) {
			text_rule_1.setText(consult_list.get(0));
		} else {
			text_rule_1.setVisibility(View.GONE);
		}
		if (numbers >= 2) {
			text_rule_2.setText(consult_list.get(1));
		} else {
			text_rule_2.setVisibility(View.GONE);
		}
		if (numbers >= 3) {
			text_rule_3.setText(consult_list.get(2));
		} else {
			text_rule_3.setVisibility(View.GONE);
		}
		if (numbers >= 4) {
			text_rule_4.setText(consult_list.get(3));
		} else {
			text_rule_4.setVisibility(View.GONE);
		}
		if (numbers >= 5) {
			text_rule_5.setText(consult_list.get(4));
		} else {
			text_rule_5.setVisibility(View.GONE);
		}
		if (numbers >= 6) {
			text_rule_6.setText(consult_list.get(5));
		} else {
			text_rule_6.setVisibility(View.GONE);
		}
	}

	/**
	 * <p>
	 * Title:showTickets
	 * </p>
	 * <p>
	 * Description:获取用户优惠券信息
	 * </p>
	 */
	private void showTickets() {

		// Asks the server for the user's coupons; only the "total" field is shown. A failed
		// request is silent.
		AbRequestParams p = new AbRequestParams();
		p.put("uid", Constant.userInfo.getUid());

		mAbhttpUtil.post("http://api.example/mobile5/coupons?", p, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if (content == null || content.length() == 0) {
							return;
						}
						try {
							JSONObject jo = new JSONObject(content);

							// The value is discarded, but getInt throws when "state" is missing or
							// not an int, so the catch shows the failure toast.
							jo.getInt("state");
							tickets.setVisibility(View.VISIBLE);
							// The tickets click handler compares against this exact text ("0张可用")
							// to decide whether any coupon is available.
							how_many_tickets.setText(jo.getString("total")
									+ "张可用");

						} catch (Exception e) {
							Toast.makeText(PhoneConsultActivity.this,
									"获取优惠券失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}

				});

	}

	/***
	 * 获取医生数据
	 */

	private void getDoctor_info() {
		// Type codes are NET 0, PHONE 1, FACETOFACE 2 and VIDEO 3; submit and the outgoing intents
		// use the same mapping.
		AbRequestParams params = new AbRequestParams();
		params.put("doctorid", doctor_id);

		if ("PHONE".equals(consult_typeString)) {
			params.put("type", "1");

		} else if ("NET".equals(consult_typeString)) {
			params.put("type", "0");

		} else if ("FACETOFACE".equals(consult_typeString)) {
			params.put("type", "2");
		} else if ("VIDEO".equals(consult_typeString)) {
			params.put("type", "3");
		}
		params.put("uid", Constant.userInfo.getUid());
		mAbhttpUtil.post("http://api.example/mobile5/consult?", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						if (content == null || content.length() == 0) {
							return;
						}
						try {
							// Gson maps the response onto DoctorInfoBean; fields not in the bean
							// are read below from a second JSONObject parse.
							DoctorInfoBean doctorInfo = new DoctorInfoBean();
							Gson gson = new Gson();
							doctorInfo = gson.fromJson(content,
									DoctorInfoBean.class);
							doctor_nameString = doctorInfo.getDoctor_name();
							doctor_name.setText(doctor_nameString);
							qualifications = doctorInfo.getQualifications();
							doctor_work_name.setText(qualifications);
							hospital = doctorInfo.getTitle();
							depart = doctorInfo.getKeshi();

							doctor_hospital.setText(hospital);
							doctor_department.setText(depart);

							AbImageDownloader mAbImageDownloader = new AbImageDownloader(
									PhoneConsultActivity.this);
							mAbImageDownloader.setHeight(50);
							mAbImageDownloader.setWidth(50);
							url = doctorInfo.getPic();

							phone_doctor_icon.setImageUrl(url,
									mAbImageDownloader);
							// Kept as a string and parsed with Double.parseDouble wherever prices
							// are computed, so it must be numeric.
							price = doctorInfo.getPrice();
							consult = doctorInfo.getNote_info();
							// A null note_info throws here, and the catch then skips the rules and
							// all price setup.
							String consult_split[] = consult.split(";");
							for (String split : consult_split) {
								consult_list.add(split);
							}

							showConsult();
							// Only the exact string "0" counts as "not offered"; the dialog's
							// button finishes the activity.
							if (price.equals("0")) {
								ischeck = true;
								new AlertDialog.Builder(
										PhoneConsultActivity.this)
										.setTitle("提示")
										.setMessage("该医生暂不支持该项服务")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														finish();
													}
												}).create().show();
							}

							JSONObject jo = new JSONObject(content);
							// When "patient" is empty, patient_id_card keeps its previous value.
							if (!TextUtils.isEmpty(jo.get("patient")
									.toString())) {
								if (jo.getJSONObject("patient")
										.getString("identity").length() == 18
										|| jo.getJSONObject("patient")
												.getString("identity").length() == 15) {
									patient_id_card = "1";
								} else {
									patient_id_card = "0";
								}
							}

							vip_up.setText(jo.getJSONObject("discount_info")
									.getString("count"));

							vip_low.setText(jo.getJSONObject("discount_info")
									.getString("tips"));

							/** 获取折扣 */
							percent = jo.getJSONObject("discount_info")
									.getDouble("discount");

							// The balance goes through the label's text, so yuer10 equals exactly
							// what the user sees.
							vip_low_money_2.setText(String.valueOf(jo
									.getDouble("vip_money")));
							yuer10 = Double.parseDouble(vip_low_money_2
									.getText().toString());

							DecimalFormat df = new DecimalFormat("######0.00");
							// The balance may already be on from an earlier screen. No coupon is
							// involved here because onCreate reset Constant.ticket to 0. Example:
							// price "100", percent 0.8, balance 30 gives vip_num "-￥20.00" and a
							// final price of "50.00".
							if (Constant.is_vip_pay1) {
								double s1 = Double.parseDouble(price);
								double s2 = percent;
								double s3 = s1 * s2 - yuer10;

								double s4 = s1 - Math.floor(s1 * s2 * 100) / 100;
								pay_money_how_much.setText("￥" + price + "元");
								vip_num.setText("-￥" + df.format(s4));

								double c = Math.floor(s3 * 100) / 100;
								if (c < 0) {
									pay_money_last.setText(String
											.valueOf(df.format(0)));
								} else {
									pay_money_last.setText(String.valueOf(df
											.format(c)));
								}
							} else {

								// Without the balance the same example shows "-￥20.00" saved and a
								// final price of "80.00".
								double s1 = Double.parseDouble(price);

								double s2 = percent;
								double s3 = s1 * s2;

								double s4 = s1 - Math.floor(s3 * 100) / 100;
								pay_money_how_much.setText("￥" + price + "元");
								vip_num.setText("-￥" + df.format(s4));

								double c = Math.floor(s3 * 100) / 100;
								if (c < 0) {
									pay_money_last.setText(String
											.valueOf(df.format(0)));
								}
								pay_money_last.setText(String.valueOf(df
										.format(c)));

							}

						} catch (Exception e) {
							Log.i("111111yichang", e.toString());
							Toast.makeText(PhoneConsultActivity.this,
									"获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						removeProgressDialog();

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Toast.makeText(PhoneConsultActivity.this,
								"连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}

				});
	}

	private void initSetListener() {
		relative_consult_user.setOnClickListener(this);
		mStartTime.setOnClickListener(this);
		phone_consult_submit.setOnClickListener(this);
		tickets.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the patient chooser is handled.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			id = data.getIntExtra("id", 0); // 得到新Activity 关闭后返回的数据
			id = data.getIntExtra("id", 1);
			id = data.getIntExtra("id", 2);
			id = data.getIntExtra("id", 3);
			content_text = data.getStringExtra("describeText");
			switch (id) {

			case CONSULT_USER:
				consult_user_name = data.getStringExtra("consult_user");

				// The patient name and Pid change only when the result carries "consult_user".
				if (consult_user_name != null) {
					Pid = data.getStringExtra("ownerId");
					phone_user_name.setText(consult_user_name);
				}

				break;

			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the patient chooser for a result, with addPatientType "1".
		case R.id.relative_consult_user:
			intent = new Intent(PhoneConsultActivity.this,
					PhoneChoiceUserActivity.class);
			intent.putExtra("addPatientType", "1");
			startActivityForResult(intent, REQUESTCODE);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);

			break;
		case R.id.start_time:
			// Shows the time picker as dialog 1 with zero padding.
			setDialogPadding(0);

			showDialog(1, start_time);
			break;
		case R.id.phone_consult_submit:
			// Checks run in order: expected time (not for NET), patient, phone number; the first
			// failure shows a toast and stops the submit.
			phone_number = phone_edit_text.getText().toString().trim();
			consult_user_textview = phone_user_name.getText().toString();
			if (mStartTime.getText().toString().trim().equals("未选择")&&!"NET".equals(consult_typeString)) {
				showToast("请填写期望时间");
				break;
			}
			// A patient counts as chosen only when setPatient has stored an id, the identity flag
			// isn't "0", and the name label has left its "未选择" placeholder.
			if (patient_id_form_phoneChoiceUserActivity == null
					|| patient_id_card.equals("0")
					|| consult_user_textview.equals("未选择")) {
				showToast("请选择咨询患者");
				break;
			}
			if (!Utils.IsValidMobileNo(phone_number)) {
				showToast("请填写正确电话号码");
				break;
			}
			if (mStartTime.getText().toString().trim().equals("未选择")&&!"NET".equals(consult_typeString)) {
				showToast("请填写期望时间");
				break;
			}

			// On the direct path isSubmit stays true until onStart resets it, so repeated taps
			// before leaving are ignored.
			if (!isSubmit) {
				isSubmit = true;

				String ticketReduce = String.valueOf(Constant.ticketReduceMoney);
				Log.v("devtag", ticketReduce);
				String ticketText = (String) ticket_no_use.getText();
				String finalPrice = pay_money_last.getText().toString().trim();
				// Direct path: the balance is off, the final price isn't "0.00", and either no
				// coupon is shown as used or ticketReduceMoney prints with a minus sign (price 100
				// with coupon 20 gives -80.0). Everything else goes through the server check in
				// RequestContent.
				if (!Constant.is_vip_pay1 && (ticketText.equals("未使用") || (ticketReduce.contains("-") && !ticketReduce.equals("0.0"))) && !finalPrice.equals("0.00")) {
						// "2" marks the direct path; RequestContent sets "1".
						Constant.is_vip_pay = "2";
						intent = new Intent(PhoneConsultActivity.this,
								ConfirmInfomationActivity.class);
						if ("NET".equals(consult_typeString)) {
							intent.putExtra("type", "0");
							intent.putExtra("pay_type", "1");
							otherInfomation(intent);
						} else if ("PHONE".equals(consult_typeString)) {
							intent.putExtra("type", "1");
							intent.putExtra("pay_type", "1");
							intent.putExtra("start_time", mStartTime.getText()
									.toString());
							otherInfomation(intent);
						} else if ("FACETOFACE".equals(consult_typeString)) {
							intent.putExtra("type", "2");
							intent.putExtra("pay_type", "1");
							intent.putExtra("start_time", mStartTime.getText()
									.toString());
							otherInfomation(intent);
						} else if ("VIDEO".equals(consult_typeString)) {
							intent.putExtra("type", "3");
							intent.putExtra("pay_type", "1");
							intent.putExtra("start_time", mStartTime.getText()
									.toString());

							otherInfomation(intent);
						}
					
				} else {

					AbRequestParams params = new AbRequestParams();
					params.put("uid", Constant.userInfo.getUid());
					params.put("cookie", Constant.userInfo.getCookie());
					params.put("doctor_id", doctor_id);
					params.put("patientid", patient_id_form_phoneChoiceUserActivity);
					params.put("phone", phone_number);

					if ("NET".equals(consult_typeString)) {
						params.put("type", "0");

					} else if ("PHONE".equals(consult_typeString)) {
						// The picker text has its " 年 " and " 月 " separators replaced by '-' and "
						// 日" removed before it is sent.
						params.put(
								"time_begin",
								mStartTime.getText().toString()
										.replace(" 年 ", "-").replace(" 月 ", "-")
										.replace(" 日", ""));
						params.put("type", "1");
					} else if ("FACETOFACE".equals(consult_typeString)) {
						params.put(
								"referral_date",
								mStartTime.getText().toString()
										.replace(" 年 ", "-").replace(" 月 ", "-")
										.replace(" 日", ""));
						params.put("type", "2");
					} else if ("VIDEO".equals(consult_typeString)) {
						params.put(
								"video_time",
								mStartTime.getText().toString()
										.replace(" 年 ", "-").replace(" 月 ", "-")
										.replace(" 日", ""));
						params.put("type", "3");
					} else {
						if (ticket_id_form_ticketActivity != null) {
							params.put("td_id", ticket_id_form_ticketActivity);
						}

					}
					// Adds the coupon id and the pay type, then asks the server whether the
					// balance covers the order.
					RequestContent(params);

				}

			}
			break;
		case R.id.tickets:

			// Compares against the exact text set by showTickets; before that response arrives the
			// label holds its layout text.
			if (how_many_tickets.getText().toString().equals("0张可用")) {

				showToast("暂无优惠券可用");

			} else {

				// Sets Constant.shiyongyouhuiquan and passes the current price to TicketsActivity.
				Constant.shiyongyouhuiquan = true;
				intent = new Intent(this, TicketsActivity.class);
				intent.putExtra("price", price);
				intent.putExtra("tag", "0");
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
			break;
		}

	}

	/***
	 * <p>
	 * Title:RequestContent
	 * </p>
	 * <p>
	 * Description:请求数据
	 * </p>
	 */
	private void RequestContent(AbRequestParams params) {
		// The coupon id is sent only when one was chosen through setPrice or setNoTicketPrice.
		if (ticket_id_form_ticketActivity != null) {
			params.put("td_id", ticket_id_form_ticketActivity);
		}

		params.put("pay_type", "7");
		Constant.is_vip_pay = "1";

		// Creates the HTTP helper if none exists yet.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		mAbhttpUtil.post("http://api.example/mobile5/conorder/check_vip_pay", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if (content == null || content.length() == 0) {
							isSubmit = false;
							return;
						}
						try {
							JSONObject jo = new JSONObject(content);
							// State "1" continues to confirmation with is_vip_pay "1". "203" means
							// a bill was created and goes to the success screen. "-1" blocks
							// further clicks without a message. Any other state shows a
							// payment-failed toast.
							if (jo.getString("state").equals("1")) {

								intent = new Intent(PhoneConsultActivity.this,
										ConfirmInfomationActivity.class);
								intent.putExtra("is_vip_pay", "1");
								if ("NET".equals(consult_typeString)) {
									intent.putExtra("type", "0");
									intent.putExtra("pay_type", "1");
									otherInfomation(intent);
								} else if ("PHONE".equals(consult_typeString)) {
									intent.putExtra("type", "1");
									intent.putExtra("pay_type", "1");
									intent.putExtra("start_time", mStartTime
											.getText().toString());
									otherInfomation(intent);
								} else if ("FACETOFACE"
										.equals(consult_typeString)) {
									intent.putExtra("type", "2");
									intent.putExtra("pay_type", "1");
									intent.putExtra("start_time", mStartTime
											.getText().toString());
									otherInfomation(intent);
								} else if ("VIDEO".equals(consult_typeString)) {
									intent.putExtra("type", "3");
									intent.putExtra("pay_type", "1");
									intent.putExtra("start_time", mStartTime
											.getText().toString());

									otherInfomation(intent);
								}

							} else if (jo.getString("state").equals("203")) {
								String bill_no = jo.getString("billno");
								payByBalances(bill_no);

							} else if (jo.getString("state").equals("-1")) {
								// Only the "-1" branch clears click_able; isSubmit is reset so the
								// button can be pressed again.
								click_able = false;
								isSubmit = false;
							} else {

								isSubmit = false;
								Toast.makeText(PhoneConsultActivity.this,
										"对不起,支付失败!", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							isSubmit = false;
							Toast.makeText(PhoneConsultActivity.this,
									"获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// A transport failure only re-enables submit; no message is shown.
						isSubmit = false;
					}

				});

	}

	/**
	 * 提交信息成功
	 */

	public void payByBalances(final String bill_no) {
		// Builds the success-screen intent with the bill number and the type code, and
		// otherInfomation starts it.
		Intent intent = new Intent();
		intent.setClass(PhoneConsultActivity.this, PaySuccessActivity.class);
		intent.putExtra("billno", bill_no);
		if ("NET".equals(consult_typeString)) {
			intent.putExtra("type", "0");

		} else if ("PHONE".equals(consult_typeString)) {
			intent.putExtra("type", "1");
		} else if ("FACETOFACE".equals(consult_typeString)) {
			intent.putExtra("type", "2");
		} else if ("VIDEO".equals(consult_typeString)) {
			intent.putExtra("type", "3");
		}
		otherInfomation(intent);
	}

	private void otherInfomation(Intent intent) {
		// Adds the shared extras to each outgoing intent and starts it; the caller has already set
		// type and pay_type.
		intent.putExtra("cookie", cookie);
		intent.putExtra("uid", uid);
		intent.putExtra("doctor_id", doctor_id);
		intent.putExtra("patientid", patient_id_form_phoneChoiceUserActivity);
		intent.putExtra("phone", phone_number);
		intent.putExtra("consult_typeString", consult_typeString);

		// The amount is parsed from the displayed label, so that label must hold a plain number
		// such as "64.00".
		double shifu1 = Double.parseDouble(pay_money_last.getText().toString());
		String vip_low_money_3 = vip_low_money_2.getText().toString();

		BigDecimal shifu = new BigDecimal(Double.toString(Double
				.parseDouble(pay_money_last.getText().toString())));
		BigDecimal yuer2 = new BigDecimal(Double.toString(Double
				.parseDouble(vip_low_money_3)));
		DecimalFormat df = new DecimalFormat("######0.00");
		double show = shifu.subtract(yuer2).doubleValue();
		double c = Math.floor(show * 100) / 100;

		// Sent as String.valueOf(double), so "64.00" becomes "64.0".
		intent.putExtra("price", String.valueOf(shifu1));
		intent.putExtra("doctor_name", doctor_nameString);
		intent.putExtra("qualifications", qualifications);
		intent.putExtra("url", url);
		intent.putExtra("patient_name", phone_user_name.getText());
		// td_id is always present: the chosen coupon id, or else the fixed value "888".
		if (ticket_id_form_ticketActivity != null) {
			intent.putExtra("td_id", ticket_id_form_ticketActivity);
		} else {
			intent.putExtra("td_id", "888");
		}

		startActivity(intent);
	}

	/**
	 * Applies a coupon amount s and remembers its id. The price must already be loaded, because
	 * Double.parseDouble(null) throws NullPointerException.
	 */
	public static void setPrice(String s, String ticket_id) {

		youhuiquan = Double.parseDouble(s);

		yuanshijiage = Double.parseDouble(price);
		Constant.ticket = youhuiquan;
		// The coupon comes off before the discount; ticketReduceMoney is the negative of the
		// remainder (coupon 20 on price 100 gives last 80 and -80).
		last = yuanshijiage - Constant.ticket;
		Constant.ticketReduceMoney = Constant.ticket - yuanshijiage;
		double yuer;
		String vip_low_money_3 = vip_low_money_2.getText().toString();
		yuer = Double.parseDouble(vip_low_money_3);
		double s2 = percent;
		double s3 = 0;
		double b = last;
		DecimalFormat df = new DecimalFormat("######0.00");
		// Example: last 80, percent 0.8, balance 30. With the balance on the final price is 64 -
		// 30 = 34 ("34.00"); with it off it is "64.00".
		if (Constant.is_vip_pay1) {
			s3 = b * s2 - yuer;
			double c = Math.floor(b * s2 * 100) / 100;
			double c1 = Math.floor((b * s2 - yuer) * 100) / 100;

			if (s3 < 0) {
				pay_money_last.setText(String.valueOf(df.format(0)));
			} else {
				pay_money_last.setText(String.valueOf(df.format(c1)));
			}

		} else {
			s3 = b * s2;
			double c = Math.floor(b * s2 * 100) / 100;
			if (c < 0) {
				pay_money_last.setText(String.valueOf(df.format(0)));
			}
			pay_money_last.setText(String.valueOf(df.format(c)));

		}

		double s0 = last - s3;
		// The amount saved by the discount is last minus the discounted amount floored to cents:
		// 80 - 64 gives "-￥16.00".
		double s5 = last - Math.floor(b * s2 * 100) / 100;
		// When the coupon exceeds the price, both labels are forced to zero.
		if (last < 0) {
			vip_num.setText("-￥" + df.format(0));
			pay_money_last.setText(String.valueOf(df.format(0)));
		} else {
			vip_num.setText("-￥" + df.format(s5));
		}

		// The coupon label shows s exactly as passed in, and the id is stored for the td_id
		// parameter.
		ticket_no_use.setText("已折扣" + s + "元");
		ticket_id_form_ticketActivity = ticket_id;

	}

	public static void setPatient(String patientId, String patientName) {
		// Writes into the static label and id, and marks the identity as valid so the submit check
		// passes.
		phone_user_name.setText(patientName);
		patient_id_form_phoneChoiceUserActivity = patientId;
		patient_id_card = "1";

	}

	/**
	 * Returns the patient id stored by setPatient, or null before any has been set.
	 */
	public static String getPatient() {
		return patient_id_form_phoneChoiceUserActivity;
	}


	/**
	 * Repeats setPrice's arithmetic but labels the coupon "未使用", which lets submit take the direct
	 * path when the balance is off and the price isn't zero. With s "0" and price 100, last stays
	 * 100.
	 */
	public static void setNoTicketPrice(String s, String ticket_id) {
		youhuiquan = Double.parseDouble(s);

		yuanshijiage = Double.parseDouble(price);
		Constant.ticket = youhuiquan;
		last = yuanshijiage - Constant.ticket;
		Constant.ticketReduceMoney = Constant.ticket - yuanshijiage;
		double yuer;
		String vip_low_money_2_str = vip_low_money_2.getText().toString();
		yuer = Double.parseDouble(vip_low_money_2_str);
		
		DecimalFormat df = new DecimalFormat("######0.00");

		double s2 = percent;
		
		double s0 = 0;
		double a1 = last;

		// c2 is the discounted amount floored to cents, and c1 is the same minus the balance.
		// Example: last 100, percent 0.8, balance 30 gives c2 80 and c1 50.
		double c2 = Math.floor(a1 * s2 * 100) / 100;
		double c1 = Math.floor((a1 * s2 - yuer) * 100) / 100;

		if (Constant.is_vip_pay1) {
			s0 = a1 * s2 - yuer;

			if (c1 < 0) {
				pay_money_last.setText(String.valueOf(df.format(0)));
			} else {
				pay_money_last.setText(String.valueOf(df.format(c1)));
			}
		} else {

			s0 = a1 * s2;

			if (c2 < 0) {
				pay_money_last.setText(String.valueOf(df.format(0)));
			}
			pay_money_last.setText(String.valueOf(df.format(c2)));
		}

		double s3 = a1 - s0;
		// Unlike setPrice there is no check for a negative last, so the saved amount is always
		// shown as computed.
		double s5 = last - c2;
		vip_num.setText("-￥" + df.format(s5));
		ticket_no_use.setText("未使用");
		ticket_id_form_ticketActivity = ticket_id;
	}

}
