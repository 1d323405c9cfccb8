/*
 * Collects the applicant's name and mobile number for the chosen card tier and posts a card
 * application. The tier code arrives as the "card_type" intent extra. The submit handler checks
 * the fields locally before calling ApplyCard, which sends the request and turns the server's
 * status code into a toast.
 */
package com.valmetec.activity;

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
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberBuyMessageActivity extends BaseActivity {

	private TitleBarView titlebar;
	private Button bt_commit;
	private EditText et_name, et_phone;
	private String name, phone, card_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras() returns null when the activity is started with no extras, and this line then
		// throws. MemberBuyActivity always supplies card_type.
		card_type = intent.getExtras().getString("card_type");

	}

	@Override
	protected void findViewById() {
		bt_commit = (Button) this.findViewById(R.id.bt_commit);
		et_name = (EditText) this.findViewById(R.id.et_name);
		et_phone = (EditText) this.findViewById(R.id.et_phone);

		titlebar = (TitleBarView) this.findViewById(R.id.titlebar);
		titlebar.setTitle("会员卡购买");
		titlebar.setLeftImg(R.drawable.button_back);
		titlebar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		bt_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name = et_name.getText().toString().trim();
				phone = et_phone.getText().toString().trim();
				// The checks run in order: name, then phone present, then length. Only the length
				// is checked, not the characters. For example, a 10-digit "1380013800" triggers
				// the "enter a correct phone number" toast.
				if (name != null && !name.equals("")) {
					if (phone != null && !phone.equals("")) {
						if (phone.length() != 11) {
							showToast("请输入正确的手机号码");
						} else {
							// ApplyCard reads the name and phone fields, which are set just above.
							ApplyCard();
						}
					} else {
						showToast("请填写您的手机号");
					}
				} else {
					showToast("请填写您的姓名");
				}
			}
		});
	}

	/**
	 * Sends the form fields and card_type. A status of "1" opens MainFragmentActivity and closes
	 * this screen. The other known codes only show a toast, and the form stays open for
	 * correction.
	 */
	private void ApplyCard() {
		AbRequestParams params = new AbRequestParams();
		params.put("user_name", name);

		params.put("mobile", phone);
		params.put("card_type", card_type);
		// The agreement is always sent as accepted. MemberBuyActivity opens this screen only while
		// its agreement toggle is on.
		params.put("agreement", "1");
		// Gets the shared HTTP helper if the base activity has not set one yet.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this.getApplication());
		}
		mAbhttpUtil.post("http://mobileapi.vipclinic.example/mobile5/vipcenter/apply_card", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (null != content && content.length() != 0) {

					try {
						JSONObject jo = new JSONObject(content);
						// Each getString throws JSONException if "status" is missing, and the
						// catch below swallows it. A status value outside the listed codes shows
						// nothing.
						if (jo.getString("status").equals("1")) {
							// Duration 0 is the value of Toast.LENGTH_SHORT.
							Toast.makeText(MemberBuyMessageActivity.this, "申请已受理", 0).show();
							Intent intent = new Intent(MemberBuyMessageActivity.this, MainFragmentActivity.class);
							startActivity(intent);
							finish();
						} else if (jo.getString("status").equals("-1")) {
							Toast.makeText(MemberBuyMessageActivity.this, "申请失败", 0).show();
						}else if (jo.getString("status").equals("-2")) {
							Toast.makeText(MemberBuyMessageActivity.this, "申请人姓名必填", 0).show();
						}else if (jo.getString("status").equals("-3")) {
							Toast.makeText(MemberBuyMessageActivity.this, "所选会员卡类型异常", 0).show();
						}else if (jo.getString("status").equals("-4")) {
							Toast.makeText(MemberBuyMessageActivity.this, "手机号不正确", 0).show();
						}else if (jo.getString("status").equals("-5")) {
							Toast.makeText(MemberBuyMessageActivity.this, "服务协议必须同意", 0).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_member_buy_message);
	}

	@Override
	protected void setListener() {
	}

}
