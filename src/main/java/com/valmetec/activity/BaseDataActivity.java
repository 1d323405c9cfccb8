/*
 * Collects the basic first-visit record details for the patient named in the intent: visit time,
 * hospital, department and initial diagnosis. It then forwards them to CompleteDataActivity. The
 * time comes from a TimePickerView shown as a dialog when the time field is tapped; the other
 * three are typed in. Both the title bar's right button and the confirm button run checkInput.
 * That method copies the fields into members and allows the next screen only when all three text
 * fields are filled.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbStrUtil;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TimePickerView;
import com.valmetec.view.TitleBarView;

/*
 * 填写初诊病例基本信息
 */
public class BaseDataActivity extends BaseActivity implements View.OnClickListener {
	private TitleBarView phone_consult_titlebar;
	private TextView text_choice_time;
	private EditText text_choice_hospital;
	private EditText text_choice_department;
	private EditText text_choice_diagnose;
	private RoundImageView user_img;
	private TextView record_user_name;
	private TextView record_user_sex;
	private Button record_add_confirm;
	private TimePickerView start_time;
	private String time;
	private String hospital;
	private String department;
	private String diagnose;
	private String patient_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This uses text_choice_time and user_img, so those views must already be bound by
		// findViewById when super.onCreate returns.
		start_time = new TimePickerView(this, text_choice_time);
		start_time.setOnClickListener(this);
		// The picker is initialised with the current system time.
		Time startTime = new Time();
		startTime.setToNow(); // 取得系统时间。
		start_time.init(this, text_choice_time, startTime);
		String img = getIntent().getStringExtra("imgurl");
		String consult_user = getIntent().getStringExtra("name");
		patient_id = getIntent().getStringExtra("pid");
		AbImageDownloader mAbImageDownloader = new AbImageDownloader(getApplicationContext());
		// The avatar is requested at 50 by 50.
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);
		user_img.setImageUrl(img, mAbImageDownloader);
		record_user_name.setText(consult_user);

	}

	@Override
	protected void findViewById() {
		record_add_confirm = (Button) findViewById(R.id.record_add_confirm);
		phone_consult_titlebar = (TitleBarView) findViewById(R.id.phone_consult_titlebar);
		text_choice_time = (TextView) findViewById(R.id.text_choice_time);
		text_choice_hospital = (EditText) findViewById(R.id.text_choice_hospital);
		text_choice_department = (EditText) findViewById(R.id.text_choice_department);
		text_choice_diagnose = (EditText) findViewById(R.id.text_choice_diagnose);
		record_user_name = (TextView) findViewById(R.id.record_user_name);
		user_img = (RoundImageView) findViewById(R.id.user_img);
		record_user_sex = (TextView) findViewById(R.id.record_user_sex);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_consult_record);
	}

	@Override
	protected void setListener() {
		/**
		 * 选择时间点击事件
		 */
		text_choice_time.setOnClickListener(this);
		phone_consult_titlebar.setTitle(getString(R.string.treat_records));
		phone_consult_titlebar.setLeftImgListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phone_consult_titlebar.setRightText("下一步");
		phone_consult_titlebar.setRightTextColor();// 替换文字颜色
		phone_consult_titlebar.setRightClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				if (checkInput()) {
					// diagnose is sent both as "pmid_title" and as "c13". The cookie is read from
					// Constant.userInfo, which must be non-null at this point.
					Intent intent = new Intent();
					intent.putExtra("cookie", Constant.userInfo.getCookie());
					intent.putExtra("pmid_title", diagnose);
					intent.putExtra("c1", time);
					intent.putExtra("c2", hospital);
					intent.putExtra("c3", department);
					intent.putExtra("c13", diagnose);
					intent.putExtra("patient_id", patient_id);
					intent.setClass(BaseDataActivity.this, CompleteDataActivity.class);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					startActivity(intent);
				}
			}
		});
		// The confirm button is hidden, which leaves the title bar action as the visible way
		// forward; its listener repeats that action.
		record_add_confirm.setVisibility(View.GONE);
		record_add_confirm.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					Intent intent = new Intent();
					intent.putExtra("cookie", Constant.userInfo.getCookie());
					intent.putExtra("pmid_title", diagnose);
					intent.putExtra("c1", time);
					intent.putExtra("c2", hospital);
					intent.putExtra("c3", department);
					intent.putExtra("c13", diagnose);
					intent.putExtra("patient_id", patient_id);
					intent.setClass(BaseDataActivity.this, CompleteDataActivity.class);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					startActivity(intent);
				}
			}
		});
	}

	/*
	 * 检查用户输入信息是否有效
	 */
	private boolean checkInput() {
		// Fields are checked in the order hospital, department, diagnosis, and only the first
		// empty one is reported. Time is not checked, so whatever the time field holds is sent.
		boolean flag = false;
		time = text_choice_time.getText().toString();
		hospital = text_choice_hospital.getText().toString();
		diagnose = text_choice_diagnose.getText().toString();
		department = text_choice_department.getText().toString();
		if (AbStrUtil.isEmpty(hospital)) {
			showToast("请填写医院");
		} else if (AbStrUtil.isEmpty(department)) {
			showToast("请填写就科室");
		} else if (AbStrUtil.isEmpty(diagnose)) {
			showToast("请填写初步诊断");
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_choice_time:
			// Dialog id 1 shows the time picker with zero padding.
			setDialogPadding(0);
			showDialog(1, start_time);
			break;
		default:
			break;
		}
	}
}
