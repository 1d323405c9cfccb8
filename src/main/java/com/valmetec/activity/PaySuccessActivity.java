/*
 * Shows the payment-success screen and passes the paid order's details on to the order detail
 * screen. onCreate copies billno, type, date, icon, consult_clinical and patient_name from the
 * launching Intent into fields. The check-order button forwards them in a Bundle. Pressing back
 * also asks AppManager to close the consult screens that led here.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.PatientData;
import com.valmetec.util.AppManager;
import com.valmetec.view.TitleBarView;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
	private Button check_order;
	private String billno;
	private String type;
	private String date;
	private String icon;
	/**
	 * Created empty. onCreate sets only patient_name, and it travels as a Serializable in the
	 * detail Bundle.
	 */
	private PatientData patientData = new PatientData();
	private String consult_clinical;
	private String patient_name;
	private TitleBarView titlebar;

	@Override
	protected void findViewById() {
		check_order = (Button) findViewById(R.id.check_order);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("支付成功");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.pay_succeed);
	}

	@Override
	protected void setListener() {
		check_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_order:
			// The detail screen receives "from" = "PaySuccessActivity" so it can tell where it was
			// opened from. The other values are forwarded unchanged.
			Intent intent = new Intent(v.getContext(),
					PersonalCenterOrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "PaySuccessActivity");
			bundle.putSerializable("patientdata", patientData);
			bundle.putString("billno", billno);
			bundle.putString("type", type);
			bundle.putString("date", date);
			bundle.putString("icon", icon);
			bundle.putString("consult_clinical", consult_clinical);
			// putExtra and putExtras both write into the same Intent extras, so "type1" arrives
			// alongside the Bundle keys.
			intent.putExtra("type1", "0");
			intent.putExtras(bundle);
			startActivity(intent);
			// Closed after launching so that back from the detail screen does not return here.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billno = getIntent().getStringExtra("billno");
		type = getIntent().getStringExtra("type");
		date = getIntent().getStringExtra("date");
		icon = getIntent().getStringExtra("icon");
		consult_clinical = getIntent().getStringExtra("consult_clinical");
		patientData.patient_name = getIntent().getStringExtra("patient_name");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// After the normal back handling, AppManager is asked to finish this screen and the
		// PhoneConsultActivity and ExpertHomeOnlySpecActivity screens, so back does not return to
		// the consult flow.
		AppManager.getAppManager().finishActivity(activity);
		AppManager.getAppManager().finishActivity(PhoneConsultActivity.class);
		AppManager.getAppManager().finishActivity(
				ExpertHomeOnlySpecActivity.class);
	}
}
