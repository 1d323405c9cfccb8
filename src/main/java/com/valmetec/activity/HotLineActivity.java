/*
 * Turns the hotline screen into a prompt: a dialog titled with the service hotline number either
 * opens the dialler or just closes the activity.
 */
package com.valmetec.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;

public class HotLineActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void findViewById() {
		// Built in the view-lookup hook. 拨打 hands the number to the dialler; both buttons close the screen.
		new AlertDialog.Builder(this)
	    .setTitle(getString(R.string.service_hotlineNum))  
	    .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// ACTION_DIAL only opens the dialler with the tel: number filled in; the user
	        	// still places the call, so no call permission is involved.
	        	startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_hotlineNum))));
	        	// Finishing here removes this activity, so backing out of the dialler does not
	        	// return to it.
	        	finish();
	        }
	    })
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	finish();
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
