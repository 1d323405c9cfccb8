/*
 * Changes the logged-in user's phone number in two server steps. First the code button checks the
 * typed number and posts it with the user id, and on success it starts a one-second countdown that
 * disables the button. Then the submit button posts the number with the typed SMS code. When the
 * server accepts it, the shared user info, the stored copy and AccountManageActivity are all
 * updated, and the new number is returned as the activity result. A Timer thread drives the
 * countdown through a main-thread Handler, which owns the shared time counter, and onDestroy stops
 * both.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.util.AppManager;
import com.valmetec.util.Utils;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.TitleBarView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户---修改手机码
 */

public class AccountChangePhoneActivity extends BaseActivity {
	private TitleBarView titleBar;
	private ClearEditText findpwd_phoneedit;
	private ClearEditText findpwd_vercodeedit;
	private Button findpwd_getcode_button;
	private Button change_phone_button;
	private String mobile;
	private String phone_number;

	private String id;
	/**
	 * Seconds left in the resend countdown. Each click that passes the number check resets it to
	 * 60, and the handler decrements it.
	 */
	private int time;
	private Timer mTimer;

	private AbHttpUtil mAbHttpUtil;
	private String mobile_confirm_code;
	private Intent data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user, id stays null and is posted as such.
		if (Constant.userInfo != null) {
			id = Constant.userInfo.getUid();
		}
		time = 60;
	}

	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		change_phone_button = (Button) findViewById(R.id.change_phone_button);
		findpwd_getcode_button = (Button) findViewById(R.id.findpwd_getcode_button);
		findpwd_phoneedit = (ClearEditText) findViewById(R.id.findpwd_phoneedit);
		findpwd_vercodeedit = (ClearEditText) findViewById(R.id.findpwd_vercodeedit);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_account_change_phone);
	}

	@Override
	protected void setListener() {
		titleBar.setTitle(getString(R.string.change_phone_number));
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
				Utils.hideSoftInput(AccountChangePhoneActivity.this);
			}
		});
		change_phone_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobile_confirm_code = findpwd_vercodeedit.getText().toString()
						.trim();
				phone_number = findpwd_phoneedit.getText().toString().trim();
				// The submitted number is taken from the field at submit time, not from the one
				// that requested the code, and it is not checked against the phone pattern here.
				mobile = phone_number;
				// trim() never returns null, so in practice only the empty check rejects input.
				if (mobile_confirm_code != null
						&& !"".equals(mobile_confirm_code)) {
					sendPhoneNumberToService();

				} else {
					showToast("请输入正确的手机验证码");
				}

			}
		});

		findpwd_getcode_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = findpwd_phoneedit.getText().toString().trim();
				// Requires 11 characters: a leading 1, one of the listed second characters, then
				// nine digits; for example 13812345678 passes and 12812345678 is rejected.
				if (mobile.matches("^1[3|4|5|7|8][0-9]\\d{8}$")) {

					time=60;
					getCodeFromService();

				} else {
					showToast("请输入正确手机号");
				}
			}

		});

	}

	public static void showAccountChangePhoneActivity(Context mContext) {
		Intent intent = new Intent(mContext, AccountChangePhoneActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 获取手机验证码
	 */
	public void getCodeFromService() {
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(this);
		}

		AbRequestParams params = new AbRequestParams();
		String url = "http://mobileapi.doctorapp.example/mobile5/change_mobile";

		params.put("id", id);
		params.put("mobile", mobile);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// An empty or null body, and any state not listed below, produce no message.
				if (content != null && content.length() != 0) {
					try {
						JSONObject object = new JSONObject(content);
						if ("-1".equals(object.getString("state"))) {
							showToast("手机号或者用户为空");
						} else if ("-4".equals(object.getString("state"))) {
							showToast("手机号不合法");

						} else if ("-9".equals(object.getString("state"))) {
							showToast("用户已绑定");
						} else if ("99".equals(object.getString("state"))) {
							// Cancelling an earlier countdown before starting a new one keeps two
							// tasks from sending ticks at once, which would count down twice per
							// second.
							if (mTimer != null) {
								mTimer.cancel();
							}
							mTimer = new Timer();
							// The task runs on the Timer thread, so it only posts a message, and
							// the Handler changes the button on the main thread. With delay 0 the
							// first tick comes at once, so the button reads 59秒 immediately; after
							// the 60th tick time is 0, the button is restored, and the next run
							// cancels the timer.
							mTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									if (time <= 0) {
										mTimer.cancel();
									} else {
										hanlder.sendEmptyMessage(0);
									}
								}
							}, 0, 1000);

							showToast("验证码发送成功");

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Network failures only reach the base listener, so the user sees no message.
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * 将手机号和验证码提交到服务器
	 */
	public void sendPhoneNumberToService() {
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(this);
		}

		AbRequestParams params = new AbRequestParams();
		String url = "http://mobileapi.doctorapp.example/mobile5/change_mobile/checkcode";

		params.put("id", id);
		params.put("mobile", mobile);
		params.put("mobile_confirm_code", mobile_confirm_code);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (content != null && content.length() != 0) {
					try {
						JSONObject object = new JSONObject(content);
						// State 2 means the change was accepted. The in-memory user, the persisted
						// user info and the account screen are updated before the activity
						// finishes, so all of them show the new number.
						if ("2".equals(object.getString("state"))) {
							showToast("手机号更换成功!");
							Constant.userInfo.setMobile(mobile);
							UserInfo.storStorUserInfo(AccountChangePhoneActivity.this, Constant.userInfo);
							AccountManageActivity.setPhone(mobile);
							data = new Intent();
							data.putExtra("phone_number", phone_number);
							// The result with phone_number only reaches callers that started this
							// screen for a result; showAccountChangePhoneActivity uses plain
							// startActivity.
							setResult(RESULT_OK, data);
							finish();
						} else if ("-2".equals(object.getString("state"))) {
							showToast("更改失败,输入参数可能为空");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
			}

		});

	}

	@Override
	protected void onDestroy() {
		// Stopping the timer and dropping any queued ticks keeps the Handler from touching the
		// button after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		hanlder.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 倒计时, 每秒更新获取验证码按钮
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			time = time - 1;
			if (time > 0) {
				findpwd_getcode_button.setText(time + "秒");
				findpwd_getcode_button.setEnabled(false);
			} else {
				findpwd_getcode_button.setText(getString(R.string.get_phoneregist_editeCode));
				findpwd_getcode_button.setEnabled(true);
			}
		};
	};

}
