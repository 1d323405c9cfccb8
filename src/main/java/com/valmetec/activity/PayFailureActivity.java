/*
 * Shows the payment-failed screen and sends the user on when they tap the order button. The
 * "pay_one" extra decides where they go: "4" leads to the order list, anything else to the main
 * screen. This screen is closed in both cases.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.view.TitleBarView;

public class PayFailureActivity extends BaseActivity implements
		View.OnClickListener {
	private String pay_one;
	private Button check_order;
	private TitleBarView titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here and compared in onClick; a missing extra leaves it null.
		pay_one = getIntent().getStringExtra("pay_one");
		
	}

	@Override
	protected void findViewById() {
		check_order = (Button) findViewById(R.id.check_order);
		titlebar = (TitleBarView) findViewById(R.id.phone_consult_titlebar);
		// The title is set while binding views, so it is in place before setListener runs.
		titlebar.setTitle("支付失败");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.pay_failure);
	}

	@Override
	protected void setListener() {
		check_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_order:
			// Example: pay_one "4" opens MyOrderActivity with listType "1"; "2" opens
			// MainFragmentActivity with no extras.
			if (pay_one.equals("4")) {
				Intent intent = new Intent(PayFailureActivity.this,
						MyOrderActivity.class);
				intent.putExtra("listType", "1");
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(PayFailureActivity.this,
						MainFragmentActivity.class);
				startActivity(intent);
				finish();
			}

			break;
		}
	}
}
