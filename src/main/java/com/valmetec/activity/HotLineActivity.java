package com.valmetec.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;

/**
 * Has no screen logic of its own beyond a confirmation dialog shown over hotline_activity.
 */
public class HotLineActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void findViewById() {
		// Built in the view-lookup hook. Both buttons have empty handlers, so either one only
		// dismisses the dialog.
		new AlertDialog.Builder(this)
	    .setTitle("40000000000")  
	    .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        }
	    })
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        }
		}).create().show();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.hotline_activity);
	}
}
