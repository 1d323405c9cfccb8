/*
 * Shows a doctor's advice text taken from the "advicecontent" intent extra, under a fixed title
 * bar whose back image closes the screen. When the extra is null or the literal string "null", a
 * fixed placeholder message is shown instead.
 */
package com.valmetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.view.TitleBarView;

public class DoctorAdviceContent extends BaseActivity {
	private TextView advice_content;
	private TitleBarView titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before findViewById runs, or the lookups return no views.
		loadViewLayout();
		findViewById();
		
		String content=getIntent().getStringExtra("advicecontent");

		if(content==null||content.equals("null")){
			content="专家还未填写意见";
		}
		advice_content.setText(content);
		titleBar.setTitle("专家建议");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void findViewById() {
		advice_content=(TextView) findViewById(R.id.advice_content);
		titleBar=(TitleBarView) findViewById(R.id.titlebar);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.advice2);
	}

	@Override
	protected void setListener() {

	}

}
