/*
 * Shows a form titled "当前症状及所需帮助" with a symptom field, a help field and a submit area, and its
 * back arrow closes the screen. The views are found in findViewById after loadViewLayout sets the
 * layout.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.view.TitleBarView;

/**
 * 
 * 当前症状及所需帮助
 * 
 */
public class SymptomAndHelpActivity extends BaseActivity {
	private TitleBarView titleBar;
	private EditText et_symptom,et_help;
	private LinearLayout ll_submit;

	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle("当前症状及所需帮助");
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The two text fields and the submit layout are kept in fields so that listeners and reads
		// of the entered text can reach them later.
		et_symptom = (EditText) findViewById(R.id.et_symptom);
		et_help = (EditText) findViewById(R.id.et_help);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_symtom_and_help);

	}

	@Override
	protected void setListener() {

	}

}
