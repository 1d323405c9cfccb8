// Stand-in for the video-call screen of the NetEase NIM AVChat UI kit, which can't be had: it shows
// whom the call is to and its type, and its hang-up button closes it. No call is placed.
package com.valmetec.avchat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;

/**
 * 视频咨询：与医生的云信账号通话
 */
public class AVChatActivity extends BaseActivity {
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_CALL_TYPE = "call_type";

	private TextView doctor_name;
	private TextView tv_consult_type;
	private Button cancel;

	/**
	 * 向account发起callType（AVChatType的值）类型的通话；source是发起方式，这里不用
	 */
	public static void start(Context context, String account, int callType, int source) {
		Intent intent = new Intent(context, AVChatActivity.class);
		intent.putExtra(KEY_ACCOUNT, account);
		intent.putExtra(KEY_CALL_TYPE, callType);
		context.startActivity(intent);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_avchat);
	}

	@Override
	protected void findViewById() {
		doctor_name = (TextView) findViewById(R.id.doctor_name);
		tv_consult_type = (TextView) findViewById(R.id.tv_consult_type);
		cancel = (Button) findViewById(R.id.cancel);
		doctor_name.setText("呼叫 " + getIntent().getStringExtra(KEY_ACCOUNT));
		int callType = getIntent().getIntExtra(KEY_CALL_TYPE, -1);
		tv_consult_type.setText(callType == AVChatType.VIDEO.getValue() ? "视频通话" : "通话类型 " + callType);
	}

	@Override
	protected void setListener() {
		// 挂断
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
