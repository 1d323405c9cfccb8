/*
 * Lets the stored user activate a member card: one endpoint texts a code to the entered phone, and
 * another receives the card number, activation code, phone and that code. A successful code
 * request starts a Timer that posts to mHandler once a second, and the handler counts time down
 * from 60 on the code button, keeping it disabled until zero. isGetCode and isClick block a second
 * request while one is in flight and are set back to true when the reply or failure arrives.
 * Acceptance opens MainFragmentActivity and finishes, and onDestroy cancels the Timer and queued
 * handler messages.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.view.TitleBarView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivationActivity extends BaseActivity implements
		View.OnClickListener{

	private Button ll_commit;
	private EditText et_member_nubmer, et_activation_code, et_phone, et_code;
	private Button getcode_button;
	/**
	 * Both flags start true and are cleared when a request is sent, blocking repeat taps until its
	 * callback sets them back.
	 */
	private Boolean isClick = true;
	private Boolean isGetCode = true;
	/**
	 * Countdown seconds: reset to 60 before each code request, decremented by mHandler, and read
	 * by the Timer task to stop at 0.
	 */
	private int time = 60;
	private Timer timer;
	private TitleBarView titleBar;

	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) this.findViewById(R.id.titlebar);
		ll_commit = (Button) this.findViewById(R.id.ll_commit);
		et_member_nubmer = (EditText) this.findViewById(R.id.et_member_nubmer);
		getcode_button = (Button) this.findViewById(R.id.getcode_button);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		et_activation_code = (EditText) this
				.findViewById(R.id.et_activation_code);
		et_code = (EditText) this.findViewById(R.id.et_code);
		titleBar.setTitle("会员卡激活");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_commit.setOnClickListener(this);
		getcode_button.setOnClickListener(this);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Drops countdown messages already queued so handleMessage does not update the button
		// after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void loadViewLayout() {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this.getApplication()); // 实例化mAbhttpUtil
		}
		setContentView(R.layout.activity_member_activation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode_button:// 获取验证码按钮
			String phoneNum = et_phone.getText().toString();
			// Only the length is checked, so any 11-character input passes to the request.
			if (phoneNum.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			} else {
					if (isGetCode) {
						isGetCode = false;
						// Reset before sending so a new countdown starts from 60 even after an
						// earlier one ran down.
						time = 60;
						AbRequestParams params = new AbRequestParams();
						params.put("mobile", phoneNum);
						getCode("http://api.example/mobile5/vipcenter/vip_active_code", params);
					}
			}

			break;
		case R.id.ll_commit:// 提交按钮
			String card_no = et_member_nubmer.getText().toString().trim();
			String card_pwd = et_activation_code.getText().toString().trim();
			String mobile = et_phone.getText().toString().trim();
			String code = et_code.getText().toString().trim();

			// Fields are sent trimmed as entered; the server's status reply says which one is
			// wrong.
			if (isClick) {
				isClick = false;
				updateMessage(card_no, card_pwd, mobile, code);
			}
			break;
		default:
			break;
		}
	}


	
	/**
	 * 发送验证码
	 * @param stringUrl
	 * @param params
	 */
	private void getCode(String stringUrl, AbRequestParams params) {
		mAbhttpUtil.post(stringUrl, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							if ("1".equals(jsonObject.getString("status"))) {
								// A new Timer is made for each accepted code request, ticking
								// every 1000 ms from the start; the task stops the Timer once time
								// reaches 0.
								timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										if (time == 0) {
											timer.cancel();
										} else {
											mHandler.sendEmptyMessage(0);
										}

									}
								}, 0, 1000);
							} else if("-2".equals(jsonObject.getString("status"))){
								showToast("手机号为空或不正确");
							}else{
								showToast("获取验证码失败,请稍后重试");
							}
							
							// Reset on every parsed reply so the button can be tapped again;
							// during a countdown the handler keeps it disabled.
							isGetCode = true;

						} catch (JSONException e) {
							e.printStackTrace();
							isGetCode = true;
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						isGetCode = true;
						showToast("连接服务器异常,请稍后重试");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				}); 
	}


	// 倒计时：每秒刷新获取验证码按钮
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace: the first message turns 60 into 59 and shows "59秒"; the sixtieth turns 1 into
			// 0 and restores the text and enabled state, and the next Timer tick sees 0 and
			// cancels.
			time--;
			if (time > 0) {
				getcode_button.setText(time + "秒");
				getcode_button.setEnabled(false);
			} else {
				getcode_button.setText(getString(R.string.get_phoneregist_editeCode));
				getcode_button.setEnabled(true);
			}
		};
	};

	/**
	 * 会员卡激活
	 */
	private void updateMessage(String card_no, String card_pwd, String mobile,
			String code) {

		AbRequestParams params = new AbRequestParams();
		// Constant.userInfo must be set here; its uid links the card to the stored user.
		params.put("uid", Constant.userInfo.getUid());
		params.put("card_no", card_no);
		params.put("card_pwd", card_pwd);
		params.put("mobile", mobile);
		params.put("code", code);
		mAbhttpUtil.post("http://api.example/mobile5/vipcenter/active_card", params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// Reset before parsing so the submit button works again after any reply,
						// including one that fails to parse.
						isClick = true;
						try {
							JSONObject jsonObject = new JSONObject(content);
							Log.v("MemberActivation", jsonObject.getString("status"));
							// Only "1" means accepted; "-1" to "-9" each show their own message,
							// and any other status shows nothing.
							if ("1".equals(jsonObject.getString("status"))) {

								showToast("激活申请成功提交");
								Intent intent = new Intent(MemberActivationActivity.this,
										MainFragmentActivity.class);
								startActivity(intent);
								finish();

							} else if("-1".equals(jsonObject.getString("status"))){
								
								showToast("激活受理失败");
							}else if("-2".equals(jsonObject.getString("status"))){
								
								showToast("会员卡号或激活码不正确");
							}else if("-3".equals(jsonObject.getString("status"))){
								
								showToast("该卡已经被激活");
							}else if("-4".equals(jsonObject.getString("status"))){
								
								showToast("该卡被锁定");
							}else if("-5".equals(jsonObject.getString("status"))){
								
								showToast("激活码位数不正确");
							}else if("-6".equals(jsonObject.getString("status"))){
								
								showToast("会员卡不正确");
							}else if("-7".equals(jsonObject.getString("status"))){
								
								showToast("手机验证码不正确");
							}else if("-8".equals(jsonObject.getString("status"))){
								
								showToast("激活申请正在处理中");
							}else if("-9".equals(jsonObject.getString("status"))){
								
								showToast("手机号为空或不正确");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast("连接服务器异常,请稍后重试");
						isClick = true;

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});

	}
}
