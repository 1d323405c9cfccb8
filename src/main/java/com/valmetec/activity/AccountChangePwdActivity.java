/*
 * Lets the logged-in user change their password. On submit it checks the current, new and confirm
 * fields in that order and shows the first problem it finds. When all three are present and the
 * two new ones match, it posts them over HTTPS with the user id and cookie, which are read from
 * the shared user info when the activity is created. A progress dialog covers the request, and the
 * state field of the reply decides whether the screen closes or which message is shown.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.util.AppManager;
import com.valmetec.util.Utils;
import com.valmetec.view.ClearEditText;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户---修改密码
 * 
 */

public class AccountChangePwdActivity extends BaseActivity {

	private TitleBarView titleBar;
	private ClearEditText current_pwd_edit;
	private ClearEditText new_pwd_edit;
	private ClearEditText confirm_pwd_edit;
	private Button change_phone_button;

	private AbHttpUtil mAbHttpUtil; // 网络框架类
	private String cookie;
	private String userid;

	// 三个校验的密码
	private String oldpawd;
	private String password1;
	private String password2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user, userid and cookie stay null and are sent as such.
		if (Constant.userInfo != null) {
			userid = Constant.userInfo.getUid();
			cookie = Constant.userInfo.getCookie();

		}
	}

	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		current_pwd_edit = (ClearEditText) findViewById(R.id.current_pwd_edit);
		new_pwd_edit = (ClearEditText) findViewById(R.id.new_pwd_edit);
		confirm_pwd_edit = (ClearEditText) findViewById(R.id.confirm_pwd_edit);
		change_phone_button = (Button) findViewById(R.id.change_phone_button);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_account_change_pwd);
	}

	@Override
	protected void setListener() {
		titleBar.setTitle(getString(R.string.alter_password));
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
				Utils.hideSoftInput(AccountChangePwdActivity.this);
			}
		});
		change_phone_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three values are trimmed, so "abc " and "abc" count as equal and the server
				// receives the trimmed form.
				oldpawd = current_pwd_edit.getText().toString().trim();
				password1 = new_pwd_edit.getText().toString().trim();
				password2 = confirm_pwd_edit.getText().toString().trim();
				if (TextUtils.isEmpty(oldpawd)) {
					showToast("请填写当前密码");
				} else if (TextUtils.isEmpty(password1)) {
					showToast("请填写新密码");
				} else if (TextUtils.isEmpty(password2)) {
					showToast("请填写确认密码");
				} else if (!password1.equals(password2)) {
					showToast("新密码和确认密码不一致,请重新填写");
				} else {
					// Only reached after every check passes. The keyboard is hidden right after
					// the request is queued, without waiting for the reply.
					setDataToService();
					Utils.hideSoftInput(AccountChangePwdActivity.this);

				}

			}
		});

	}

	public static void showAccountChangePwdActivity(Context mContext) {
		Intent intent = new Intent(mContext, AccountChangePwdActivity.class);
		mContext.startActivity(intent);
	}
	
	private void setDataToService(){
		if (mAbHttpUtil == null) {
			mAbHttpUtil = AbHttpUtil.getInstance(AccountChangePwdActivity.this);
		}

		AbRequestParams params = new AbRequestParams();
		String url = "https://mobileapi.doctorapp.example/mobile5/updatepass";
		params.put("userid", userid);
		params.put("cookie", cookie);
		params.put("oldpawd", oldpawd);
		params.put("password1", password1);
		params.put("password2", password2);
		// onStart shows and onFinish removes the progress dialog, so the dialog spans the whole
		// request whether it succeeds or fails.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// An empty body shows nothing. A body without a state field throws JSONException,
				// which is only printed, so no toast appears.
				if (content != null && content.length() != 0) {
					try {
						// 88 修改成功
						// 原密码输入不正确 -17
						JSONObject jsonObject = new JSONObject(content);
						// Only 88 closes the screen and -17 names a wrong current password; any
						// other state shows the generic failure text and keeps the form open.
						if ("88".equals(jsonObject.getString("state"))) {
							showToast("修改成功");
							finish();
						} else if ("-17".equals(jsonObject.getString("state")))
							showToast("原密码输入不正确");
						else
							showToast("修改失败");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				// Shows the library's error text directly, so its wording depends on the exception
				// raised.
				showToast(error.getMessage());
			}

		});
	}

}
