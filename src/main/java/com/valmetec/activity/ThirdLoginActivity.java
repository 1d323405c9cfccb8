/*
 * Binds a third-party account to a phone number. The account is identified by the `userType` and
 * `tUid` extras read from the launching intent. Tapping the send-code button validates the number
 * and requests a code through `getCode`. When the server answers state "99", a `Timer` ticks once
 * a second and posts to `mHandler`, which counts the shared `time` field down and updates the
 * button. Tapping commit checks the number with `checkInfo` and calls `regist`. A successful bind
 * stores the returned user in `Constant.userInfo` and local storage, returns `RESULT_OK` and
 * closes. `onDestroy` stops both the timer and pending handler messages.
 */
package com.valmetec.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sample.AbNetworkImageView;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.util.Utils;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录 
 */
public class ThirdLoginActivity extends BaseActivity {
	private TitleBarView titlebar;
	private ClearEditText thirdlogin_editePhoneNum;//手机
	private ClearEditText thirdlogin_editeCode;//验证码
	private Button thirdlogin_btnCommit;//完成绑定
	private Button thirdlogin_btnSendcode;//发送验证码
	/**
	 * Shared by three parties: the click handler writes it, the timer thread reads it, and
	 * `mHandler` decrements it on the main thread; `volatile` makes each write visible to the
	 * timer thread.
	 */
	private volatile int time = 0;//时间
	private Timer timer;
	private String phoneNum;
	private Map<String,Object> res = null;
	private String userType;//用户类型
	private String tUid;//用户ID
	
	private TextView accountName;//用户类型
	private TextView nickName;//用户昵称
	private RoundImageView iconRoundImage;//用户头像
	private String userNickName;//用户昵称
	private String userIconUrlStr;
	private AbNetworkImageView iconNetWorkImage;
	/**
	 * Reads the third-party identity and display data from the intent, then fills in the nickname,
	 * account label and avatar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts at 60 so the countdown begins from 60 seconds; the send-code click resets it to
		// 60 again before each request.
		time = 60;
		userType = getIntent().getStringExtra("userType");
		tUid = getIntent().getStringExtra("tUid");
		userNickName= getIntent().getStringExtra("userNickName");
		userIconUrlStr = getIntent().getStringExtra("userIconUrlStr");
		Log.i("------------", "USERTYPE:"+userType+" ,TUID:"+tUid+" ,ICON:"+userIconUrlStr);
		// `nickName`, `accountName` and `iconRoundImage` are assigned only in `findViewById`, so
		// that method must already have run before these lines, or they dereference null.
		nickName.setText(userNickName);
		// Maps `userType` codes "0", "1" and "2" to a platform label; any other value, including
		// null, leaves the label as the layout set it.
		if ("0".equals(userType)) {
			accountName.setText("QQ");
		}else if ("1".equals(userType)) {
			accountName.setText("新浪微博");
		}else if ("2".equals(userType)) {
			accountName.setText("微信");
		}
		// 创建
		AbImageDownloader mAbImageDownloader = new AbImageDownloader(this);
		// 设置所需要显示的宽高
		mAbImageDownloader.setWidth(50);
		mAbImageDownloader.setHeight(50);
		iconRoundImage.setImageUrl(userIconUrlStr,mAbImageDownloader);
	}

	@Override
	protected void findViewById() {
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(getResources().getString(R.string.cooperation_login_title));
		titlebar.setLeftImg(R.drawable.button_back);
		titlebar.setLeftImgListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hides the keyboard before `finish` so it does not stay on screen over the
				// previous activity.
				Utils.hideSoftInput(ThirdLoginActivity.this);

				finish();
			}
		});
		thirdlogin_editePhoneNum = (ClearEditText) findViewById(R.id.login_phoneedit);
		thirdlogin_editeCode = (ClearEditText) findViewById(R.id.registration_vercodeedit);
		thirdlogin_btnCommit = (Button) findViewById(R.id.thirdlogin_button);
		thirdlogin_btnSendcode = (Button) findViewById(R.id.getcode_button);
		accountName = (TextView) findViewById(R.id.tips1_change);
		nickName = (TextView) findViewById(R.id.username);
		iconRoundImage = (RoundImageView) findViewById(R.id.roundnetworkicon);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_thirdlogin);
		
	}

	@Override
	protected void setListener() {
		// 获取验证码
		
		thirdlogin_btnSendcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				phoneNum = thirdlogin_editePhoneNum.getText().toString();
				// Accepts exactly 11 characters starting with 1, for example "13812345678": 1,
				// then 3 from the set, then 8, then eight more digits 12345678.
				if (phoneNum.matches("^1[3|4|5|7|8][0-9]\\d{8}$")) {
					// Resets the countdown here so a repeat request starts again from 60, even if
					// an earlier countdown reached zero.
					time = 60;
					AbRequestParams params = new AbRequestParams();
					params.put("user_mobile", phoneNum);
					getCode("http://mobileapi.example/mobile5/login/get_code?",params);
				} else {
					Toast.makeText(ThirdLoginActivity.this, "您输入的手机号格式不正确", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		// 提交绑定
		thirdlogin_btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only the phone number is validated before binding; the code field is sent as
				// typed.
				if (checkInfo(thirdlogin_editePhoneNum.getText().toString())) {
					AbRequestParams params = new AbRequestParams();
					params.put("user_mobile",thirdlogin_editePhoneNum.getText().toString());
					params.put("code", thirdlogin_editeCode.getText().toString());
					
					// These two intent extras identify which third-party account the server binds
					// to the phone number.
					params.put("user_type", userType);
					params.put("t_uid", tUid);
					regist("https://mobileapi.example/mobile5/login/bind?",params);
				}
			}

		});
		
		
		
		
		
		
		
	}

	/** 发送验证码 */
	private void getCode(String stringUrl,AbRequestParams params) {
		// 首先创建AbHttpUtil实例
		if (mAbhttpUtil == null) {
			// Created lazily on first use; `regist` applies the same check, so whichever request
			// runs first creates the shared instance.
			mAbhttpUtil = AbHttpUtil.getInstance(this);
		}
		mAbhttpUtil.get(stringUrl, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only state "99" starts the countdown; "-99", any other state, or unparsable
					// JSON all end in the same failure toast.
					if ("99".equals(jsonObject.getString("state"))) { // 发送获得验证码成功，开始倒计时
						timer = new Timer();
						// Runs at once and then every 1000 ms on the timer's own thread, so it
						// only posts to `mHandler` rather than touching views. It cancels itself
						// on the first tick after `mHandler` has brought `time` to 0.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (time <= 0) {
									timer.cancel();
								} else {
									mHandler.sendEmptyMessage(0);
								}
							}
						}, 0, 1000);
					}else if ("-99".equals(jsonObject.getString("state"))) {
						Toast.makeText(ThirdLoginActivity.this, "获取验证码失败,请稍后重试", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ThirdLoginActivity.this, "获取验证码失败,请稍后重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ThirdLoginActivity.this, "获取验证码失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}

			}

			// 开始执行前
			@Override
			public void onStart() {
				super.onStart();
				// 显示进度框
				showProgressDialog(getString(R.string.loading_data_label));
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				Toast.makeText(ThirdLoginActivity.this, "连接服务器异常,请稍后重试", Toast.LENGTH_SHORT).show();
			}

			// 完成后调用，失败，成功，都要调用
			@Override
			public void onFinish() {
				super.onFinish();
				// 移除进度框
				removeProgressDialog();

			}
		});
	}

	/** 注册 */
	private void regist(String stringUrl,AbRequestParams params) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this);
		}
		mAbhttpUtil.get(stringUrl, params,new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Both state "1" and state "2" count as a successful bind and go through the
					// same storing path.
					if ("1".equals(jsonObject.getString("state")) || "2".equals(jsonObject.getString("state"))) { // 绑定成功
						// 存储用户信息
						Log.i("-------", "绑定成功");
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(jsonObject.getString("uid"));
						// The cookie is stored URL-encoded as UTF-8, so code that later reads it
						// gets the encoded form.
						userInfo.setCookie(URLEncoder.encode(jsonObject.getString("cookie"), "UTF-8"));
						userInfo.setMobile(jsonObject.getString("mobile"));
						userInfo.setEmail(jsonObject.getString("email"));
						userInfo.setNick_name(jsonObject.getString("nick_name"));
						// Kept both in the global `Constant.userInfo` for the running app and in
						// local storage via `storStorUserInfo`.
						Constant.userInfo = userInfo;
						UserInfo.storStorUserInfo(ThirdLoginActivity.this,userInfo);
						// Tells the activity that started this one, through `RESULT_OK`, that the
						// bind succeeded before the screen closes.
						setResult(RESULT_OK);
						Toast.makeText(ThirdLoginActivity.this, "账号绑定成功", Toast.LENGTH_SHORT).show();
						finish();
					}
					else if ("0".equals(jsonObject.getString("state"))) {
						Toast.makeText(ThirdLoginActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();;
					}
					else if("504".equals(jsonObject.getString("state"))) {
						Toast.makeText(ThirdLoginActivity.this, "该手机号已绑定,请使用其他手机号", Toast.LENGTH_SHORT).show();;
					}
					else if("-7".equals(jsonObject.getString("state"))) {
						Toast.makeText(ThirdLoginActivity.this, "验证码输入有误", Toast.LENGTH_SHORT).show();;
					}
					else if("-2".equals(jsonObject.getString("state"))) {
						Toast.makeText(ThirdLoginActivity.this, "第三方账号内容不完整", Toast.LENGTH_SHORT).show();;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ThirdLoginActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported by the Java platform, so this branch is not
					// expected to run; if it did, no message would be shown.
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在注册,请稍后...");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				Toast.makeText(ThirdLoginActivity.this, "获取数据失败,请稍后重试...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its thread from posting further ticks once the activity is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		// Removes any tick messages already queued, so `handleMessage` does not update buttons of
		// a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** 检测用户信息是否完善 */
	private boolean checkInfo(String phoneNum) {
		// Returns true only for a non-null, non-empty number that matches the 11-digit pattern.
		// Each failing case shows its own toast and returns false.
		boolean flag = false;
		if (phoneNum == null || "".equals(phoneNum)) {
			Toast.makeText(ThirdLoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!phoneNum.matches("^1[3|4|5|7|8][0-9]\\d{8}$")) {
			Toast.makeText(ThirdLoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	// 用于倒计时
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the activity, so it may update the send-code button
		// directly.
		@Override
		public void handleMessage(Message msg) {
			// Each tick lowers the count by one. From 60 the first tick shows "59秒" and keeps the
			// button disabled. The tick that reaches 0 takes the else branch below.
			time--;
			if (time > 0) {
				thirdlogin_btnSendcode.setText(time + "秒");
				thirdlogin_btnSendcode.setEnabled(false);
			} else {
				// Restores the label and re-enables the button; the timer then sees `time` at or
				// below 0 and cancels on its next run.
				thirdlogin_btnSendcode.setText(getString(R.string.get_phoneregist_editeCode));
				thirdlogin_btnSendcode.setEnabled(true);
			}
		}
	};

	
}
