/*
 * Runs the sign-up screen: the user enters a phone number, asks the server for a verification
 * code, then submits phone, password and code to register. Button clicks go through one shared
 * listener, which validates input and posts form parameters with the inherited mAbhttpUtil. A
 * successful code request starts a Timer that ticks once a second into mHandler, which counts the
 * shared time field down from 60 and keeps the send-code button disabled meanwhile. A successful
 * registration immediately posts a login request, stores the returned user data and opens
 * MainFragmentActivity.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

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

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:注册
 */
public class RegisterActivity extends BaseActivity {

	// 控件
	private TitleBarView titlebar;
	private ClearEditText registration_editePhoneNum;
	private ClearEditText registration_editeCode;
	private ClearEditText registration_editePwd;
	private Button registration_btnCommit;
	private Button registration_btnSendcode;
	private TextView registration_btnRule;
	private CheckBox registration_ckb;

	private Intent intent;
	/**
	 * Holds the "register" intent extra; the back button compares it with "first_register".
	 * showRegist sets no extra, so in that path it is null.
	 */
	private String register;
	/**
	 * Created anew on each successful code request; it is cancelled when time reaches zero or in
	 * onDestroy. The volatile time field below is written by the click handler and mHandler and
	 * read by the timer thread.
	 */
	private Timer timer;
	// 时间倒计数
	private volatile int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		register = getIntent().getStringExtra("register");
		// The layout must be set before findViewById looks up its views, and setListener must run
		// after findViewById because it dereferences the buttons found there.
		loadViewLayout();
		findViewById();
		time = 60; // 一分钟后才能重新获取验证码
		setListener();
	}

	@Override
	protected void findViewById() {

		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(getResources().getString(R.string.registration));
		titlebar.setLeftImg(R.drawable.button_back);
		titlebar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 回收键盘
				Utils.hideSoftInput(RegisterActivity.this);
				// When started with "first_register" the activity calls finish() itself and then
				// also asks AppManager to finish its current activity.
				if ("first_register".equals(register)) {
					finish();
				}
				AppManager.getAppManager().finishActivity();

			}
		});

		registration_editePhoneNum = (ClearEditText) findViewById(R.id.registration_phoneedit); // 手机号码的ClearEditText
		registration_editeCode = (ClearEditText) findViewById(R.id.registration_vercodeedit);   // 验证码的ClearEditText
		registration_editePwd = (ClearEditText) findViewById(R.id.registration_passedit);           // 密码的ClearEditText
		registration_btnCommit = (Button) findViewById(R.id.reg_button);        // 提交的Button
		registration_btnSendcode = (Button) findViewById(R.id.getcode_button); // 发送验证码的Button
		registration_btnRule = (TextView) findViewById(R.id.reg_agreement);    // 用户注册协议的TextView
		registration_ckb = (CheckBox) findViewById(R.id.checkbox);                 // 同意用户注册协议的CheckBox

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_registration);

	}

	@Override
	protected void setListener() {
		registration_btnCommit.setOnClickListener(listener);
		registration_btnSendcode.setOnClickListener(listener);
		registration_btnRule.setOnClickListener(listener);

	}

	/**
	 * @fuction 使用Handler刷新UI界面
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so it may touch the button. Each message decrements time first:
		// starting from 60, the first tick shows "59秒", and the tick that brings time to 0
		// restores the label and re-enables the button.
		public void handleMessage(Message msg) {
			time--;
			if (time > 0) {
				registration_btnSendcode.setText(String.valueOf(time) + "秒");
				registration_btnSendcode.setEnabled(false); // Button不可点
			} else {
				registration_btnSendcode
						.setText(getString(R.string.get_phoneregist_editeCode));
				registration_btnSendcode.setEnabled(true); // Button可以点击
			}
		}
	};

	/**
	 * @fuction 监听器
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 获取验证码
			case R.id.getcode_button:
				String phoneNum = registration_editePhoneNum.getText().toString();
				// Only the length is checked here, so any 11-character input is sent; the stricter
				// pattern is applied only on submit in checkInfo.
				if (phoneNum.length() != 11) {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 发送验证码
					time = 60;
					// time was reset to 60 just above, so a new countdown always starts from a
					// full minute.
					AbRequestParams params = new AbRequestParams();
					params.put("mobile", phoneNum);
					getCode("http://mobileapi.health-service.example/mobile5/captcha", params);
				}
				break;
			// 用户注册协议
			case R.id.reg_agreement:
				RuleActivity.showRule(RegisterActivity.this);
				break;
			// 提交
			case R.id.reg_button:
				// An empty or blank code stops submission before the phone and password are
				// checked.
				if (registration_editeCode == null
						|| "".equals(registration_editeCode.getText().toString().trim())) {
					Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (checkInfo(
							registration_editePhoneNum.getText().toString().trim(),
							registration_editePwd.getText().toString().trim())) {

						AbRequestParams paramsRegist = new AbRequestParams();
						paramsRegist.put("mobile", registration_editePhoneNum
								.getText().toString().trim());
						paramsRegist.put("passwd", registration_editePwd.getText()
								.toString().trim());
						// Unlike mobile and passwd, the code is sent without trimming.
						paramsRegist.put("code", registration_editeCode.getText()
								.toString());
						paramsRegist.put("user_type", "0");
						paramsRegist.put("register_from", "4");
						regist("https://mobileapi.health-service.example/mobile5/register", paramsRegist);

					}
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * @fuction 检查输入信息
	 */
	private boolean checkInfo(String phoneNum, String password) {

		// 号码是否为空
		if (phoneNum == null || "".equals(phoneNum)) {
			// Checks run in order and stop at the first failure, so only one toast appears. For
			// example, "13812345678" passes the pattern (11 digits, leading 1, second digit from
			// the class), while "12812345678" fails at its second digit.
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 格式是否正确（正则表达式）
		else if (!phoneNum.matches("^1[3|4|5|7|8][0-9]\\d{8}$")) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 密码是否在长度范围内
		else if (!(password.length() >= 6 && password.length() <= 16)) {
			// The trimmed length must be 6 to 16 inclusive; "abc12" (5) fails and "abc123" (6)
			// passes.
			Toast.makeText(this, "请输入长度为6至16位密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 是否勾选注册协议
		else if (!registration_ckb.isChecked()) {
			// Reached only when phone and password are both valid, so the agreement box is checked
			// last.
			Toast.makeText(this, "请确认您已同意用户注册协议", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;

	}

	@SuppressWarnings("deprecation")
	/**
	 * @fuction 获取验证码
	 */
	private void getCode(String stringUrl, AbRequestParams params) {
		// The HTTP helper is fetched lazily and shared with regist, so whichever request runs
		// first creates it.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		mAbhttpUtil.post(stringUrl, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				    JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// State "99" starts the countdown. The TimerTask runs at once and then every
					// 1000 ms on the timer's own thread; it never touches views, it only posts to
					// mHandler. It cancels itself once mHandler has brought time to 0 or below.
					if ("99".equals(jsonObject.getString("state"))) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								if (time <= 0) {
									timer.cancel();
								} else {
									mHandler.sendEmptyMessage(0);
								}
							}
						}, 0, 1000);
					} else if("-2".equals(jsonObject.getString("state"))){
						// State "-2" means the number is already registered, so no countdown
						// starts and the button stays enabled.
						Toast.makeText(RegisterActivity.this, "该手机号已被注册",
								Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(RegisterActivity.this, "获取验证码失败,请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// A body that is not JSON, or has no "state" key, gets the same toast as an
					// unknown state.
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, "获取验证码失败,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}

			}

			// 开始执行前
			@Override
			public void onStart() {
				super.onStart();
				// This dialog is removed in onFinish, which the listener's comment says runs after
				// both success and failure.
				showProgressDialog(getString(R.string.loading_data_label));
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				Toast.makeText(RegisterActivity.this, "连接服务器异常,请稍后重试",
						Toast.LENGTH_SHORT).show();
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}

		});
	}

	/**
	 * @fuction 用户注册
	 */
	@SuppressWarnings("deprecation")
	private void regist(String stringUrl, AbRequestParams params) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		mAbhttpUtil.post(stringUrl, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// State "111" triggers an automatic login. The same trimmed phone and password
					// are sent under the keys "email" and "password".
					if ("111".equals(jsonObject.getString("state"))) {
						Toast.makeText(RegisterActivity.this, "注册成功",
								Toast.LENGTH_SHORT).show();
						// 注册成功后自动登陆
						AbRequestParams paramsLogin = new AbRequestParams();
						paramsLogin.put("email", registration_editePhoneNum
								.getText().toString().trim());
						paramsLogin.put("password", registration_editePwd
								.getText().toString().trim());
						mAbhttpUtil
								.post("https://mobileapi.health-service.example/mobile5//login", paramsLogin,
										new AbStringHttpResponseListener() {
											// 获取数据成功会调用这里
											@Override
											public void onSuccess(
													int statusCode, String content) {
												// An empty login response returns without a toast;
												// the activity is still closed in onFinish.
												if (content == null|| content.length()==0) {
													return;
												}
												try {
													JSONObject jsonob = new JSONObject(
															content);
													// Only state "1" builds the session. Any other state
													// shows nothing, and the user is left on the
													// previous screen once this activity finishes.
													if ("1".equals(jsonob
															.getString("state"))) {
														UserInfo userInfo = new UserInfo();
														userInfo
																.setUid(jsonob
																		.getString("uid"));
														userInfo
																.setNick_name(jsonob
																		.getString("nick_name"));
														userInfo
																.setUser_type(jsonob
																		.getString("user_type"));
														userInfo.setEmail(jsonob.getString("email"));
														userInfo
																.setEmail_confirm(jsonob
																		.getString("email_confirm"));
														userInfo
																.setMobile(jsonob.getString("mobile"));
														userInfo
																.setMobile_confirm(jsonob
																		.getString("mobile_confirm"));
														// The cookie is URL-encoded as UTF-8 before it is
														// stored.
														userInfo.setCookie(URLEncoder.encode(jsonob.getString("cookie"), "UTF-8"));
														userInfo.setPassword(registration_editePwd.getText().toString().trim());

														// The user is kept both in the static
														// Constant.userInfo and in persistent storage, so
														// later screens can read it either way.
														Constant.userInfo = userInfo;
														UserInfo.storStorUserInfo(RegisterActivity.this,userInfo);
														//进入主界面
														Intent intent = new Intent(RegisterActivity.this,MainFragmentActivity.class);
														// If MainFragmentActivity is already in the task,
														// the activities above it are cleared rather than a
														// second copy being stacked.
														intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(intent);
														
													}
												} catch (Exception e) {
													e.printStackTrace();
													Toast.makeText(RegisterActivity.this, "登陆失败,请稍后重试",
															Toast.LENGTH_SHORT).show();
												}
											}

											// 开始执行前
											@Override
											public void onStart() {
												super.onStart();
												showProgressDialog("正在登陆,请稍后...");
											}

											// 完成后调用，失败，成功
											@Override
											public void onFinish() {
												super.onFinish();
												removeProgressDialog();
												// The registration screen closes after every login
												// attempt, whether it succeeded or failed.
												RegisterActivity.this.finish();
											}

											// 失败，调用
											@Override
											public void onFailure(
													int statusCode,
													String content,
													Throwable error) {
												Toast.makeText(RegisterActivity.this, "登陆失败,请稍后重试",
														Toast.LENGTH_SHORT).show();
											}

										});
						
						
					} else if ("-2".equals(jsonObject.getString("state"))) {
						Toast.makeText(RegisterActivity.this, "该手机号已被注册",
								Toast.LENGTH_SHORT).show();
					} else if ("-7".equals(jsonObject.getString("state"))) {
						Toast.makeText(RegisterActivity.this, "验证码输入有误",
								Toast.LENGTH_SHORT).show();
					} else if ("-1".equals(jsonObject.getString("state"))) {
						Toast.makeText(RegisterActivity.this, "短信不足,请稍后重试",
								Toast.LENGTH_SHORT).show();
					} else {
						// Any state not handled above, including a missing code, falls back to
						// asking for the verification code.
						Toast.makeText(RegisterActivity.this, "请输入验证码",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed registration response does not start a login attempt.
					Toast.makeText(RegisterActivity.this, "注册失败,请稍后重试",
							Toast.LENGTH_SHORT).show();
				}

			}

			// 开始执行前
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在注册,请稍后...");
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				Toast.makeText(RegisterActivity.this, "获取数据失败,请稍后重试...",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer and dropping any queued messages keeps ticks from updating the button
		// after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * @param con
	 * @fuction 跳转到注册界面
	 */
	public static void showRegist(Context con) {
		// No "register" extra is added, so the back button's "first_register" branch is skipped
		// for screens opened this way.
		Intent intent = new Intent(con, RegisterActivity.class);
		con.startActivity(intent);
	}
}
