/*
 * Shows a patient's consultation records in a slide-expandable list. The patient id, image URL and
 * name arrive as intent extras in onCreate and the id is sent in a POST request. The reply's JSON
 * message array is parsed with Gson into ConsultRecord objects, which back a RecordContentAdapter
 * wrapped in a SlideExpandableListAdapter. The title bar's right button forwards the same three
 * extras to BaseDataActivity. The fetch runs again in onResume, so coming back to this screen
 * reloads the list.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.adapter.RecordContentAdapter;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.ConsultRecord;
import com.valmetec.util.AppManager;
import com.valmetec.view.TitleBarView;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneChoiceRecordActivity extends BaseActivity {

	private TitleBarView titleBar;
	private ListView mRecordListView;
	private ImageView choice_btn_img;
	private RelativeLayout show_my_record;
	private RecordContentAdapter adapter;
	private String patient_id;
	private String imgUrl;
	private String name;
	private List<ConsultRecord> mRecordList;
	/**
	 * Static, so it is shared by all instances; it holds the int extra "id" from the launching
	 * intent, or -1 when the intent has none.
	 */
	public static int mId;

	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.choice_titlebar);
		mRecordListView = (ListView) findViewById(R.id.choice_listview);
		choice_btn_img = (ImageView) findViewById(R.id.choice_btn_img);
		show_my_record = (RelativeLayout) findViewById(R.id.show_my_record);
	}

	protected void loadViewLayout() {
		setContentView(R.layout.choice_record_frame);
	}

	protected void setListener() {
		titleBar.setTitle(getString(R.string.choice_record));
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setRightDrawable(R.drawable.nav_button_addrecord);
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				AppManager.getAppManager().finishActivity(
						PhoneChoiceRecordActivity.this);
			}
		});

		// Passes the patient extras on unchanged, so the next screen works on the same patient as
		// this list.
		titleBar.setRightClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override

			public void onClick(View v) {
				Intent intent = new Intent(PhoneChoiceRecordActivity.this,
						BaseDataActivity.class);
				intent.putExtra("pid", patient_id);
				intent.putExtra("imgurl", imgUrl);
				intent.putExtra("name", name);
				startActivity(intent);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		patient_id = getIntent().getStringExtra("pid");
		imgUrl = getIntent().getStringExtra("imgurl");
		name = getIntent().getStringExtra("name");
		mId = getIntent().getIntExtra("id", -1);
		getDataFromService();
	}

	protected void onResume() {
		super.onResume();
		// onCreate is always followed by onResume, so a fresh launch sends this request twice and
		// every later resume sends it once more.
		getDataFromService();
	}

	public void getDataFromService() {
		// The HTTP helper field is inherited and is created lazily on the first fetch.
		if (null == mAbhttpUtil) {
			mAbhttpUtil = AbHttpUtil.getInstance(this);
		}
		AbRequestParams params = new AbRequestParams();
		params.put("patient_id", patient_id);
		// The start and end parameters are always sent as empty strings.
		params.put("start", "");
		params.put("end", "");
		mAbhttpUtil.post("https://mobileapi.example/mobile1/consult/record_list", params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.e("record_list", "=========record_list" + statusCode);

						// A null or empty body leaves the list and its adapter as they were.
						if (content == null || content.length() == 0) {

						} else {
							try {
								JSONObject jsonObject = new JSONObject(content);
								String total = jsonObject.get("total")
										.toString();
								int totalInt = Integer.parseInt(total);
								// getJSONArray throws JSONException when "message" is missing or
								// is not an array, so those replies end in the catch below.
								if (jsonObject.getJSONArray("message") != null) {
									String json = jsonObject
											.getString("message");
									mRecordList = new ArrayList<ConsultRecord>();
									Gson gson = new Gson();
									Type listType = new TypeToken<ArrayList<ConsultRecord>>() {
									}.getType();
									// The TypeToken keeps the ConsultRecord element type, which a
									// plain ArrayList class would lose to erasure; the result
									// replaces the empty list created just above.
									mRecordList = gson.fromJson(json, listType);
									Log.e("patientList",
											"======patientList"
													+ String.valueOf(mRecordList));

									adapter = new RecordContentAdapter(
											PhoneChoiceRecordActivity.this,
											mRecordList);
									// Each row's choice_btn_img view acts as the toggle and its
									// show_my_record view is the area that expands, both found by
									// id inside the row.
									mRecordListView
											.setAdapter(new SlideExpandableListAdapter(
													adapter,
													R.id.choice_btn_img,
													R.id.show_my_record));

								}
							} catch (JSONException e) {

								// Malformed JSON is only logged, and the previously set adapter
								// stays in place.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);

					}

				});
	}

}
