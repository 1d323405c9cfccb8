/*
 * Screen that shows the user's bound phone number, with a back arrow and a button that opens the
 * phone change screen.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.view.TitleBarView;

public class BindActivity extends BaseActivity {

	private TitleBarView title;
	private TextView phone;
	private Button button;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the number is current again after coming back from the change
		// screen. The shared user info must be non-null here, or this line throws.
		phone.setText("绑定的手机号:"+Constant.userInfo.getMobile());
	}

	@Override
	protected void findViewById() {
		title=(TitleBarView) findViewById(R.id.titlebar_bind);
		phone=(TextView) findViewById(R.id.bind_text);
		button=(Button) findViewById(R.id.bind_button);
		title.setTitle("绑定手机号");
		title.setLeftImg(R.drawable.button_back);
		title.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bind);
	}

	@Override
	protected void setListener() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new intent is built on each tap; this screen stays on the back stack under the
				// change screen.
				intent=new Intent(BindActivity.this,AccountChangePhoneActivity.class);
				startActivity(intent);
			}
		});
	}

}
