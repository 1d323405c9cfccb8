/*
 * Shows a doctor-application payment and starts it through PayService. pay_one "3" switches the
 * page to paying the difference: the title changes, the deposit already paid is shown, the amount
 * is labelled as the difference and bill billno2 is paid. Any other value pays the deposit on
 * billno and hides the paid-deposit line. ConfirmInfomationActivity.PayResult handles the outcome:
 * on success it opens SubmitApplicationSuccessActivity without closing this page, and on failure
 * it opens the failure page.
 */
package com.valmetec.activity;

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
 * 医生申请的付款：pay_one "1"、"2" 支付定金，"3" 补差价
 */
public class ApplicationDoctorPayActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleBarView titlebar;
	private TextView treat_doctor_name, treat_hospital, tv_keshi,
			treate_consulting_method, tv_order_number, tv_money, tv_price;
	private Button bt_commit;
	private String billno, billno2, pay_price, dingjin_price, my_money,
			doctorName, hospital, keshi, consultingMethod, pay_one;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are stored in fields before super.onCreate because findViewById reads them to
		// fill in the page.
		Intent it = getIntent();
		billno = it.getStringExtra("billno");
		// 补差价时的差价单号
		billno2 = it.getStringExtra("billno2");
		pay_price = it.getStringExtra("pay_price");
		dingjin_price = it.getStringExtra("dingjin_price");
		my_money = it.getStringExtra("my_money");
		doctorName = it.getStringExtra("treat_doctor_name");
		hospital = it.getStringExtra("treat_hospital");
		keshi = it.getStringExtra("keshi");
		consultingMethod = it.getStringExtra("treate_consulting_method1");
		pay_one = it.getStringExtra("pay_one");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViewById() {
		boolean difference = "3".equals(pay_one);
		titlebar = ConfirmInfomationActivity.showTitle(this, difference ? "补差价" : "支付定金");
		treat_doctor_name = (TextView) findViewById(R.id.treat_doctor_name);
		treat_hospital = (TextView) findViewById(R.id.treat_hospital);
		tv_keshi = (TextView) findViewById(R.id.tv_keshi);
		treate_consulting_method = (TextView) findViewById(R.id.treate_consulting_method);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_price = (TextView) findViewById(R.id.tv_price);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		ConfirmInfomationActivity.showLine(treat_doctor_name, "医生：", doctorName);
		ConfirmInfomationActivity.showLine(treat_hospital, "医院：", hospital);
		ConfirmInfomationActivity.showLine(tv_keshi, "科室：", keshi);
		ConfirmInfomationActivity.showLine(treate_consulting_method, "咨询方式：",
				consultingMethod);
		ConfirmInfomationActivity.showLine(tv_order_number, "订单号：", billno);
		// Passing null hides this line through showLine, so it only appears when paying the
		// difference.
		ConfirmInfomationActivity.showLine(tv_money, "已付定金：￥",
				difference ? dingjin_price : null);
		ConfirmInfomationActivity.showLine(tv_price, difference ? "差价：￥" : "定金：￥",
				pay_price);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_application_doctor_pay);
	}

	@Override
	protected void setListener() {
		bt_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			// The charge goes to billno2 for a difference payment, but the success page still
			// receives the original billno.
			String payNo = "3".equals(pay_one) ? billno2 : billno;
			// 付款详情页返回时会关闭本页
			Intent intent = new Intent(this, SubmitApplicationSuccessActivity.class);
			intent.putExtra("billno", billno);
			intent.putExtra("doctor_name", doctorName);
			intent.putExtra("keshi", keshi);
			intent.putExtra("doctor_hospital", hospital);
			intent.putExtra("treate_consulting_method", consultingMethod);
			intent.putExtra("my_money", my_money);
			intent.putExtra("pay_one", pay_one);
			// The payment description is the doctor name followed by the title text, e.g. the name
			// plus 补差价. finishPaid false keeps this page open after a successful payment.
			PayService.pay(payNo, pay_price, doctorName + titlebar.getTitle().getText(),
					new ConfirmInfomationActivity.PayResult(this, intent, pay_one, false, payNo));
			break;
		}
	}
}
