/*
 * Shows the details of one application form. findViewById binds the text views, takes the billno
 * extra from the launching intent and immediately calls showApplication. showApplication posts
 * that value as union_no to the appointment detail endpoint. On a non-empty response the body is
 * read twice: once with org.json to reach the data object, and once with Gson into
 * ApplicationDetailBean, whose fields are then written into the views. A failed request leaves the
 * views as the layout set them.
 */
package com.valmetec.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.ApplicationDetailBean;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示用户的申请单
 * 
 * @ClassName: MyApplicationShowActivity
 *	
 */
public class MyApplicationShowActivity extends BaseActivity {

	private TextView tv_order_number;// 寄行单号
	private TextView tv_doctor_name;// 医生名字
	private TextView tv_hospital;// 医院
	private TextView tv_department;// 科室
	private TextView tv_consult_way;// 咨询方式
	private TextView tv_earnest;// 定金
	private TextView tv_price;// 待支付费用
	private TitleBarView titlebar;

	/**
	 * Read from the intent in findViewById; null when the intent lacks the billno extra.
	 */
	private String billno;// billno
	private String from;
	private String department;

	private String doctor_name;
	private String doctor_hospital;
	private String dingjin;
	private String treate_consulting_method;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 请求申请单详情并显示 */
	private void showApplication(String billno) {
		AbRequestParams params = new AbRequestParams();
		// The server receives the bill number under the key union_no.
		params.put("union_no", billno);
		Log.v("zzy", "billno2" + billno);
		mAbhttpUtil.post("http://mobileapi.clinic.example/mobile5/appointment/appointment_detail", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// A null or empty body is ignored and the views keep their layout text.
						if (content != null && content.length() != 0) {
							try {
								JSONObject object = new JSONObject(content);
								Log.v("zzy", "data" + object.toString());
								// With org.json, getJSONObject throws JSONException when data is
								// absent or not an object, so that case ends in the catch below
								// rather than failing this test.
								if (object.getJSONObject("data") != null) {
									Log.v("zzy",
											"data"
													+ object.getJSONObject(
															"data").toString());
									Gson gson = new Gson();
									Type type = new TypeToken<ApplicationDetailBean>() {
									}.getType();
									// Gson maps the whole response, not just the data object, so
									// ApplicationDetailBean must mirror the outer envelope with
									// data nested inside it.
									ApplicationDetailBean beans = gson
											.fromJson(content, type);
									Log.v("zzy", "data1");
									tv_order_number.setText(beans.getData()
											.getUnion_no());
									tv_doctor_name.setText(beans.getData()
											.getDoctor_name());
									tv_department
											.setText(beans.getData().getKeshi());
									tv_hospital.setText(beans.getData()
											.getHospital_name());
									String consult_type = beans.getData()
											.getProduct_type();
									// Code "1" shows phone consultation and "2" face-to-face
									// consultation. Any other non-null code leaves the view's
									// current text, and null shows "not chosen".
									if (consult_type != null) {
										if (consult_type.equals("1")) { // 电话咨询
											tv_consult_way.setText("电话咨询");
										} else if (consult_type.equals("2")) { // 面对面咨询
											tv_consult_way.setText("面对面咨询");
										}
									} else {
										tv_consult_way.setText("未选择");
									}
									tv_earnest.setText(beans.getData()
											.getPrice());
									String diff_price = beans.getData().getDiff_pay_price();
									// A null value, the literal text "null" and an empty string
									// all display 待定 (to be decided); any other string is shown as
									// received.
									if (diff_price == null || "null".equals(diff_price) || "".equals(diff_price)) {
										tv_price.setText("待定");
									}else{
										tv_price.setText(beans.getData()
											.getDiff_pay_price());
									}
								}
							} catch (JSONException e) {
								// A malformed body is only printed; views filled before the
								// failing step keep their new text.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
					}
				});

	}

	@Override
	protected void findViewById() {
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_consult_way = (TextView) findViewById(R.id.tv_consult_way);
		tv_earnest = (TextView) findViewById(R.id.tv_earnest);
		tv_price = (TextView) findViewById(R.id.tv_price);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle("我的申请");
		// 获取数据
		billno = getIntent().getStringExtra("billno");
		Log.v("zzy", "billno" + billno);
		// The request starts as soon as the views are bound, because the response callback writes
		// into the fields assigned just above.
		showApplication(billno);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_my_application_show);
	}

	@Override
	protected void setListener() {
		titlebar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow closes this screen.
				finish();

			}
		});
	}
}
