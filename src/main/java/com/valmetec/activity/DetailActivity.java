/*
 * Editor for one description text. It opens with an id that names the field, a prompt text, and
 * any earlier content. Saving checks the trimmed length and returns the text with the same id as
 * the activity result, so the caller knows which field to fill. Backing out finishes without
 * setting a result.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.util.AppManager;
import com.valmetec.util.Utils;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.TitleBarView;

/**
 * 咨询内容描述和追加内容描述
 */
public class DetailActivity extends BaseActivity {
	/**
	 * Field ids. They are passed in and returned under the "id" extra.
	 */
	public static final int SIGN_SYMPTOMS = 0;
	public static final int CONSULT_PROBLEM = 1;
	public static final int HOPE_HELP = 2;
	
	private TitleBarView titlebar;
	private ClearEditText record_content_edit;
	private Intent intent;
	private int mId;
	private String describeText;
	private String defaultText;
	private String content_text;
	private TextView consult_text_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		mId = intent.getIntExtra("id", SIGN_SYMPTOMS);
		mId = intent.getIntExtra("id", CONSULT_PROBLEM);
		mId = intent.getIntExtra("id", HOPE_HELP);
		defaultText = intent.getStringExtra("defaultText");
		consult_text_detail.setText(defaultText);
		// Earlier content goes back into the editor only when the caller passed some.
		if (AbStrUtil.isEmpty(intent.getStringExtra("content_text"))) {
			
			
		} else {
			record_content_edit.setText(intent.getStringExtra("content_text"));
		}
	}
	
	@Override
	protected void findViewById() {
		titlebar = (TitleBarView) findViewById(R.id.consult_titlebar);
		record_content_edit = (ClearEditText) findViewById(R.id.record_content_edit);
		consult_text_detail = (TextView) findViewById(R.id.consult_text_detail);
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_consult_detail);
	}
	
	@Override
	protected void setListener() {
		titlebar.setTitle(getString(R.string.detail_describe));
		titlebar.setLeftImg(R.drawable.button_back);
		titlebar.setRightText(getString(R.string.save));
		titlebar.setLeftImgListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				AppManager.getAppManager().finishActivity();
				// The editor is cleared, and the soft keyboard hidden, after the finish call has
				// been made.
				if (record_content_edit.getText().toString().length() > 0) {
					record_content_edit.setText("");
				}
				Utils.hideSoftInput(DetailActivity.this);
			}
		});
		titlebar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every known id saves the same way. Any other id makes the save button do
				// nothing.
				switch (mId) {
				case SIGN_SYMPTOMS:
					onSave();
					break;
				
				case CONSULT_PROBLEM:
					onSave();
					break;
				
				case HOPE_HELP:
					onSave();
					break;
				default:
					break;
				}
			}
		});

	}
	
	/**
	 * 保存描述
	 */
	public void onSave() {
		int content_length = record_content_edit.getText().toString().trim().length();
		// The trimmed length must be from 20 to 2000 characters inclusive. For example, 19
		// characters after trimming show the toast and keep the screen open, while 20 are
		// accepted.
		if (content_length >= 20 && content_length <= 2000) {
			describeText = record_content_edit.getText().toString().trim();
			Utils.hideSoftInput(this);
			intent = new Intent();
			intent.putExtra("id", mId);
			intent.putExtra("describeText", describeText);
			// RESULT_OK together with the id lets the caller send the text to the right field.
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showToast("内容长度只能在20-2000个字之间");
		}
	}
}
