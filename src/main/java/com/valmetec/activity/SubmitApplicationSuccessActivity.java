/*
 * Confirms a submitted payment application or a completed payment, depending on the extras in the
 * launching intent. onCreate copies the extras into fields and picks the headline from pay_one.
 * The button opens the application details for the same billno, and the phone text starts a call.
 * Pressing back also closes the payment and application screens that led here.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.util.AppManager;
import com.valmetec.view.TitleBarView;

/**
 * 申请付款详情
 * 
 */
public class SubmitApplicationSuccessActivity extends BaseActivity {

	private TitleBarView titlebar;
	private TextView tv_phone, tv_submit_success;
	private Button check_order;
	/**
	 * Filled from intent extras in onCreate. The extra names do not always match the field names:
	 * department comes from "keshi" and dingjin from "my_money".
	 */
	private String billno, doctor_name, department, doctor_hospital,
			treate_consulting_method, dingjin, date, icon, pay_one;

	@Override
	protected void findViewById() {
		check_order = (Button) findViewById(R.id.check_order);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_submit_success = (TextView) findViewById(R.id.tv_submit_success);

		titlebar.setTitle("付款详情");
		titlebar.setLeftImg(R.drawable.button_back);
		titlebar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		check_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(v.getContext(),
						MyApplicationShowActivity.class);
				it.putExtra("billno", billno);
				startActivity(it);
			}
		});

		tv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once instead of opening the dialer, which Android allows
				// only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_submit_application_success);

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tv_submit_success is used below without being assigned here, so this relies on
		// super.onCreate having run findViewById first.
		Intent it = getIntent();
		billno = it.getStringExtra("billno");
		doctor_name = it.getStringExtra("doctor_name");
		department = it.getStringExtra("keshi");
		doctor_hospital = it.getStringExtra("doctor_hospital");
		treate_consulting_method = it
				.getStringExtra("treate_consulting_method");
		dingjin = it.getStringExtra("my_money");
		date = it.getStringExtra("date");
		icon = it.getStringExtra("icon");
		pay_one = it.getStringExtra("pay_one");

		// pay_one must be present. A value of "1" or "2" shows the application-submitted text, and
		// any other value shows payment success.
		if (pay_one.equals("1") || pay_one.equals("2")) {
			tv_submit_success.setText("提交申请成功");
		} else {
			tv_submit_success.setText("支付成功");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closes this screen, then the payment and application screens through AppManager, so back
		// returns past the whole flow.
		AppManager.getAppManager().finishActivity(activity);
		AppManager.getAppManager().finishActivity(
				ApplicationDoctorPayActivity.class);
		AppManager.getAppManager().finishActivity(DoctorApplicationActivity.class);
	}

}
