/*
 * Loads one free-consultation thread identified by the pfid extra, shows it as a list and lets the
 * user post a follow-up question. setData posts pfid, parses the response's main and children JSON
 * with Gson and passes both to progressData, which builds the list items, sorts them by time and
 * decides whether the reply input row and the rating prompt are visible. sendMessage posts the
 * typed text with the patient id learned from the last load and, once the request succeeds, calls
 * setData again so the new question appears. The pfid and the rating-prompt view are static, so
 * every instance of this screen shares them.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.adapter.FreeConsultDetailsListAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.FreeConsultChildren;
import com.valmetec.model.FreeConsultItem;
import com.valmetec.model.FreeConsultMain;
import com.valmetec.model.FreeConsultPatient;
import com.valmetec.model.FreeConsultRely;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费咨询详情
*/

public class FreeConsultDetailsActivity extends BaseActivity {

	/**
	 * Endpoint name appended to the base URL for posting a follow-up question.
	 */
	private static final String HTTPURLString = "free_consult";

	/**
	 * Endpoint name appended to the base URL for loading the thread.
	 */
	private static final String HTTP_CONSULT_DETAIL = "view_consultation";

	private TitleBarView titleBar;

	private ListView listView;

	private FreeConsultDetailsListAdapter adapter;

	private EditText editText;

	private Button button;

	/**
	 * Written by sendMessage just before preCheckInput reads it.
	 */
	private String consultContextString;

	/**
	 * Filled only by progressData from main.getPid(), so it stays empty, and sending is refused,
	 * until a load succeeds.
	 */
	private String patientId;

	/**
	 * Static, so each onCreate overwrites it for every instance, and later loads, posts and the
	 * rating screen all use the latest value.
	 */
	private static String pfid;

	/**
	 * Taken from the loaded thread and forwarded to AppraiseActivity; still null if no load has
	 * succeeded.
	 */
	private String doctor_uid;

	/**
	 * Static so that setTvAppriseGon can hide the prompt without a reference to this activity.
	 */
	private static TextView tv_Apprise;

	/**
	 * Container of the reply input, kept hidden until progressData finds every question answered
	 * and no rating given.
	 */
	private View rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pfid = getIntent().getStringExtra("pfid");
		// Requires the views to be bound already, because the response handler writes to rl,
		// listView and tv_Apprise.
		setData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared field only if it still holds this instance's view; a newer instance
		// may have replaced it, and that view must stay reachable.
		if (tv_Apprise != null && tv_Apprise.getContext() == this) {
			tv_Apprise = null;
		}
	}

	/**
	 * 加载免费咨询详情
	 */
	private void setData() {
		AbRequestParams ab = new AbRequestParams();
		ab.put("pfid", pfid);
		mAbhttpUtil.post(
				"http://api.clinic.example/mobile1/" + HTTP_CONSULT_DETAIL,
				ab, new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						FreeConsultMain main = null;
						List<FreeConsultChildren> childrens =null;
						// A JSON error leaves both values null, and a Gson error on the children
						// leaves main parsed but childrens null; progressData is still called and
						// does nothing when main is null, or shows just the main question and its
						// reply.
						try {
							JSONObject json = new JSONObject(content);
							String json_main = json.getString("main");
							String json_children = json.getString("children");
							Gson gson = new Gson();
							main = gson.fromJson(json_main,
									FreeConsultMain.class);
							Type listType = new TypeToken<List<FreeConsultChildren>>() {
							}.getType();
							childrens = gson.fromJson(
									json_children, listType);
						} catch (JSONException | JsonSyntaxException e) {
							e.printStackTrace();
							showToast("\u52a0\u8f7d\u5931\u8d25");
						}
						progressData(main, childrens);
					}

					@Override
					public void onStart() {
						super.onStart();
						// Shown in onStart and removed in onFinish, which runs after either
						// success or failure.
						showProgressDialog("\u6b63\u5728\u63d0\u4ea4\u8d44\u6599\uff0c\u8bf7\u7a0d\u5019...");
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
						showToast("\u63d0\u4ea4\u51fa\u9519: statusCode = " + statusCode);
					}
				});

	}

	protected void progressData(FreeConsultMain main,
			List<FreeConsultChildren> childrens) {
		if (main != null) {
			doctor_uid = main.getDoctor_uid();
		}
		
		if (main != null) {
			// Example: main is_reply "1" and children with is_reply "1" and "0" give false at the
			// second child, so the input row is hidden; all "1" with is_evaluation "0" shows it.
			boolean isReply = true;

			if (main.getIs_reply().equals("0")) {
				// 主问是否回复
				isReply = false;
			}
			if (childrens != null) {
				for (FreeConsultChildren children : childrens) {
					if (children.getIs_reply().equals("0")) {
						isReply = false;
					}
				}
			}

			// Once a rating exists, the input row stays hidden even if every question was
			// answered.
			if (main.getIs_evaluation().equals("1")) {
				isReply = false;
			}

			if (isReply) {
				rl.setVisibility(View.VISIBLE);
			} else {
				rl.setVisibility(View.GONE);

			}

			ArrayList<FreeConsultItem> consults = new ArrayList<FreeConsultItem>();
			FreeConsultItem main_question = new FreeConsultItem();
			final FreeConsultPatient patient =  main.getPatient();
			FreeConsultRely reply = main.getReply();

			patientId = main.getPid();
			// 对main_question进行赋值
			
			if (patient != null && patient.getPatient_name() != null) {
				main_question.setName(patient.getPatient_name());
			}

			if (patient != null && patient.getAge() != null) {
				main_question.setAge(patient.getAge());
			}

			if (patient != null && patient.getSex() != null) {
				main_question
						.setSexImageUrl(patient.getSex().equals("1") ? R.drawable.consult_icon_man
								: R.drawable.consult_icon_woman);
			}

			if (patient != null && main.getAdd_time() != null) {
				main_question.setTime(main.getAdd_time());
			}

			// The question title is the only field set without a null check.
			main_question.setContent(main.getQuestion_title());

			if (patient != null && patient.getPic() != null) {
				main_question.setImage_url(patient.getPic());
			}

			// 对reply 进行赋值
			if (main.getIs_reply().equals("1")) {
				FreeConsultItem replyContent = new FreeConsultItem();
				replyContent.setImage_url(main.getDoctor().getPic());
				replyContent.setTime(reply.getAdd_time());
				replyContent.setName(main.getDoctor().getDoctor_name());
				replyContent.setContent(reply.getContent());
				replyContent.setDoctor(true);
				consults.add(replyContent);
			}

			// 对追问list进行赋值
			if (childrens != null) {

				// Each follow-up adds a patient item using the main patient's name and picture,
				// followed by the doctor's answer only when that follow-up is marked replied.
				for (FreeConsultChildren children : childrens) {
					FreeConsultItem question_data = new FreeConsultItem();
					question_data.setImage_url(main.getPatient().getPic());
					question_data.setTime(children.getAdd_time());
					question_data.setName(main.getPatient().getPatient_name());
					question_data.setContent(children.getQuestion_title());
					consults.add(question_data);
					if (children.getIs_reply().equals("1")) {
						FreeConsultItem reply_data = new FreeConsultItem();
						reply_data.setImage_url(main.getDoctor().getPic());
						reply_data.setName(main.getDoctor().getDoctor_name());
						reply_data.setTime(children.getReply().getAdd_time());
						reply_data.setContent(children.getReply().getContent());
						reply_data.setDoctor(true);
						consults.add(reply_data);
					}
				}
			}
			/**
			 * 对所有的数据进行排序
			 */
			Comparator<FreeConsultItem> comparator = new Comparator<FreeConsultItem>() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public int compare(FreeConsultItem lhs, FreeConsultItem rhs) {
					String str1 = lhs.getTime();
					String str2 = rhs.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

					long c = 0;
					try {
						long time0 = sdf.parse(str1).getTime();
						long time1 = sdf.parse(str2).getTime();
						c = time0 - time1;
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// 只取符号，避免时间差过大时转 int 溢出
					return c > 0 ? 1 : (c < 0 ? -1 : 0);
				}
			};

			Collections.sort(consults, comparator);
			// Inserted after sorting so the main question always heads the list, whatever its
			// time.
			consults.add(0, main_question);

			if (main != null) {
				adapter = new FreeConsultDetailsListAdapter(consults, this);
				listView.setAdapter(adapter);
				// The list holds at least the main question, so the index is never negative; the
				// view scrolls to the newest item.
				listView.setSelection(consults.size() - 1);
			}

			// The prompt appears only when there is something besides the main question and no
			// rating yet; this method only ever shows it, and hiding happens through
			// setTvAppriseGon.
			if (consults.size() > 1 && main.getIs_evaluation().equals("0")) {
				tv_Apprise.setVisibility(View.VISIBLE);
			}

		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void findViewById() {

		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle("\u514d\u8d39\u54a8\u8be2\u8be6\u60c5");
		titleBar.setLeftImg(R.drawable.button_back);

		listView = (ListView) findViewById(R.id.free_consult_details_listView);

		editText = (EditText) findViewById(R.id.free_consult_details_edittext);

		button = (Button) findViewById(R.id.free_consult_details_button);

		rl = findViewById(R.id.free_consult_details_rl);
		// Starts hidden until progressData decides.
		rl.setVisibility(View.GONE);

		tv_Apprise = (TextView) findViewById(R.id.appraise_tv);

		// The trailing spaces pad the text, and the last of them is replaced by the rating icon
		// through the ImageSpan below.
		SpannableStringBuilder sp = new SpannableStringBuilder("\u5982\u679c\u60a8\u5df2\u5f97\u5230\u6ee1\u610f\u7684\u56de\u590d\uff0c\u5feb\u8bc4\u4ef7\u5427    ");
		ImageSpan span = new ImageSpan(this, BitmapFactory.decodeResource(
				this.getResources(), R.drawable.appraise_icon));
		sp.setSpan(span, sp.length() - 1, sp.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_Apprise.setText(sp);

		// The rating prompt starts hidden on every creation.
		setTvAppriseGon();
	}

	/**
	 * Does nothing when no instance has bound the view.
	 */
	public static void setTvAppriseGon() {
		if (tv_Apprise != null) {
			tv_Apprise.setVisibility(View.GONE);
		}
	}

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.activity_free_consult_details_list);

	}

	@Override
	protected void setListener() {

		titleBar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		tv_Apprise.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluation();
			}
		});

	}

	/**
	 * 评价按钮点击事件
	 */
	protected void evaluation() {
		// Passes the doctor id and thread id taken from the last load.
		Intent intent = new Intent(this, AppraiseActivity.class);
		intent.putExtra("doctor_uid", doctor_uid);
		intent.putExtra("pfid", pfid);
		startActivity(intent);
	}

	/**
	 * 显示输入软键盘
	 */
	public void showSoftInput(Context con) {
		InputMethodManager manager = (InputMethodManager) con
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling shows the keyboard when it is hidden and hides it when it is shown.
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 关闭输入软键盘
	 */
	public void closeSoftInput(Context context) {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The context is cast to Activity, so callers must pass one; with no focused view there is
		// no window token and nothing is hidden.
		if (manager != null
				&& ((Activity) context).getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(((Activity) context)
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * 提交追问
	 */
	protected void sendMessage() {
		// Trimmed, so input made only of whitespace counts as empty and is refused.
		consultContextString = editText.getText().toString().trim();

		if ( preCheckInput()) {

			AbRequestParams ab = new AbRequestParams();
			// Requires Constant.userInfo to be set, meaning a logged-in user.
			String cookie = Constant.userInfo.getCookie();
			String uid = Constant.userInfo.getUid();
			String pid = patientId;
			String question_title = consultContextString;

			ab.put("pfid", pfid);
			ab.put("cookie", cookie);
			ab.put("pid", pid);
			ab.put("uid", uid);
			ab.put("question_title", question_title);
			mAbhttpUtil.post(
					"https://api.clinic.example/mobile1/" + HTTPURLString, ab,
					new AbStringHttpResponseListener() {

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							// The input is cleared on any successful HTTP response, before the
							// server state is checked.
							editText.setText("");
							try {
								JSONObject json = new JSONObject(content);
								String state = "";
								String stateNow = json.getString("state");
								// Three known state codes each choose a message; any other state
								// leaves the toast text empty.
								if ("1".equals(stateNow)) {
									state = "\u63d0\u4ea4\u6210\u529f";
								} else if ("-1".equals(stateNow)) {
									state = "\u63d0\u4ea4\u5931\u8d25";
								} else if ("-406".equals(stateNow)) {
									state = "\u5f53\u524d\u60a8\u5df2\u5168\u90e8\u4f7f\u7528\u6bcf\u5929\u4e09\u6b21\u7684\u63d0\u95ee\u673a\u4f1a\uff0c\u660e\u65e5\u53ef\u7ee7\u7eed\u5411\u533b\u751f\u63d0\u95ee\u3002";
								}
								showToast(state);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Reloads even after a failure state or a JSON error, so the list
							// reflects what the server holds.
							setData();
						}

						@Override
						public void onStart() {
							super.onStart();
							showProgressDialog("\u6b63\u5728\u63d0\u4ea4\u8d44\u6599\uff0c\u8bf7\u7a0d\u5019...");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							removeProgressDialog();
							// Runs on both success and failure, so the keyboard is always closed
							// after a post.
							closeSoftInput(
									FreeConsultDetailsActivity.this);
						}

						@Override
						public void sendFailureMessage(int statusCode,
								String content, Throwable error) {
							super.sendFailureMessage(statusCode, content, error);
							showToast("\u63d0\u4ea4\u51fa\u9519: statusCode = " + statusCode);
						}
					});
		}
	}

	private boolean preCheckInput() {
		// The patient check comes first, so before any load succeeds the user sees that message
		// even with text typed.
		if (AbStrUtil.isEmpty(patientId)) {
			showToast("\u8bf7\u5148\u9009\u62e9\u54a8\u8be2\u7528\u6237");
			return false;
		} else if (AbStrUtil.isEmpty(consultContextString)) {
			showToast("\u8bf7\u586b\u5199\u54a8\u8be2\u5185\u5bb9");
			return false;
		}
		return true;
	}

}
