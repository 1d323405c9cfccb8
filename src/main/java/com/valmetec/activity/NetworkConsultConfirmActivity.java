/*
 * Shows the network_consult_confirm layout; its binding and listener hooks are empty.
 */
package com.valmetec.activity;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;

public class NetworkConsultConfirmActivity extends BaseActivity {

	@Override
	protected void findViewById() {
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.network_consult_confirm);
	}

	@Override
	protected void setListener() {
	}

}
