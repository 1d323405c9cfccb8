/*
 * Pays an order that already exists on the server, taking its bill number, type, amount and doctor
 * from the intent. The summary is built with ConfirmInfomationActivity's shared helpers. The
 * payment result goes to its orderResult, the same handler used after a new consultation order is
 * paid. On success that handler writes the bill number and type into successPayBillo and
 * successTypeString.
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
 * 确认信息：支付"我的订单"里未付款的订单
 */
public class ConfirmInfomationActivityaa extends BaseActivity implements
		View.OnClickListener {
	// 支付成功的订单号及订单类型
	public static String successPayBillo;
	/**
	 * orderResult sets both fields, together with the copies in Constant, after a payment
	 * succeeds.
	 */
	public static String successTypeString;
	private TitleBarView titlebar;
	private TextView doctor_name, consult_clinical, tv_consult_type,
			tv_order_number, tv_price;
	private Button bt_commit;
	private String billno, type, money, doctorName, qualifications;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate because findViewById displays them.
		Intent it = getIntent();
		billno = it.getStringExtra("billno");
		type = it.getStringExtra("type");
		money = it.getStringExtra("money");
		doctorName = it.getStringExtra("doctor_nameString");
		qualifications = it.getStringExtra("doctor_qualifications");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViewById() {
		titlebar = ConfirmInfomationActivity.showTitle(this, "确认信息");
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		consult_clinical = (TextView) findViewById(R.id.consult_clinical);
		tv_consult_type = (TextView) findViewById(R.id.tv_consult_type);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_price = (TextView) findViewById(R.id.tv_price);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		ConfirmInfomationActivity.showLine(doctor_name, "医生：", doctorName);
		ConfirmInfomationActivity.showLine(consult_clinical, "职称：", qualifications);
		ConfirmInfomationActivity.showLine(tv_consult_type, "咨询方式：",
				ConfirmInfomationActivity.consultName(type));
		ConfirmInfomationActivity.showLine(tv_order_number, "订单号：", billno);
		ConfirmInfomationActivity.showLine(tv_price, "应付金额：￥", money);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_confirm_infomation_aa);
	}

	@Override
	protected void setListener() {
		bt_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			// No order is created first here: the billno from the intent is paid directly,
			// described as the doctor name plus the consultation name.
			PayService.pay(billno, money,
					doctorName + ConfirmInfomationActivity.consultName(type),
					ConfirmInfomationActivity.orderResult(this, billno, type));
			break;
		}
	}
}
