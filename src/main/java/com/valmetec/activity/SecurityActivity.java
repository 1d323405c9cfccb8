/*
 * Shows the account security screen: the user's mobile number, plus rows that open the
 * password-change and phone-binding screens.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.util.Utils;
import com.valmetec.view.TitleBarView;

/**
 * 安全中心activity
 */
public class SecurityActivity extends BaseActivity {
	private RelativeLayout change_pwd,change_phone; // 修改密码，手机号布局
	private TextView  phone_num; //用户手机号
	private Intent intent; //各种点击切换事件
	private TitleBarView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Looks views up by id, so the layout from loadViewLayout must already be set.
		findViewById();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so the shown number follows Constant.userInfo after returning
		// from either screen opened below.
		phone_num.setText(Constant.userInfo.getMobile());
	}

	@Override
	protected void findViewById() {
		title = (TitleBarView) findViewById(R.id.titlebar_security);
		change_pwd = (RelativeLayout) findViewById(R.id.security_change_password);
		change_phone = (RelativeLayout) findViewById(R.id.security_phone);
		phone_num = (TextView) findViewById(R.id.security_phone_num);
		title.setTitle("账户安全");
		title.setLeftImg(R.drawable.button_back);
		title.setLeftImgListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before closing.
				Utils.hideSoftInput(abApplication);
				finish();
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_security);
	}

	@Override
	protected void setListener() {
		change_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent field is shared by both rows and overwritten on each tap.
				intent = new Intent(SecurityActivity.this, AccountChangePwdActivity.class);
				startActivity(intent);
			}
		});
		
		change_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(SecurityActivity.this, BindActivity.class);
				startActivity(intent);
			}
		});
	}
}
