/*
 * Collects feedback text and a phone number, checks both on the client, and posts them as a form
 * to a feedback endpoint. The base activity's hooks supply the layout, the view lookup and the
 * listeners. The commit click runs the checks in order and calls sendFeedBack only when all of
 * them pass. The response's "state" field decides the outcome: 205 clears the form and closes the
 * screen, while any other state or unparseable JSON shows a retry toast.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.util.Utils;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：用户反馈界面
 */
public class FeedBackActivity extends BaseActivity {
	private TitleBarView titleBar;
	private EditText feedback_content,feedback_phoneedit;
	private Button feedback_commit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.feedback));
		titleBar.setLeftImg(R.drawable.button_back);
		feedback_content = (EditText)findViewById(R.id.feedback_content);
		feedback_phoneedit = (EditText)findViewById(R.id.feedback_phoneedit);
		feedback_commit = (Button)findViewById(R.id.feedback_commit);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void setListener() {
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.hideSoftInput(FeedBackActivity.this);
				finish();
			}
		});
		feedback_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//文本输入验证
				if (feedback_content.getText().toString().trim().length()<=0) {
	                Toast.makeText(FeedBackActivity.this, "请您输入反馈内容", Toast.LENGTH_SHORT).show();
	            }else if (feedback_phoneedit.getText().toString().trim().length()<=0) {
    				Toast.makeText(FeedBackActivity.this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
    			}else if (!feedback_phoneedit.getText().toString().trim().matches("^1[3|4|5|7|8][0-9]\\d{8}$")) {
    				Toast.makeText(FeedBackActivity.this, "您输入的手机号码有误", Toast.LENGTH_SHORT).show();
    			}else {
					AbRequestParams params = new AbRequestParams();
					// Values are trimmed again here, so what is sent matches what was checked.
					params.put("content", feedback_content.getText().toString().trim());
					params.put("phone",  feedback_phoneedit.getText().toString().trim());
					sendFeedBack("http://mobileapi.healthapp.example/mobile5//feedback",params);
				}
			}
		});
	}
	
	/**
	 * 描述：用户反馈请求
	 * @param url
	 * @param param
	 */
	private void sendFeedBack(String url, AbRequestParams param) {
		// The HTTP helper is an inherited field, created on the first send and reused for later
		// sends.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this);
		}
		mAbhttpUtil.post(url, param, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject mJSONObject = new JSONObject(content);
					// getInt throws JSONException if "state" is missing or not numeric, which
					// reaches the catch below and shows the same failure toast as a state other
					// than 205.
					int state = mJSONObject.getInt("state");
					if (state==205) {//用户反馈信息返回205
						feedback_content.setText("");
						feedback_phoneedit.setText("");
						Toast.makeText(FeedBackActivity.this, "您的反馈已经提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}else {
						Toast.makeText(FeedBackActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FeedBackActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog shown here is removed in onFinish.
				showProgressDialog(getResources().getString(R.string.loading_data_label));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				// Network or HTTP failures show a generic load-failure message and leave the form
				// filled, so the same input can be sent again.
				Toast.makeText(FeedBackActivity.this, getResources().getString(R.string.loading_failure), Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * description:启动FeedBackActivity
	 */
	public static void showFeedBack(Context con){
		// Static entry point that opens this screen without any extras.
		Intent intent=new Intent(con,FeedBackActivity.class);
		con.startActivity(intent);
	}
	
}
