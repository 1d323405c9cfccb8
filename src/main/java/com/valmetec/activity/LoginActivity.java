/*
 * Logs a user in with phone number and password and saves the returned account. The login button
 * checks the trimmed input and posts it. On a state of "1" it builds a UserInfo, stores it in
 * Constant and in local storage, runs the one-shot listener given to setListener, and closes the
 * page. Other states show the server's error text. The title-bar button and the link lead to
 * registration and password recovery instead.
 */
package com.valmetec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.http.RequestTools;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.TitleBarView;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * @Description:登录
 */
public class LoginActivity extends BaseActivity {

	/**
	 * 登录成功后的回调
	 */
	public interface LoginListener {
		void onSuccess();
	}

	// 下一次登录成功后要执行的回调，执行一次后清除
	private static LoginListener mListener;

	// 控件
	private TitleBarView titlebar;
	private ClearEditText login_editePhoneNum;
	private ClearEditText login_editePwd;
	private Button login_btnCommit;
	private TextView login_btnFindPwd;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void findViewById() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("登录");
		titlebar.setLeftImg(R.drawable.button_back);
		titlebar.setRightText(getResources().getString(R.string.registration));
		login_editePhoneNum = (ClearEditText) findViewById(R.id.login_phoneedit); // 手机号码
		login_editePwd = (ClearEditText) findViewById(R.id.login_passedit); // 密码
		login_btnCommit = (Button) findViewById(R.id.login_button); // 登录
		login_btnFindPwd = (TextView) findViewById(R.id.login_findpwd); // 忘记密码
	}

	@Override
	protected void setListener() {
		titlebar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 注册
		titlebar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.showRegist(LoginActivity.this);
			}
		});
		login_btnFindPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindPwdActivity.showFindPwdActivity(LoginActivity.this);
			}
		});
		login_btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = login_editePhoneNum.getText().toString().trim();
				String password = login_editePwd.getText().toString().trim();
				if (checkInfo(phoneNum, password)) {
					login(phoneNum, password);
				}
			}
		});
	}

	/**
	 * @fuction 检查输入信息
	 */
	private boolean checkInfo(String phoneNum, String password) {
		// The inputs arrive trimmed, so blanks count as empty. The checks run in order and only
		// the first failing one is shown.
		if ("".equals(phoneNum)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!phoneNum.matches("^1[3|4|5|7|8][0-9]\\d{8}$")) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return false;
		} else if ("".equals(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * @fuction 用户登录，成功后保存用户信息（与注册后的自动登录相同）
	 */
	private void login(String phoneNum, final String password) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		AbRequestParams paramsLogin = new AbRequestParams();
		// The phone number is sent under the key email.
		paramsLogin.put("email", phoneNum);
		paramsLogin.put("password", password);
		mAbhttpUtil.post("https://mobileapi.health-service.example/mobile5//login", paramsLogin,
				new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						// An empty reply ends without a message; the progress dialog is still
						// removed in onFinish.
						if (content == null || content.length() == 0) {
							return;
						}
						try {
							JSONObject jsonob = new JSONObject(content);
							if ("1".equals(jsonob.getString("state"))) {
								UserInfo userInfo = new UserInfo();
								// getString throws on any missing field, which ends in the catch
								// and shows the connection error.
								userInfo.setUid(jsonob.getString("uid"));
								userInfo.setNick_name(jsonob.getString("nick_name"));
								userInfo.setUser_type(jsonob.getString("user_type"));
								userInfo.setEmail(jsonob.getString("email"));
								userInfo.setEmail_confirm(jsonob.getString("email_confirm"));
								userInfo.setMobile(jsonob.getString("mobile"));
								userInfo.setMobile_confirm(jsonob.getString("mobile_confirm"));
								// The cookie is URL-encoded as UTF-8 once, here, and stored in
								// that form.
								userInfo.setCookie(URLEncoder.encode(jsonob.getString("cookie"), "UTF-8"));
								userInfo.setPassword(password);

								Constant.userInfo = userInfo;
								UserInfo.storStorUserInfo(LoginActivity.this, userInfo);
								// 我的订单登录云信时读取的用户id
								getSharedPreferences("loginpat", 0).edit().putString("userid", userInfo.getUid()).commit();
								showToast("登录成功");
								// The listener is taken and cleared before it runs, so it fires at
								// most once, and a listener set while it runs is kept for the next
								// login.
								LoginListener listener = mListener;
								mListener = null;
								if (listener != null) {
									listener.onSuccess();
								}
								finish();
							} else {
								// 按服务器返回的状态码提示，如 -100 用户名或密码不正确
								String error = RequestTools.checkError(jsonob);
								// When checkError returns null, the generic wrong-credentials text
								// is shown.
								showToast(error != null ? error : "用户名或密码不正确");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("连接服务器失败,请稍后重试");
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
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast("连接服务器异常,请稍后重试");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 未登录就离开时，丢掉调用者设置的回调
		if (isFinishing()) {
			// isFinishing is false when the page is only being recreated, e.g. on rotation, so the
			// listener survives that.
			mListener = null;
		}
	}

	/**
	 * 设置下一次登录成功后的回调，在启动登录界面之前调用
	 */
	public static void setListener(LoginListener listener) {
		// Replaces any earlier listener that has not yet been used.
		mListener = listener;
	}

	/**
	 * @fuction 跳转到登录界面
	 */
	public static void showLoginActivity(Context con) {
		Intent intent = new Intent(con, LoginActivity.class);
		// 从Application等非Activity的Context启动时需要新的任务栈
		if (!(con instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		con.startActivity(intent);
	}
}
