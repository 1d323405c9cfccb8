/*
 * Confirms a consultation booking, creates the order on the server and then pays it. The booking
 * page's extras fill the summary lines and, through ORDER_FIELDS, the order request. The billno
 * the server returns is then paid through PayService. The static helpers showLine, showTitle,
 * consultName, orderResult and PayResult are also used by the other confirmation and payment
 * pages; PayResult reports a successful payment to the server before opening the next page and
 * sends failures to PayFailureActivity.
 */
package com.valmetec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbHttpResponseListener;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.http.RequestTools;
import com.valmetec.view.TitleBarView;

import org.json.JSONObject;

import billing.PayService;

/**
 * 确认信息：预约咨询的费用在此另行支付
 */
public class ConfirmInfomationActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Indexed by the consultation type code, so "0" maps to the first name; consultName depends on
	 * this order.
	 */
	private static final String[] CONSULT_NAMES = { "网络咨询", "电话咨询", "面对面咨询",
			"视频咨询" };
	// 预约页带来的订单字段，提交订单时发给服务器
	private static final String[] ORDER_FIELDS = { "uid", "cookie", "doctor_id",
			"patientid", "phone", "type", "pay_type", "start_time", "price", "td_id",
			"is_vip_pay" };
	private TitleBarView titlebar;
	private TextView doctor_name, consult_clinical, tv_consult_type, start_time,
			patient_name, phone, tv_price;
	private Button bt_commit;
	private String type, startTime, doctorName, qualifications, patientName,
			phoneNum, price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		type = it.getStringExtra("type");
		startTime = it.getStringExtra("start_time");
		doctorName = it.getStringExtra("doctor_name");
		qualifications = it.getStringExtra("qualifications");
		// Read as a CharSequence so the extra is accepted whether the caller put in a String or
		// another CharSequence.
		CharSequence name = it.getCharSequenceExtra("patient_name");
		patientName = name == null ? null : name.toString();
		phoneNum = it.getStringExtra("phone");
		price = it.getStringExtra("price");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViewById() {
		titlebar = showTitle(this, "确认信息");
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		consult_clinical = (TextView) findViewById(R.id.consult_clinical);
		tv_consult_type = (TextView) findViewById(R.id.tv_consult_type);
		start_time = (TextView) findViewById(R.id.start_time);
		patient_name = (TextView) findViewById(R.id.patient_name);
		phone = (TextView) findViewById(R.id.phone);
		tv_price = (TextView) findViewById(R.id.tv_price);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		showLine(doctor_name, "医生：", doctorName);
		showLine(consult_clinical, "职称：", qualifications);
		showLine(tv_consult_type, "咨询方式：", consultName(type));
		// 网络咨询没有期望时间
		showLine(start_time, "期望时间：", startTime);
		showLine(patient_name, "咨询患者：", patientName);
		showLine(phone, "联系电话：", phoneNum);
		showLine(tv_price, "应付金额：￥", price);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_confirm_infomation);
	}

	@Override
	protected void setListener() {
		bt_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			// 先在服务器上生成订单（未付款），再付这个订单
			AbRequestParams params = new AbRequestParams();
			// Every listed key is copied from the starting intent under the same name.
			for (String key : ORDER_FIELDS) {
				params.put(key, getIntent().getStringExtra(key));
			}
			mAbhttpUtil.post("http://mobileapi.medconsult.example/mobile5/conorder/order", params,
					new AbStringHttpResponseListener() {
						@Override
						public void onSuccess(int statusCode, String content) {
							try {
								// A reply that cannot be parsed, or one without billno, lands in
								// the catch, and no payment is started.
								pay(new JSONObject(content).getString("billno"));
							} catch (Exception e) {
								showToast("提交订单失败");
							}
						}

						@Override
						public void onFailure(int statusCode, String content, Throwable error) {
							showToast("连接服务器失败，请稍后重试");
						}
					});
			break;
		}
	}

	private void pay(String billno) {
		PayService.pay(billno, price, doctorName + consultName(type), orderResult(this, billno, type));
	}

	/**
	 * 订单付款的结果：付成功时记下订单号和类型（支付结果页和订单详情读它们），打开微信支付结果页；
	 * "4"：支付失败后去"我的订单"的待付款
	 */
	static PayResult orderResult(Activity activity, final String billno, final String type) {
		return new PayResult(activity, new Intent(activity, WXPaySuccessActivity.class), "4", true, billno) {
			@Override
			public void onPayResult(boolean paid) {
				// The statics are written before super.onPayResult, so they are already set when
				// the next page is started. finishPaid true also closes this page after a success.
				if (paid) {
					ConfirmInfomationActivityaa.successPayBillo = billno;
					ConfirmInfomationActivityaa.successTypeString = type;
					Constant.successPayBillo = billno;
					Constant.successTypeString = type;
				}
				super.onPayResult(paid);
			}
		};
	}

	/**
	 * 订单类型（0 网络、1 电话、2 面对面、3 视频）的名称，其他类型为null
	 */
	static String consultName(String type) {
		// Compares type with each decimal index, so "2" gives 面对面咨询, while null, "4" or " 1" give
		// null, which showLine then hides.
		for (int i = 0; i < CONSULT_NAMES.length; i++) {
			if (String.valueOf(i).equals(type)) {
				return CONSULT_NAMES[i];
			}
		}
		return null;
	}

	/**
	 * 显示"标题+内容"；没有内容时隐藏这一行
	 */
	static void showLine(TextView view, String label, String value) {
		// A null or empty value hides the view; a shown line always has the label in front, e.g.
		// 定金：￥ followed by 200.
		if (value == null || value.length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(label + value);
		}
	}

	/**
	 * 标题栏：标题和返回（关闭本页）
	 */
	static TitleBarView showTitle(final Activity activity, String title) {
		// The activity's layout must contain R.id.titlebar; the bar is returned so callers can
		// read or change it further.
		TitleBarView titlebar = (TitleBarView) activity.findViewById(R.id.titlebar);
		titlebar.setTitle(title);
		titlebar.setLeftImg(R.drawable.button_back);
		titlebar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		return titlebar;
	}

	/**
	 * 付款的结果：付成功时通知服务器billno已付，答复后打开paidIntent（finishPaid时关闭本页）；
	 * 失败时关闭本页，去支付失败页并带上pay_one
	 */
	static class PayResult implements PayService.PayCallback {
		/**
		 * paidIntent is started unchanged on success, payOne only goes to the failure page, and
		 * billno is the bill reported to the server as paid.
		 */
		private final Activity activity;
		private final Intent paidIntent;
		private final String payOne;
		private final boolean finishPaid;
		private final String billno;

		PayResult(Activity activity, Intent paidIntent, String payOne, boolean finishPaid,
				String billno) {
			this.activity = activity;
			this.paidIntent = paidIntent;
			this.payOne = payOne;
			this.finishPaid = finishPaid;
			this.billno = billno;
		}

		@Override
		public void onPayResult(boolean paid) {
			if (paid) {
				// show(true) runs from onFinish, so the next page opens once the report request
				// ends, whether or not that request succeeded.
				RequestTools.paySuccess(new AbHttpResponseListener() {
					@Override
					public void onFinish() {
						show(true);
					}
				}, billno);
			} else {
				show(false);
			}
		}

		private void show(boolean paid) {
			Intent intent = paidIntent;
			if (!paid) {
				intent = new Intent(activity, PayFailureActivity.class);
				intent.putExtra("pay_one", payOne);
			}
			activity.startActivity(intent);
			// A failure always closes the calling page; a success closes it only when finishPaid
			// is set.
			if (!paid || finishPaid) {
				activity.finish();
			}
		}
	}
}
