/*
 * Shows a refund form for one bill and posts the refund request to the server. findViewById reads
 * the bill number, price and bid from the intent extras, and takes the uid from Constant.userInfo,
 * or an empty string when no user is set. The submit button calls applicationReturn, which sends
 * these values with the trimmed reason and reacts to the "status" field of the JSON reply.
 */
package com.valmetec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationReturnActivity extends BaseActivity {

	private Button ll_return;
	private EditText et_reason;
	private TextView tv_money;
	private TitleBarView titleBar;

	private String billno;
	private String price;
	private String bid;
	private String uid;
	private String drawbackreason;

	@Override
	protected void findViewById() {
		ll_return = (Button) findViewById(R.id.ll_return);
		et_reason = (EditText) findViewById(R.id.et_reason);
		tv_money = (TextView) findViewById(R.id.tv_money);

		titleBar = (TitleBarView) findViewById(R.id.titlebar);

		// getExtras() is dereferenced directly, so the launching intent must carry extras. price
		// is shown here and later sent as the refund amount.
		Bundle bundle = getIntent().getExtras();
		billno = bundle.getString("billno");
		price = bundle.getString("price");
		bid = bundle.getString("bid");
		tv_money.setText(price);

		titleBar.setTitle("申请退款");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		if (Constant.userInfo == null) {
			uid = "";
		} else {

			uid = Constant.userInfo.getUid();
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_application_return);
	}

	@Override
	protected void setListener() {

		ll_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applicationReturn();
			}
		});

	}

	/**
	 * 申请退款
	 */
	public void applicationReturn() {

		// The HTTP helper is created on the first submit and reused after that.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this);
		}
		drawbackreason = et_reason.getText().toString().trim();

		AbRequestParams params = new AbRequestParams();
		params.put("billno", billno);
		params.put("bid", bid);
		params.put("uid", uid);
		params.put("drawbackmoney", price);
		params.put("drawbackreason", drawbackreason);

		mAbhttpUtil.post("http://mobileapi.medapp.example/mobile5/mybill/drawback", params,
				new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// Only status "1" closes the screen. Statuses "-1" and "-2" keep the form open
				// with a message. Any other status, an empty body or malformed JSON gives the user
				// no feedback; malformed JSON only prints a stack trace.
				if (content != null && content.length() != 0) {
					try {
						JSONObject jsonobject = new JSONObject(content);
						if (jsonobject.getString("status").equals("-1")) {
							showToast("提交申请退款失败");
						} else if (jsonobject.getString("status").equals("1")) {

							showToast("申请退款成功");
							finish();
						} else if (jsonobject.getString("status").equals("-2")) {
							showToast("退款原因为空，请填写退款原因");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A network or HTTP failure shows a generic try-later toast and leaves the form as
				// it is.
				showToast("申请退款失败，请稍后再试");
			}
		});

	}
}
