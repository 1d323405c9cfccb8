/*
 * Resets a password by phone in two requests. The code button checks the number and asks the
 * server to send a verification code; the commit button then sends that code, the phone number and
 * a new password to an update endpoint. A successful code request starts a Timer that posts one
 * message per second to a main-thread Handler, which counts the shared time field down from 60 and
 * keeps the code button and phone field disabled until it reaches zero. onDestroy cancels the
 * timer and clears pending messages, so no tick reaches the views after the screen is gone. A
 * state of 88 from the update call stores the new password through UserInfo and closes the screen.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.util.Utils;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.TitleBarView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：忘记密码界面
 */
public class FindPwdActivity extends BaseActivity {
	private TitleBarView titleBar;
	private ClearEditText findpwd_editPhoneNum,findpwd_editCode,findpwd_editNewPwd;
	private Button findpwd_btnCommit,findpwd_btnCode;
	/**
	 * Seconds left in the resend countdown. It is set to 60 before each code request, decremented
	 * only by the handler, and read by the timer task to know when to stop.
	 */
	private int time;//倒计时
	/**
	 * Holds the current countdown timer so that a new request or onDestroy can cancel it.
	 */
	private Timer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Passing null removes every pending callback and message on this handler, including
		// countdown ticks already queued.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.find_password));
		titleBar.setLeftImg(R.drawable.button_back);
		findpwd_editPhoneNum = (ClearEditText)findViewById(R.id.findpwd_phoneedit);
		findpwd_editCode = (ClearEditText)findViewById(R.id.findpwd_vercodeedit);
		findpwd_editNewPwd = (ClearEditText)findViewById(R.id.findpwd_passedit);
		findpwd_btnCommit = (Button)findViewById(R.id.findpwd_button);
		findpwd_btnCode = (Button)findViewById(R.id.findpwd_getcode_button);
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_findpwd);
	}
	@Override
	protected void setListener() {
		findpwd_btnCommit.setOnClickListener(listener);
		findpwd_btnCode.setOnClickListener(listener);
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.hideSoftInput(FindPwdActivity.this);
				finish();
			}
		});
	}
	
	/**
	 * One listener serves both buttons and branches on the clicked view's id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The inherited HTTP helper is created on the first click, using the application
			// context.
			if (mAbhttpUtil == null) {
				mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
			}
			switch (v.getId()) {
			case R.id.findpwd_getcode_button://请求验证码
				// The phone text is matched without trimming, so a leading or trailing space fails
				// the check; 13812345678 passes.
				if (!findpwd_editPhoneNum.getText().toString().matches("^1[3|4|5|7|8][0-9]\\d{8}$")) {
					Toast.makeText(FindPwdActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				}else {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Reset before the request, so a countdown started by this response begins
					// from 60 seconds.
					time = 60;
					//http请求
					AbRequestParams params = new AbRequestParams();
					params.put("phone", findpwd_editPhoneNum.getText().toString());
					mAbhttpUtil.post("https://mobileapi.healthapp.example/mobile5//findpassd/get",
							params, new AbStringHttpResponseListener() {
								@Override
								public void onSuccess(int statusCode, String content) {
									System.out.println("result:"+content);
									try {
										JSONObject mJSONObject = new JSONObject(content);
										int state = mJSONObject.getInt("state");
										// For state -9 the button label and both controls are put
										// back to their idle state, so the number can be corrected
										// and sent again.
										if (state == -9) {//手机号码未注册
											Toast.makeText(FindPwdActivity.this, "输入的手机号没有注册账号", Toast.LENGTH_SHORT).show();
											findpwd_btnCode.setText(FindPwdActivity.this
													.getString(R.string.get_phoneregist_editeCode));
											findpwd_btnCode.setClickable(true);
											findpwd_btnCode.setEnabled(true);
											findpwd_editPhoneNum.setEnabled(true);
										}else {
											// Any other state is treated as the code having been
											// sent and starts the countdown.
											MyTimer();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(FindPwdActivity.this, "连接服务器失败,请稍后重试", Toast.LENGTH_SHORT).show();
									}
								}
								@Override
								public void onStart() {
									showProgressDialog("正在获取验证码请稍后");
								}
								@Override
								public void onFailure(int statusCode, String content,
										Throwable error) {
									Toast.makeText(FindPwdActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}
								@Override
								public void onFinish() {
									removeProgressDialog();
								}
							});
				}
				break;
			case R.id.findpwd_button://提交验证改密码
				// Checks run top to bottom and stop at the first failure. The empty-password case
				// and the wrong-length case show the same 6 to 16 message.
				if (findpwd_editPhoneNum.getText().toString()==null||"".equals(findpwd_editPhoneNum.getText().toString())) {
					Toast.makeText(FindPwdActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}else if (findpwd_editCode.getText().toString()==null||"".equals(findpwd_editCode.getText().toString())) {
					Toast.makeText(FindPwdActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				}else if (findpwd_editNewPwd.getText().toString()==null||"".equals(findpwd_editNewPwd.getText().toString())) {
					Toast.makeText(FindPwdActivity.this, "请输入长度为6至16位密码", Toast.LENGTH_SHORT).show();
				}else if (findpwd_editNewPwd.getText().toString().length()<6||findpwd_editNewPwd.getText().toString().length()>16) {
					Toast.makeText(FindPwdActivity.this, "请输入长度为6至16位密码", Toast.LENGTH_SHORT).show();
				}else {
					AbRequestParams params = new AbRequestParams();
					params.put("findcode", findpwd_editCode.getText().toString());
					params.put("mobile", findpwd_editPhoneNum.getText().toString());
					params.put("newpass", findpwd_editNewPwd.getText().toString());
					mAbhttpUtil.post("https://mobileapi.healthapp.example/mobile5//findpassd/updatepass",
							params, new AbStringHttpResponseListener() {
								@Override
								public void onStart() {
									super.onStart();
									showProgressDialog("正在发送修改密码请求,请稍后...");
								}
								@Override
								public void onFinish() {
									super.onFinish();
									removeProgressDialog();
								}
									@Override
								public void onFailure(int statusCode,
										String content, Throwable error) {
									super.onFailure(statusCode, content, error);
									Toast.makeText(FindPwdActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}
								@Override
								public void onSuccess(int statusCode, String content) {
									super.onSuccess(statusCode, content);
									System.out.println("result:"+content);
									try {
										JSONObject mJSONObject = new JSONObject(content);
										int state = mJSONObject.getInt("state");
										// Each listed state maps to its own toast; any state not
										// listed falls through to the generic data-error message.
										if (state==-12) {//验证码不正确
											Toast.makeText(FindPwdActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
										}else if (state==-13) {//验证码已经过期
											Toast.makeText(FindPwdActivity.this, "验证码已经过期请重新获取", Toast.LENGTH_SHORT).show();
										}else if (state==88) {//修改成功88
											Toast.makeText(FindPwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
											// finish only schedules the close, so the next line
											// still runs and stores the new password locally.
											finish();
											UserInfo.updatePassword(FindPwdActivity.this, findpwd_editNewPwd.getText().toString());
										}else if (state==-88) {//修改失败-88
											Toast.makeText(FindPwdActivity.this, "修改密码失败,请稍后重试", Toast.LENGTH_SHORT).show();
										}else {
											Toast.makeText(FindPwdActivity.this, "数据异常,请稍后重试", Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(FindPwdActivity.this, "验证码输入有误", Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * description:启动FindPwdActivity
	 */
	public static void showFindPwdActivity(Context context){
		// Static entry point that opens this screen without any extras.
		Intent intent = new Intent(context,FindPwdActivity.class);
		context.startActivity(intent);
	}
	/*倒计时异步通知*/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for each timer tick. After a request time is 60, so the
			// first tick shows "59秒", and the sixtieth tick brings time to 0, which restores the
			// button label and enables the controls.
			time--;
			if (time > 0) {
				findpwd_btnCode.setText(time + "秒");
				findpwd_editPhoneNum.setEnabled(false);
				findpwd_btnCode.setEnabled(false);
				findpwd_editPhoneNum.setEnabled(false);
			} else {
				findpwd_btnCode.setText(getString(R.string.get_phoneregist_editeCode));
				findpwd_btnCode.setClickable(true);
				findpwd_btnCode.setEnabled(true);
				findpwd_editPhoneNum.setEnabled(true);
			}
		}
	};
	
	/*按钮倒计时*/
	private void MyTimer(){
		// Cancelling the previous timer keeps only one countdown running when a code is requested
		// again.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first tick fires after one second, then one fires every second. The task only posts
		// an empty message, because the views are changed on the main thread by the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Once the handler has brought time to zero, the next tick cancels the timer
				// instead of posting another message.
				if (time==0) {
					timer.cancel();
				}else {
					handler.sendEmptyMessage(0);
				}
			}
		}, 1000, 1000);
	}
}
