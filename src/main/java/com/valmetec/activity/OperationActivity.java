/*
 * Books an operation appointment with a chosen doctor. onCreate reads the session cookie and uid
 * from Constant.userInfo and the doctor's details from Intent extras, fills the header, and sets
 * up a time picker whose label starts at the "未选择" placeholder. A single onClick handles both the
 * time label and the submit button. Submitting checks name, phone and time in order, stores the
 * entries in fields, then qinqiushuju posts them. The server's status code decides whether the
 * screen moves on or shows a message.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.util.AppManager;
import com.valmetec.util.Utils;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.ConsultTimePickerView;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import org.json.JSONObject;

public class OperationActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarView shoushu_consult_titlebar;
	private RoundImageView shoushu_doctor_icon;
	private TextView doctor_name;
	private TextView doctor_work_name;
	private TextView doctor_hospital;
	private TextView doctor_department;
	private RelativeLayout relative_doctor_start_time;
	private TextView mStartTime;
	private ConsultTimePickerView shoushu_start_time;
	private ClearEditText shoushu_edit_text;
	private ClearEditText  shoushu_edit_name;
	private Button shoushu_button;
	/**
	 * Doctor name, photo URL, department, title and hospital from the launching Intent;
	 * shoushu_name holds the applicant name typed at submit time.
	 */
	private String d_name, d_pic, doctor_keshi, doctor_zhicheng,
			doctor_yiyuanmingzi,shoushu_name;
	private String doctor_id;
	/**
	 * Set from the phone box on submit, just before qinqiushuju reads it.
	 */
	private String shoushu_number;
	private String cookie;// 用户cookie
	private String uid;// 用户uid
	private RelativeLayout relative_consult_user;

	@Override
	protected void findViewById() {
		shoushu_consult_titlebar = (TitleBarView) findViewById(R.id.shoushu_consult_titlebar);
		shoushu_doctor_icon = (RoundImageView) findViewById(R.id.shoushu_doctor_icon);
		doctor_name = (TextView) findViewById(R.id.shoushu_doctor_name);
		doctor_work_name = (TextView) findViewById(R.id.shoushu_doctor_work_name);
		doctor_hospital = (TextView) findViewById(R.id.shoushu_doctor_hospital);
		doctor_department = (TextView) findViewById(R.id.shoushu_doctor_department);
		relative_doctor_start_time = (RelativeLayout) findViewById(R.id.shoushu_relative_doctor_start_time);
		mStartTime = (TextView) findViewById(R.id.shoushu_start_time);
		shoushu_edit_text = (ClearEditText) findViewById(R.id.shoushu_edit_text);
		// Forces a numeric keyboard for the phone box; validation still happens in onClick.
		shoushu_edit_text.setInputType(InputType.TYPE_CLASS_NUMBER);
		shoushu_button = (Button) findViewById(R.id.shoushu_yuyue_button);
		shoushu_edit_name = (ClearEditText) findViewById(R.id.shoushu_edit_text_name);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.operation_yuyue);
	}

	@Override
	protected void setListener() {
		shoushu_consult_titlebar.setLeftImg(R.drawable.button_back);
		shoushu_consult_titlebar
				.setLeftImgListener(new View.OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						AppManager.getAppManager().finishActivity(
								OperationActivity.this);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Needs Constant.userInfo to be set before this screen opens, or this line throws.
		cookie = Constant.userInfo.getCookie();
		uid = Constant.userInfo.getUid();
		doctor_id = getIntent().getStringExtra("doctor_id");
		d_name = getIntent().getStringExtra("d_name");
		d_pic = getIntent().getStringExtra("d_pic");
		doctor_keshi = getIntent().getStringExtra("doctor_keshi");
		doctor_zhicheng = getIntent().getStringExtra("doctor_zhicheng");
		doctor_yiyuanmingzi = getIntent().getStringExtra("doctor_yiyuanmingzi");
		shoushu_consult_titlebar.setTitle("手术预约");
		AbImageDownloader mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);
		shoushu_doctor_icon.setImageUrl(d_pic, mAbImageDownloader);
		doctor_hospital.setText(doctor_yiyuanmingzi);
		doctor_department.setText(doctor_keshi);
		doctor_name.setText(d_name);
		doctor_work_name.setText(doctor_zhicheng);

		// Registers this activity as the click handler for the time label and the submit button,
		// which onClick tells apart by view id.
		initSetListener();
		shoushu_start_time = new ConsultTimePickerView(this, mStartTime);
		Time time = new Time();
		time.setToNow();
		// Starts the picker at the current time; the picker is also given mStartTime, the label
		// that shows the chosen value.
		shoushu_start_time.init(this, mStartTime, time);
		// Set last so the label opens on the placeholder that onClick checks to decide whether a
		// time was picked.
		mStartTime.setText("未选择");
	}

	/**
	 * Posts the booking form. The time label is turned into a dash-separated value: text shaped
	 * like "Y 年 M 月 D 日" becomes "Y-M-D", and anything else passes through unchanged. It relies on
	 * onClick having filled shoushu_number and shoushu_name first.
	 */
	private void qinqiushuju() {
		AbRequestParams params = new AbRequestParams();
		params.put("user_tel_time", mStartTime.getText().toString()
				.replace(" 年 ", "-").replace(" 月 ", "-").replace(" 日", ""));
		params.put("uid", uid);
		params.put("cookie", cookie);
		params.put("doctor_uid", doctor_id);
		params.put("phone", shoushu_number);
		params.put("user_name", shoushu_name);

		mAbhttpUtil.post("https://mobileapi.example/mobile5/operation?", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						showToast("预约失败");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// An empty or null body is ignored with no message.
						if (null == content || content.length() == 0)
							return;
						try {
							JSONObject obj = new JSONObject(content);
							// getString throws if "status" is missing, which lands in the catch
							// below and shows the retry toast.
							String status = obj.getString("status");
							// Only "1" counts as booked. It then opens FamousCircleActivity tagged
							// from "shoushu" and closes this form. "-1" and "-6" show their own
							// messages, and any other status shows nothing.
							if (status.equals("1")) {
								showToast("预约成功");
								Intent intent = new Intent(
										OperationActivity.this,
										FamousCircleActivity.class);
								intent.putExtra("from", "shoushu");
								startActivity(intent);
								finish();
							} else if (status.equals("-1")) {
								showToast("预约失败");
							} else if (status.equals("-6")) {
								showToast("请不要过多下单，请联系客服人员处理");
							}
						} catch (Exception e) {
							// Duration 0 is Toast.LENGTH_SHORT.
							Toast.makeText(OperationActivity.this, "获取失败，请稍后重试",
									0).show();
						}
					}

				});
	}

	private void initSetListener() {
		mStartTime.setOnClickListener(this);
		shoushu_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Tapping the time label opens the picker through the base class dialog helpers, with
		// dialog id 1 and no padding.
		case R.id.shoushu_start_time:
			setDialogPadding(0);
			showDialog(1, shoushu_start_time);
			break;
		// The checks run in order: name first, then phone, then time. Each failure shows one toast
		// and stops at the first problem. Example: an empty name with a valid phone reports only
		// the name.
		case R.id.shoushu_yuyue_button:
			shoushu_number = shoushu_edit_text.getText().toString().trim();
			shoushu_name = shoushu_edit_name.getText().toString().trim();
			if(shoushu_name.equals("")){
				showToast("请输入申请人");
				break;
			}
			// The empty test is checked after IsValidMobileNo, so an empty string must also pass
			// through that method.
			if (Utils.IsValidMobileNo(shoushu_number)
					&& !shoushu_number.equals("")) {
			} else {
				showToast("请填写正确电话号码");
				break;
			}
			if (mStartTime.getText().toString().trim().equals("未选择")) {
				showToast("请填写期望时间");
			} else {
				qinqiushuju();
			}
			break;
		}
	}
}
