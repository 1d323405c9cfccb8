package com.valmetec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.view.TitleBarView;

import billing.PayService;

/**
 * 确认信息：预约咨询的费用在此另行支付
 */
public class ConfirmInfomationActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String[] CONSULT_NAMES = { "网络咨询", "电话咨询", "面对面咨询",
			"视频咨询" };
	private TitleBarView titlebar;
	private TextView doctor_name, consult_clinical, tv_consult_type, start_time,
			patient_name, phone, tv_price;
	private Button bt_commit;
	private String type, startTime, doctorName, qualifications, url, patientName,
			phoneNum, price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		type = it.getStringExtra("type");
		startTime = it.getStringExtra("start_time");
		doctorName = it.getStringExtra("doctor_name");
		qualifications = it.getStringExtra("qualifications");
		url = it.getStringExtra("url");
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
			// 从预约页来时还没有订单号
			Intent intent = new Intent(this, PaySuccessActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("icon", url);
			intent.putExtra("patient_name", patientName);
			// "4"：支付失败后去"我的订单"的待付款
			PayService.pay(null, price, doctorName + consultName(type),
					new PayResult(this, intent, "4", true));
			break;
		}
	}

	/**
	 * 订单类型（0 网络、1 电话、2 面对面、3 视频）的名称，其他类型为null
	 */
	static String consultName(String type) {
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
	 * 付款的结果：付成功时打开paidIntent（finishPaid时关闭本页）；
	 * 失败时关闭本页，去支付失败页并带上pay_one
	 */
	static class PayResult implements PayService.PayCallback {
		private final Activity activity;
		private final Intent paidIntent;
		private final String payOne;
		private final boolean finishPaid;

		PayResult(Activity activity, Intent paidIntent, String payOne, boolean finishPaid) {
			this.activity = activity;
			this.paidIntent = paidIntent;
			this.payOne = payOne;
			this.finishPaid = finishPaid;
		}

		@Override
		public void onPayResult(boolean paid) {
			Intent intent = paidIntent;
			if (!paid) {
				intent = new Intent(activity, PayFailureActivity.class);
				intent.putExtra("pay_one", payOne);
			}
			activity.startActivity(intent);
			if (!paid || finishPaid) {
				activity.finish();
			}
		}
	}
}
