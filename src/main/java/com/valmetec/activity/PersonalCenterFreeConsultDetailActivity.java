/*
 * Screen for replying to an existing free consultation. onCreate reads pfid and pid from the
 * launching intent, and uid and cookie from Constant.userInfo. The reply button posts them with
 * the typed text as question_title. addFreeConsult reports the server's state field with a toast:
 * "1" means success, "-1" means failure, and any other value or unparsable JSON is shown as a
 * connection error.
 */
package com.valmetec.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费咨询详情
 */
public class PersonalCenterFreeConsultDetailActivity extends BaseActivity
		implements View.OnClickListener {
	private String cookie, uid;
	private String pfid, pid, question_title;
	private Button replyFreeConsult;
	private EditText replyEdittext;
	private TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user, uid and cookie stay null and are posted that way.
		if(Constant.userInfo!=null)
		{
			uid=Constant.userInfo.getUid();
			cookie=Constant.userInfo.getCookie();
		}
		// Extras are read once; they are null if the launching screen did not supply them.
		pfid = getIntent().getStringExtra("pfid");
		pid = getIntent().getStringExtra("pid");
	}

	@Override
	protected void findViewById() {
		replyFreeConsult = (Button) findViewById(R.id.free_consult_reply);
		replyEdittext = (EditText) findViewById(R.id.reply_edittext);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.free_consult_detail));
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalCenterFreeConsultDetailActivity.this.finish();
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_free_consult_detail);
	}

	@Override
	protected void setListener() {
		replyFreeConsult.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.free_consult_reply: {
			// Whitespace-only input is rejected, but the untrimmed text is what gets sent, so
			// leading and trailing spaces reach the server.
			if (replyEdittext.getText().toString().trim() == null
					|| "".equals(replyEdittext.getText().toString().trim())) {
				showToast("请输入回复内容");
				return;
			} else {
				question_title = replyEdittext.getText().toString();
			}
			AbRequestParams params = new AbRequestParams();
			params.put("pfid", pfid);
			params.put("cookie", cookie);
			params.put("uid", uid);
			params.put("pid", pid);
			params.put("question_title", question_title);
			addFreeConsult("http://api.example/mobile1/free_consult", params);
		}
		default:
			break;
		}
	}

	/**
	 * 
	 * 方法: addFreeConsult <p>
	 * 描述: 回复免费咨询 <p>
	 */
	public void addFreeConsult(String url, AbRequestParams params) {
		// The HTTP helper is created lazily from the application context if the base class has not
		// set it.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}

		mAbhttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// A null or empty body produces no toast at all.
				if (content != null && content.length() != 0) {
					try {
						JSONObject object = new JSONObject(content);
						if ("1".equals(object.getString("state"))) {
							Log.i("FreeConsultDetail", "==回复成功");
							showToast("回复成功");
						} else if ("-1".equals(object.getString("state"))) {
							showToast("回复失败，请重试");
						} else {
							showToast("连接服务器失败，请稍后重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("连接服务器失败，请稍后重试");
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Clears any progress dialog the base class may be showing once the request ends.
				removeProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Failures reuse the connection error message, whatever the status code.
				showToast("连接服务器失败，请稍后重试");
			}
		});

	}

}
