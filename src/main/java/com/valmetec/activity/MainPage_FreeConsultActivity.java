/*
 * Screen for asking a new free consultation question. The user first picks a patient on a picker
 * screen opened for result, then types the question and taps the title bar's right-hand text to
 * post it. onActivityResult stores the picked owner id in userId and shows that patient's name,
 * sex, age and picture. sendConsultProblem checks the text length and preCheckInput before it
 * posts pid, uid, cookie and the question text. The server's state field decides the outcome: on
 * "1" a dialog offers to open the user's question list, and "-1" and "-406" each show a toast.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.view.sample.AbNetworkImageView;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.fragment.PersonCenterFragment;
import com.valmetec.util.AppManager;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPage_FreeConsultActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout choiceUser_RelativeLayout;// 选择咨询用户
	private TextView username_TextView;// 用户名
	private AbNetworkImageView userLogo_ImageView;// 用户图像
	private EditText consultContext_EditText;// 用户咨询内容
	private TitleBarView titlebar;
	private String userId;
	private String consultContextString;
	/**
	 * Shared by startActivityForResult in onClick and the check in onActivityResult, so both
	 * always agree on the request code.
	 */
	public static final int REQUESTCODE = 200;
	/**
	 * Sent to the picker as the "id" extra and used as the default when reading it back; patient
	 * details are applied only when the returned id equals this value.
	 */
	public static final int CONSULT_USER = 1;
	/**
	 * Endpoint name appended to the base URL in sendConsultProblem.
	 */
	private static final String HTTPURLString = "free_consult";

	@Override
	protected void findViewById() {
		choiceUser_RelativeLayout = (RelativeLayout) findViewById(R.id.choiceUser_RelativeLayout);
		username_TextView = (TextView) findViewById(R.id.text_choice);
		// The cast to RoundImageView compiles into this field only because RoundImageView is
		// assignable to AbNetworkImageView, so the layout must hold a RoundImageView here.
		userLogo_ImageView = (RoundImageView) findViewById(R.id.user_img);
		consultContext_EditText = (EditText) findViewById(R.id.content_edit);
		titlebar = (TitleBarView) findViewById(R.id.freeconsult_titlebar);
		titlebar.setTitle(getResources().getString(R.string.freeconsult));
		titlebar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right-hand title text acts as the submit button.
		titlebar.setRightText("提问");
		titlebar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendConsultProblem();
			}
		});
	}

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.activity_free_consult_mainpage);

	}

	@Override
	protected void setListener() {
		choiceUser_RelativeLayout.setOnClickListener(this);
	}

	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choiceUser_RelativeLayout:
			Intent choiceuser_intent = new Intent(this,
					PhoneChoiceUserActivity.class);
			choiceuser_intent.putExtra("id", CONSULT_USER);
			choiceuser_intent.putExtra("addPatientType", "0");
			startActivityForResult(choiceuser_intent, REQUESTCODE);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		default:
			break;
		}
	}
	
	/* 发送免费咨询请求 */
	private void sendConsultProblem() {
		// 先判断咨询内容字数限制是否满足要求
		consultContextString = consultContext_EditText.getText().toString()
				.trim();
		// Length is counted in chars after trim, so 21 letters with surrounding spaces pass, while
		// 19 letters or 2001 chars are rejected.
		int Length = consultContextString.length();

		if (Length < 20 || Length > 2000) {
			showToast("内容长度只能在20-2000个字之间");
			return;
		}

		// The length check already rules out empty text, so in practice this gate stops the post
		// only when no patient has been picked.
		if (preCheckInput()) {
			AbRequestParams params = new AbRequestParams();
			// pfid stays null for a new question; the reply screen takes a real pfid from its
			// intent instead.
			String pfid = null;
			// Constant.userInfo is dereferenced without a guard here, so a logged-in user is a
			// precondition.
			String cookie = Constant.userInfo.getCookie();
			String uid = Constant.userInfo.getUid();
			String pid = userId;
			String question_title = consultContextString;
			params.put("pfid", pfid);
			params.put("cookie", cookie);
			params.put("pid", pid);
			params.put("uid", uid);
			params.put("question_title", question_title);
			mAbhttpUtil.post("https://api.example/mobile1/" + HTTPURLString, params,
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							try {
								JSONObject object = new JSONObject(content);
								if ("1".equals(object.getString("state"))) {
									// The progress dialog is removed before the confirm dialog so
									// the two never overlap.
									removeProgressDialog();
									String title = "提交成功";
									String message = "是否查看问题列表?";
									showDialog(
											title,
											message,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													// On confirm, PhysicanGroupActivity is closed, and
													// the main activity is switched to the personal
													// center fragment with its free consult list shown.
													// This screen finishes last. The step relies on the
													// static MainFragmentActivity.main_activity being
													// set.
													AppManager appManager = AppManager.getAppManager();
													// 退出PhysicanGroupActivity
													appManager.finishActivity(PhysicanGroupActivity.class);
													// 跳转到personFragment
													// 到最后在跳入到我的问题界面
													PersonCenterFragment fragment = (PersonCenterFragment) MainFragmentActivity.main_activity.ChangePersonalFragment();
													fragment.ChangeFreeConsult();
													// 退出MainPage_FreeConsultActivity
													finish();
												}
											});
								} else if ("-1".equals(object.getString("state"))) {
									String msg = "提交失败";
									showToast(msg);
								} else if ("-406".equals(object
										.getString("state"))) {
									String msg = "当前您已全部使用每天三次的提问机会，明日可继续向医生提问。";
									showToast(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// The post may still have been stored, so the toast asks the user
								// to check the result later.
								showToast("服务器返回数据异常，请稍后确认提交结果");
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							// Paired with onFinish, which removes the dialog whatever the outcome.
							showProgressDialog("正在提交资料，请稍候...");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							removeProgressDialog();
						}

						@Override
						public void sendFailureMessage(int statusCode,
								String content, Throwable error) {
							super.sendFailureMessage(statusCode, content, error);
							// Only the HTTP status code is shown; content and error are not
							// displayed.
							showToast("提交出错: statusCode = " + statusCode);
						}
					});
		}
	}

	/* 进行输入检查,判断是否输入了必要信息 */
	private boolean preCheckInput() {
		// Checks run in order, and only the first missing item gets a toast.
		boolean doPost = false;
		if (AbStrUtil.isEmpty(userId)) {
			String msgString = "请先选择咨询用户";
			showToast(msgString);
		} else if (AbStrUtil.isEmpty(consultContextString)) {
			String msg = "请填写咨询内容";
			showToast(msg);
		} else {
			doPost = true;
		}
		return doPost;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the earlier selection and userId unchanged.
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			int id = data.getIntExtra("id", CONSULT_USER);
			String imgurl = data.getStringExtra("choice_user_img");
			String consult_user_name = data.getStringExtra("consult_user");
			String consult_user_age = data.getStringExtra("choice_user_age");
			String consult_user_sex = data.getStringExtra("choice_user_sex")
					.equals("1") ? "男" : "女";
			Log.e("consult_user_name==", consult_user_name + " imgurl ==" + imgurl);
			switch (id) {
			case CONSULT_USER:
				// If no name comes back, userId is not set either, so posting stays blocked.
				if (consult_user_name != null) {
					userLogo_ImageView.setVisibility(View.VISIBLE);
					userId = data.getStringExtra("ownerId");

					username_TextView.setText(consult_user_name + "("
							+ consult_user_sex + "," + consult_user_age + "岁)");
					// A new 50x50 downloader is made for each selection result.
					AbImageDownloader mAbImageLoader = new AbImageDownloader(MainPage_FreeConsultActivity.this);          
					mAbImageLoader.setHeight(50);
					mAbImageLoader.setWidth(50);
					
					userLogo_ImageView.setImageUrl(imgurl,mAbImageLoader);
				}
				break;
			default:
				break;
			}
		}
	}
}
