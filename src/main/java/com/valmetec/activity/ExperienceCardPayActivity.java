/*
 * Card-number entry screen. Tapping commit with an empty field asks for a number, and otherwise it
 * only shows a "submit" toast without sending anything.
 */
package com.valmetec.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.view.TitleBarView;

/**
 * 体验卡输入页面
 *
 */
public class ExperienceCardPayActivity extends BaseActivity implements View.OnClickListener{
	private TitleBarView titleBar;
	private Button bt_commit;
	private  EditText et_name;
	@Override
	protected void findViewById() {
		bt_commit = (Button) findViewById(R.id.bt_commit);
		et_name = (EditText) findViewById(R.id.et_name);
		titleBar = (TitleBarView) findViewById(R.id.titleBar);// 初始化标题
		titleBar.setTitle("输入体验卡号");
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_commit.setOnClickListener(this);
	}
	
	
	@Override
	protected void loadViewLayout() {
		// Uses the same layout resource as ExperienceCardActivity.
		setContentView(R.layout.activity_experience_card);
	}

	@Override
	protected void setListener() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			String cardNumber = et_name.getText().toString().trim();
			// After trim the text can be empty but not null, so in practice this branch catches
			// blank or whitespace-only input.
			if(cardNumber==null||cardNumber.equals("")){
				showToast("请输入卡号");
				break;
			}
			showToast("提交");
			break;

		default:
			break;
		}
	}

}
