/*
 * Pays an order with an activation code the user types in. The bill type, pay type, bill number
 * and consult type come from the launching intent. Tapping commit POSTs them with the trimmed code
 * to the safe_cards endpoint. A status of "1" opens PaySuccessActivity, and each other known
 * status maps to its own error toast.
 */
package com.valmetec.activity;

import android.content.Intent;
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
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入体验卡
 */
public class ExperienceCardActivity extends BaseActivity implements View.OnClickListener{
	private TitleBarView titleBar;
	private Button experience_commit;
	private EditText experience_code;
	String phoneNum;
	String bill_type;
	String pay_type;
	String bill_no;          //订  单 号
	String card_no;         //体验卡号 
	/**
	 * Static, so every instance of this activity shares it, and each onCreate overwrites the value
	 * left by the previous one.
	 */
	private static String consult_typeString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The intent extras are read before super.onCreate, so the fields are already set by the
		// time the base class's start-up code runs.
		bill_type = this.getIntent().getStringExtra("bill_type");
		pay_type = this.getIntent().getStringExtra("pay_type");
		bill_no = this.getIntent().getStringExtra("bill_no");
		consult_typeString = this.getIntent().getStringExtra("consult_typeString");
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);// 初始化标题
		experience_commit=(Button) findViewById(R.id.experience_commit);
		experience_code=(EditText) findViewById(R.id.experience_code);
		titleBar.setTitle("输入激活码");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		experience_commit.setOnClickListener(this);
	}
	
	
	@Override
	protected void loadViewLayout() {
		// The HTTP helper is obtained here so it exists before any commit tap can reach
		// updateMessage.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this.getApplication());
		}
		setContentView(R.layout.activity_experience_card);
	}

	@Override
	protected void setListener() {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.experience_commit:
			// Surrounding whitespace is trimmed off the code, but an empty code is still sent, and
			// the server then answers with status -4.
			card_no = experience_code.getText().toString().trim();
			updateMessage(card_no, bill_type, pay_type, bill_no);
			break;

		default:
			break;
		}
	}
	/**
	 * 使用激活码支付订单
	 */
	private void updateMessage(String card_no, String bill_type,
			String pay_type, String bill_no) {
		AbRequestParams params = new AbRequestParams();
		params.put("card_no", card_no);
		params.put("bill_type", bill_type);
		params.put("pay_type", pay_type);
		params.put("bill_no", bill_no);


		String url = "http://mobileapi.clinic-app.example/mobile5/safe_cards";
		mAbhttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					// Content that is not JSON, or that has no "status" key, raises JSONException,
					// which is only logged, so the user sees no message.
					JSONObject jsonObject = new JSONObject(content);
					if ("1".equals(jsonObject.getString("status"))) {
						showToast("支付成功");
						Intent intent = new Intent();  
							intent.setClass(ExperienceCardActivity.this, PaySuccessActivity.class);
							intent.putExtra("billno", bill_no);
							Log.v("zzy", "咨询" + consult_typeString);
							// Maps the consult type to the "type" extra: NET is "0", PHONE "1",
							// FACETOFACE "2" and VIDEO "3", and any other value adds no "type"
							// extra.
							if ("NET".equals(consult_typeString)) {
								Log.v("zzy", "网络咨询");
								intent.putExtra("type", "0");

							} else
								if ("PHONE".equals(consult_typeString)) {
									intent.putExtra("type", "1");

								} else
									if ("FACETOFACE".equals(consult_typeString)) {
										intent.putExtra("type", "2");

									} else
										if ("VIDEO".equals(consult_typeString)) {
											intent.putExtra("type", "3");

										}
						startActivity(intent);
					} else if ("0".equals(jsonObject.getString("status"))) {
						showToast("激活码不正确");
						
					} else if ("-1".equals(jsonObject.getString("status"))) {
						showToast("当前咨询不允许使用该类型的激活码");
					} else if ("-2".equals(jsonObject.getString("status"))) {
						showToast("激活码已使用");
					} else if ("-3".equals(jsonObject.getString("status"))) {
						showToast("激活码已过期");
					} else if ("-4".equals(jsonObject.getString("status"))) {
						showToast("激活码为空等输入信息为空");
					} else if ("-5".equals(jsonObject.getString("status"))) {
						showToast("当前咨询的类型有误");
					} else if ("-6".equals(jsonObject.getString("status"))) {
						showToast("支付类型有误");
					} else if ("-7".equals(jsonObject.getString("status"))) {
						showToast("订单已经支付或已失效");
					} else if ("-11".equals(jsonObject.getString("status"))) {
						showToast("支付失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在激活中，请稍后");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
				showToast("连接服务器异常,请稍后重试");

			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}
		});

	}
}
