/*
 * Lets the user complete a stored visit record. It loads the record for a bill number from the
 * server, fills the date, hospital, department and title fields, and shows the record's two
 * comma-separated image URL lists (c4 and c5) in horizontal strips. New gallery picks appear at
 * once and are queued in fileUploadHashMap as local path to list type; deleting an image removes a
 * remote URL from data.c4/data.c5 or drops a queued path. On save the four fields must be filled,
 * queued images are uploaded, their returned URLs are merged with the kept ones, and only then is
 * the record posted. The isSave flag blocks a second save until a failure resets it.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.FileUploadParams;
import com.ab.util.AbStrUtil;
import com.byl.testdate.widget.WheelView;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.listsuite.HorizontalListView;
import com.valmetec.model.Patient;
import com.valmetec.model.PatientData;
import com.valmetec.util.Bimp;
import com.valmetec.util.GalleryImageFileUtils;
import com.valmetec.util.Utils;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.TimePickerView1;
import com.valmetec.view.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 完善先前信息
 */
public class PerfectHistoryDataActivity extends BaseActivity implements
		View.OnClickListener {
	/** 就诊记录需要保存 **/
	private static final int CHANGE_RECORD_NEED_TO_SAVE = 200;
	/** 图片需要保存 **/
	private static final int CHANGE_IMAGE_NEED_TO_SAVE = 300;
	/** 从相册选择图片 **/
	private static final int PICK_PHOTO_IMAGE_1 = 201;
	/** 从相册选择图片 **/
	private static final int PICK_PHOTO_IMAGE_2 = 202;
	/** 从相册选择图片 **/
	private static final int PICK_PHOTO_IMAGE_3 = 203;
	/** 最大可上传原始单据数 **/
	private static final String UPLOAD_MAX = "15";

	private RelativeLayout treatDate_group;
	private ScrollView scrollview;
	private EditText treatHospital;
	private EditText treatDepartment;
	private EditText treatTitle;

	private TextView changeChecklist;
	private TextView changeCase;
	private TextView changeOther;//原始凭证
	private ImageButton checkBtn;
	private ImageButton caseBtn;
	private LoadingDataView loadingView;
	private TimePickerView1 start_time;

	Button tv_date;
	PopupWindow menuWindow;
	private HorizontalListView checklistHorlistview;
	private HorizontalListView caseHorlistview;
	private HorizontalListView otherHorlistview;
	private EditHorImageAdapter editHorImageAdapter1;
	private EditHorImageAdapter editHorImageAdapter2;
	private EditHorImageAdapter editHorImageAdapter3;

	private WheelView year;
	private WheelView month;
	private WheelView day;

	/**
	 * Record returned by the server. getRecordDetail replaces it as a whole, and deleteImage and
	 * uploadImage then edit its c4 and c5 strings in place before they are sent back.
	 */
	private PatientData data = new PatientData();
	private String billno;
	private TextView recordTitle;

	/**
	 * Number of successful uploads in the current save. When it equals the size of
	 * fileUploadHashMap, the merged URL lists are saved; saveRecord resets it to zero so a retried
	 * save starts from scratch.
	 */
	private int mCount = 0;
	/**
	 * Pending local images, keyed by file path with the target list type (c4, c5 or c7) as value.
	 * Because the key is the path, picking the same file twice keeps one entry holding the latest
	 * type.
	 */
	private HashMap<String, String> fileUploadHashMap = new HashMap<String, String>();

	private TitleBarView titleBar;
	private LayoutInflater inflater = null;

	private String cookie;
	private String userid;
	private String pmid;
	private File fileName;
	private String product_type;
	/**
	 * Iterator over the fileUploadHashMap entries; saveRecord creates it and uploadImageToService
	 * consumes it.
	 */
	private Iterator iterator;

	/**
	 * Set once a save starts, so further taps only show a wait message. Each failure path in
	 * saveData and uploadImage sets it back to false, while a successful save finishes the
	 * activity instead.
	 */
	private boolean isSave = false;

	private String type;
	private TextView mStartTime;
	/**
	 * Created in onCreate; it receives the message sent by an adapter's delete button.
	 */
	private Handler mHandler;

	/** 就诊日期与图片选择按钮的点击事件 **/
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The date row opens the time picker built in getRecordDetail. The two image buttons
			// open the gallery with a request code that onActivityResult maps back to the c4 or c5
			// strip.
			switch (v.getId()) {
			case R.id.treat_date_group:
				setDialogPadding(0);
				showDialog(1, start_time);
				break;
			case R.id.check_list_btn:
				// The limit is checked against the count label's text, so picking stops only when
				// the label reads exactly 15. The label changes on load, on each pick and on each
				// delete.
				if (UPLOAD_MAX.equals(changeChecklist.getText().toString())) {

					showToast("已达到上传上限");
				} else {
					doPickPhotoFromGallery(PICK_PHOTO_IMAGE_1);

				}
				break;

			case R.id.case_examination_btn:
				if (UPLOAD_MAX.equals(changeCase.getText().toString())) {

					showToast("已达到上传上限");

				} else {
					doPickPhotoFromGallery(PICK_PHOTO_IMAGE_2);

				}
				break;
			default:
				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadViewLayout();
		findViewById();
		// Only billno and product_type are read from the extras; the detail request needs both,
		// and saveRecord sends them again.
		Bundle bundle = getIntent().getExtras();
		billno = bundle.getString("billno");
		product_type = bundle.getString("product_type");
		getRecordDetail(billno, product_type);
		mCount = 0;
		setListener();
		// A delete click in either adapter posts a what==1 message. Its mark (c4 or c5) chooses
		// which count label shows the new list size.
		mHandler = new Handler() {
			private String listsize;
			private List<String> checklist = new ArrayList<String>();
			private List<String> caselist = new ArrayList<String>();

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if ("c4".equals(msg.getData().getString("mark"))) {
						listsize = String.valueOf(msg.getData().getInt("size"));
						changeChecklist.setText(listsize);
						checklist = (List) msg.getData().getParcelableArrayList(
								"imagelist").get(0);
					}
					if ("c5".equals(msg.getData().getString("mark"))) {
						listsize = String.valueOf(msg.getData().getInt("size"));
						changeCase.setText(listsize);
						caselist = (List) msg.getData().getParcelableArrayList(
								"imagelist").get(0);
					}
				}
			}
		};
	}

	/**
	 * Posts billno and type. On a non-empty response it maps the JSON onto PatientData with Gson
	 * and fills the form from it; a body that fails the JSONObject check only prints the
	 * exception, and the form stays empty.
	 */
	public void getRecordDetail(String billno, String type) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this);
		}
		AbRequestParams params = new AbRequestParams();

		params.put("billno", billno);
		params.put("type", type);

		mAbhttpUtil.post(
				"http://mobileapi.medapp.example/mobile5/means/new_showmeans",
				params, new AbStringHttpResponseListener() {
					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						if ((content != null) && (content.length() != 0)) {
							try {
								// 校验服务器返回的json串
								JSONObject myJsonObject = new JSONObject(
										content);
								Gson gson = new Gson();
								data = new PatientData();
								data = gson.fromJson(content,
										PatientData.class);
								if ((data.c2 == null) || (data.c2.length() == 0)) {
									treatHospital.setText("");
								} else {
									treatHospital.setText(data.c2);
								}
								if ((data.c3 == null) || (data.c3.length() == 0)) {
								} else {
									treatDepartment.setText(data.c3);
								}
								if (data.question != null) {
									data.question.length();
								} else {
								}
								if ((data.c13 == null) || (data.c13.length() == 0)) {
								} else {
									treatTitle.setText(data.c13);
								}
								if (data.c9 != null) {
									data.c9.length();
								} else {
								}

								// The picker is bound to mStartTime and starts from the current
								// time. A stored c1 value then replaces the label text; otherwise
								// the label stays as the picker's init left it.
								start_time = new TimePickerView1(
										PerfectHistoryDataActivity.this,
										mStartTime);
								Time t = new Time();
								t.setToNow();
								start_time.init(PerfectHistoryDataActivity.this,
										mStartTime, t);
								if ((data.c1 == null)
										|| (data.c1.length() == 0)) {
									t.setToNow();
								} else {
									mStartTime.setText(data.c1);
								}
								start_time.setOnChoiseListener(new TimePickerView1.OnChoiseListener() {
									@Override
									public void onChoise(String viewVale,
											String realVale, Time oldDate,
											Time newDate) {
										if (Time.compare(oldDate, newDate) != 0) {

											Time t = new Time(newDate);
											t.hour += 3;
											t.normalize(true);
										}
									}
								});

								// Each strip first gets an adapter over an empty list, so it
								// always has one. When the record has URLs, the adapter is rebuilt
								// over the filled list. The list object is shared with the
								// adapter, so later adds and deletes change it in place.
								List<String> imagelist1 = new ArrayList<String>();
								editHorImageAdapter1 = new EditHorImageAdapter(
										getApplication(), imagelist1, "c4");
								checklistHorlistview
										.setAdapter(editHorImageAdapter1);
								editHorImageAdapter1.notifyDataSetChanged();

								List<String> imagelist2 = new ArrayList<String>();
								editHorImageAdapter2 = new EditHorImageAdapter(
										getApplication(), imagelist2, "c5");
								caseHorlistview
										.setAdapter(editHorImageAdapter2);
								editHorImageAdapter2.notifyDataSetChanged();

								// The number of comma-separated parts becomes the count label, so
								// "u1,u2,u3" shows 3. A null or empty c4 fails this test and shows
								// 0.
								if (!"".equals(data.c4) && data.c4 != null) {
									changeChecklist.setText(String
											.valueOf(data.c4.split(",").length));
									for (String string : data.c4.split(",")) {
										imagelist1.add(string);
									}
									editHorImageAdapter1 = new EditHorImageAdapter(
											getApplication(), imagelist1, "c4");
									checklistHorlistview
											.setAdapter(editHorImageAdapter1);
									editHorImageAdapter1
											.notifyDataSetChanged();

								} else {
									changeChecklist.setText("0");
								}

								// Same handling for c5 and the case strip; a null or empty value
								// shows 0.
								if (!"".equals(data.c5) && data.c5 != null) {
									changeCase.setText(String.valueOf(data.c5
											.split(",").length));
									for (String string : data.c5.split(",")) {
										imagelist2.add(string);
									}
									editHorImageAdapter2 = new EditHorImageAdapter(
											getApplicationContext(),
											imagelist2, "c5");
									caseHorlistview
											.setAdapter(editHorImageAdapter2);
									editHorImageAdapter2.notifyDataSetChanged();

								} else {
									changeCase.setText("0");

								}
							}catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				}

					// 开始执行前
					@Override
					public void onStart()

					{
						// The loading view is set to status 0 before the request and to status 2
						// in onFinish, which runs on success and on failure alike.
						loadingView
								.setCommentMessage(getString(R.string.loading_data_label));
						loadingView.setStatus(0);
						super.onStart();
					}

					// 完成后调用，失败，成功，都要调用
					@Override
					public void onFinish() {
						super.onFinish();
						loadingView.setStatus(2);
					}

				});

	}

	@Override
	protected void findViewById() {
		loadingView = (LoadingDataView) findViewById(R.id.order_loading_view);
		mStartTime = (TextView) findViewById(R.id.treate_date);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.scrollTo(0, 0);
		treatDate_group = (RelativeLayout) findViewById(R.id.treat_date_group);
		treatHospital = (EditText) findViewById(R.id.treat_hospital);
		treatHospital.setFocusable(true);
        treatHospital.setFocusableInTouchMode(true);
        // Focus is moved to the hospital field so typing starts there.
        treatHospital.requestFocus();
        treatHospital.requestFocusFromTouch();
		treatDepartment = (EditText) findViewById(R.id.treat_department);
		treatTitle = (EditText) findViewById(R.id.treat);
		checklistHorlistview = (HorizontalListView) findViewById(R.id.check_list_hor_listview);
		caseHorlistview = (HorizontalListView) findViewById(R.id.case_examination_hor_listview);
		otherHorlistview = (HorizontalListView) findViewById(R.id.other_file_hor_listview);
		changeChecklist = (TextView) findViewById(R.id.check_list_conut_change);
		changeCase = (TextView) findViewById(R.id.case_examination_conut_change);
		changeOther = (TextView) findViewById(R.id.other_file_conut_change);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);

		checkBtn = (ImageButton) findViewById(R.id.check_list_btn);
		caseBtn = (ImageButton) findViewById(R.id.case_examination_btn);
		titleBar.setTitle(getResources().getString(R.string.perfect_data));
		titleBar.setRightText("保存");
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Saving requires the date, hospital, department and title to be non-empty; otherwise
		// judge() shows an alert. isSave is set right after saveRecord is called, so while it
		// stays true a second tap only shows a toast.
		titleBar.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mStartTime.getText().toString().length() >= 1
						&& treatHospital.getText().toString().length() >= 1
						&& treatDepartment.getText().toString().length() >= 1
						&& treatTitle.getText().toString().length() >= 1) {
					if (!isSave) {
						saveRecord();
						isSave = true;
					} else {
						Toast.makeText(PerfectHistoryDataActivity.this,
								"正在保存中，请稍后", Toast.LENGTH_SHORT).show();
					}
				} else {
					judge();
				}
			}
		});
	}
	
	/**
	 * Shows a one-button alert saying the first four fields may not be empty; the button only
	 * dismisses it.
	 */
	protected void judge() {
	    new AlertDialog.Builder(this)
	    .setTitle("前四项不能为空！")
	   
	    .setPositiveButton("确认",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
	    )
	    .create().show();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_perfect_history_data);
	}

	@Override
	protected void setListener() {
		// The date row and both pick buttons share one listener, which switches on the view id.
		checkBtn.setOnClickListener(listener);
		caseBtn.setOnClickListener(listener);
		treatDate_group.setOnClickListener(listener);
	}

	/**
	 * Fills the shared params field with the form values and the record's current c4/c5. With
	 * images queued it resets the upload counter and both URL buffers and starts the uploads; the
	 * last successful upload calls saveData with c4/c5 replaced.
	 */
	public void saveRecord() {

		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}

		params.put("pmid", data.pmid);
		params.put("cookie", Constant.userInfo.getCookie());
		params.put("c2", treatHospital.getText().toString());
		// Turns the picker label into a dash form. Tracing "Y年M月D日 H": the year and month marks
		// become dashes ("Y-M-D日 H"), spaces are dropped ("Y-M-D日H"), and the day mark becomes a
		// space, giving "Y-M-D H".
		params.put("c1",
				mStartTime.getText().toString().replace("年", "-")
						.replace("月", "-").replace(" ", "").replace("日", " "));
		params.put("c3", treatDepartment.getText().toString());
		params.put("c13", treatTitle.getText().toString());
		params.put("pmid_title", data.pmid_title);
		params.put("billno", billno);
		params.put("c4", data.c4);
		params.put("c5", data.c5);
		// 就诊方式标识类型
		params.put("type", product_type);

		// With nothing queued, the record is posted at once, with c4/c5 as left by any deletions.
		if (fileUploadHashMap != null && fileUploadHashMap.size() != 0) {
			iterator = fileUploadHashMap.entrySet().iterator();
			mCount = 0;
			buffer.setLength(0);
			buffer1.setLength(0);
			uploadImageToService(iterator);
		} else {

			if (fileUploadHashMap == null || fileUploadHashMap.size() == 0) {
				saveData(params);
			}
		}
	}

	/**
	 * Posts the record. State 201 sets result CHANGE_IMAGE_NEED_TO_SAVE and closes the screen;
	 * -202 reports an empty record id; any other state is logged with the body and bill number.
	 * Every non-201 state, a JSON error and a transport failure each reset isSave so the user can
	 * save again.
	 */
	public void saveData(AbRequestParams params) {

		mAbhttpUtil
				.post("https://mobileapi.medapp.example/mobile5/means/new_upload_means",
						params, new AbStringHttpResponseListener() {
							// 获取数据成功会调用这里
							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								if ((content != null)
										&& (content.length() != 0)) {
									try {
										JSONObject myJsonObject = new JSONObject(
												content);

										if (!"201".equals(myJsonObject
												.getString("state"))) {
											if ("-202".equals(myJsonObject
													.getString("state"))) {
												showToast("就诊记录ID为空，保存失败");
											} else {
												Log.i("ceshi",
														"此处得到的状态"
																+ myJsonObject
																		.getString("state"));
												Log.i("ceshi", "此处得到的字符串"
														+ content);
												Log.i("ceshi", "此处得到的订单号"
														+ billno);
												showToast("数据错误，保存失败");
											}
											isSave = false;
										} else {
											setResult(CHANGE_IMAGE_NEED_TO_SAVE);
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										showToast("连接服务器失败，请稍后重试");
										isSave = false;
									}
								}
							}

							// 开始执行前
							@Override
							public void onStart() {
								super.onStart();
								// A progress dialog covers the request; onFinish removes it
								// whether the request succeeded or failed.
								showProgressDialog("正在保存，请稍后...");

							}

							// 完成后调用，失败，成功，都要调用
							@Override
							public void onFinish() {
								super.onFinish();
								removeProgressDialog();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								super.onFailure(statusCode, content, error);
								isSave = false;
								Toast.makeText(
										PerfectHistoryDataActivity.this,
										"连接服务器失败，请稍后重试",
										Toast.LENGTH_SHORT).show();
							}

						});

	}

	/**
	 * 
	 * @describe 跳转到完善资料界面
	 * @param mContext
	 * @param patientData
	 * @param billno 订单号
	 * @param product_type 订单类型
	 */
	public static void showPersonalCenterPerfectData(Context mContext,
			PatientData patientData, Patient patient, String billno, String product_type) {
		// Packs the record, patient, bill number and product type into the extras; onCreate reads
		// back only billno and product_type.
		Intent intent = new Intent(mContext, PerfectHistoryDataActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("patientdata", patientData);
		bundle.putSerializable("patient", patient);
		bundle.putString("billno", billno);
		bundle.putString("product_type", product_type);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}


	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and passed to onBackPressed. Any other key returns false
		// without calling the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			onBackPressed();
		}
		return flag;
	}

	// 获取ArrayList
	public List<String> getArrayList() {
		// Returns a new empty list on every call.
		return new ArrayList<String>();

	}

	/**
	 * Removes one URL from data.c4 or data.c5: it splits on commas, drops the first equal entry
	 * and joins the rest again. Example: c4 "a,b,c" with del_image "b" gives [a,c], then buffer
	 * "a,c,", then "a,c". A local path not in the string leaves it unchanged, and removing the
	 * only entry gives an empty string.
	 */
	public void deleteImage(String del_image, String imageType) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		if (imageType.equals("c4") && data.c4 != null) {
			List<String> delList = new ArrayList<String>();
			for (String string : data.c4.split(",")) {
				delList.add(string);
			}
			if (delList != null && delList.contains(del_image)) {
				delList.remove(del_image);
			}
			StringBuffer bf = new StringBuffer();
			for (int i = 0; i < delList.size(); i++) {
				bf.append(delList.get(i));
				bf.append(",");
			}

			// Cuts off the trailing comma that the join loop adds after every entry.
			if (bf.length() > 1) {
				data.c4 = bf.toString()
						.subSequence(0, bf.length() - 1)
						.toString();
			} else {
				data.c4 = bf.toString();
			}

		} else if (imageType.equals("c5") && data.c5 != null) {
			List<String> delList = new ArrayList<String>();
			for (String string : data.c5.split(",")) {
				delList.add(string);

			}

			if (delList != null && delList.contains(del_image)) {
				delList.remove(del_image);
			}
			StringBuffer bf = new StringBuffer();
			for (int i = 0; i < delList.size(); i++) {
				bf.append(delList.get(i));
				bf.append(",");
			}
			if (bf.length() > 1) {
				data.c5 = bf.toString()
						.subSequence(0, bf.length() - 1)
						.toString();
			} else {
				data.c5 = bf.toString();
			}

		}
	}

	/**
	 * Calls uploadImage for every remaining entry in one pass. Each call posts its own request, so
	 * replies can arrive in any order.
	 */
	public void uploadImageToService(Iterator iterator) {
		while ((iterator != null) && iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			uploadImage((String) entry.getKey(), (String) entry.getValue());

		}
	}

	/**
	 * Parameters shared by saveRecord and the upload callback; the callback overwrites c4 and c5
	 * here before calling saveData.
	 */
	AbRequestParams params = new AbRequestParams();
	int i = 0;
	int k = 0;
	/**
	 * URLs returned for new c4 and new c5 images, each followed by a comma; saveRecord clears both
	 * before uploading.
	 */
	StringBuffer buffer = new StringBuffer();
	StringBuffer buffer1 = new StringBuffer();

	/**
	 * Resizes and compresses the image at the given path (imageType carries the path, file_type
	 * the list type), then posts it with the user id. On state 201 the returned img_url goes into
	 * that list's buffer. Once mCount reaches the queue size, the buffers are merged with the kept
	 * URLs and saved.
	 */
	public void uploadImage(final String imageType, final String file_type) {

		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}

		userid = Constant.userInfo.getUid();
		pmid = data.pmid;
		cookie = Constant.userInfo.getCookie();

		try {
			// If resizing or compressing throws, this image is skipped with a toast and isSave is
			// reset.
			fileName = Bimp.compressImage(Bimp.revitionImageSize(imageType));
		} catch (IOException e1) {
			e1.printStackTrace();
			showToast("图片处理失败，请稍后重试");
			isSave = false;
			return;
		}
		FileUploadParams paramsFile = new FileUploadParams(fileName, null);

		mAbhttpUtil
				.post("https://image.medapp.example/upimg_api.php?userid="
						+ userid + "&file_type=" + ".jpg", paramsFile,
						new AbStringHttpResponseListener() {
							// 获取数据成功会调用这里
							@Override
							public void onSuccess(int statusCode, String content) {
								super.onSuccess(statusCode, content);
								if ((content != null)
										&& (content.length() != 0)) {
									try {
										i++;
										JSONObject myJsonObject = new JSONObject(
												content);

										// 201 表示上传文件成功，返回文件url
										if ("201".equals(myJsonObject
												.getString("state"))) {
											if (file_type == "c4") {
												buffer.append(myJsonObject
														.getString("img_url"));
												buffer.append(",");
											} else if (file_type == "c5") {
												buffer1.append(myJsonObject
														.getString("img_url"));
												buffer1.append(",");
											}
											mCount = mCount + 1;
											// Worked case: two new c4 URLs x and y, and two queued
											// entries, so the second success makes mCount 2, which
											// equals the map size, and the merge runs.
											if ((mCount == fileUploadHashMap
													.size())) {
												// Kept URLs are placed after the new ones, so the
												// comma left after the new part separates the two
												// groups.
												buffer.append(data.c4 == null ? "" : data.c4);
												buffer1.append(data.c5 == null ? "" : data.c5);

												// With no kept URLs the buffer ends in a comma or is
												// empty, and its last character is removed when
												// present: "x,y," becomes "x,y".
												if ((data.c4 == null)
														|| (data.c4.length() == 0)) {

													if ((buffer != null)
															&& (buffer.length() != 0)) {
														buffer.delete(
																buffer.length() - 1,
																buffer.length());
													}

												} else {
													// Cuts only when the last character is a comma. For
													// "x,a,b" the last comma is at index 3 and length-2
													// is 3, so 3 > 3 is false and nothing is cut.
													if (buffer
															.lastIndexOf(",") > (buffer
															.length() - 2)) {
														buffer.delete(
																buffer.length() - 1,
																buffer.length());

													}
												}

												if ((data.c5 == null)
														|| (data.c5.length() == 0)) {

													if ((buffer1 != null)
															&& (buffer1
																	.length() != 0)) {
														buffer1.delete(
																buffer1.length() - 1,
																buffer1.length());
													}

												} else {
													if (buffer1
															.lastIndexOf(",") > (buffer1
															.length() - 2)) {
														buffer1.delete(
																buffer1.length() - 1,
																buffer1.length());

													}
												}

												data.c4 = buffer.toString();
												data.c5 = buffer1.toString();

												// The merged lists replace the c4/c5 values that
												// saveRecord put in, and then the record is posted.
												params.put("c4", data.c4);
												params.put("c5", data.c5);
												saveData(params);

												removeProgressDialog();
												setResult(CHANGE_IMAGE_NEED_TO_SAVE);
											} else {
												uploadImageToService(iterator);
											}

										} else {
											// A non-201 upload state stops this save: the user is
											// told and isSave is reset.
											isSave = false;
											showToast("图片上传失败，请稍后重试");
										}

									} catch (JSONException e) {
										e.printStackTrace();
										isSave = false;
									}
								}
							}

							// 开始执行前
							@Override
							public void onStart() {
								super.onStart();
								showProgressDialog("图片上传中,请稍后...");

							}

							// 完成后调用，失败，成功，都要调用
							@Override
							public void onFinish() {
								super.onFinish();
								removeProgressDialog();

							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								isSave = false;
								Toast.makeText(
										PerfectHistoryDataActivity.this,
										"连接服务器失败，请稍后重试",
										Toast.LENGTH_SHORT).show();
							}
						});

	}

	/**
	 * 将list转为String,每个字符用","分割
	 * 
	 * @param list
	 * @return
	 */
	public static String listToString(List list) {
		// Joins with commas and leaves no trailing comma: [a,b] gives "a,b". A null or empty list
		// gives "".
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i < list.size() - 1) {
					sb.append(list.get(i) + ",");
				} else {
					sb.append(list.get(i));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 从相册获得图片
	 */
	private void doPickPhotoFromGallery(int code) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// 使用以上这种模式，并指定数据类型，同时设置为ACTION_GET_CONTENT即可调用系统自带的相册
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, code);
	}

	/**
	 * 获取图片路径 响应startActivityForResult
	 */
	private String getPhotoPathFromGallery(Intent it) {
		// Resolves the content Uri to a file path. An empty result becomes null, so callers need
		// only a null check.
		Uri uri = it.getData();
		String path = GalleryImageFileUtils.getPath(this, uri);
		String currentFilePath = path;

		if (AbStrUtil.isEmpty(currentFilePath)) {
			currentFilePath = null;
		}

		return currentFilePath;

	}

	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * 
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to degrees: 90, 180 or 270 for those rotations. Normal
		// orientation, any other value, or a read failure gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 
	 * @param requestCode
	 *            :请求标识
	 * @param resultCode
	 *            :结果标识
	 * @param mIntent
	 *            :携带数据的intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		// The request code selects the list type and the adapter. A result with no intent or no
		// usable path leaves filePath null, and nothing is added.
		String filePath = null;
		EditHorImageAdapter editHorImageAdapter = null;
		String file_type = null;

		switch (requestCode) {
		case PICK_PHOTO_IMAGE_1:
			if (mIntent != null) {
				filePath = getPhotoPathFromGallery(mIntent);
			}
			file_type = "c4";
			editHorImageAdapter = editHorImageAdapter1;

			if (filePath != null && editHorImageAdapter != null) {
				// The label is set to the current adapter size plus one, just before the item is
				// appended below.
				changeChecklist.setText(String.valueOf(editHorImageAdapter
						.getCount() + 1));
			}
			break;

		case PICK_PHOTO_IMAGE_2:
			if (mIntent != null) {
				filePath = getPhotoPathFromGallery(mIntent);
			}
			file_type = "c5";
			editHorImageAdapter = editHorImageAdapter2;

			if (filePath != null && editHorImageAdapter != null) {
				changeCase.setText(String.valueOf(editHorImageAdapter.getCount() + 1));
			}
			break;

		case PICK_PHOTO_IMAGE_3:
			if (mIntent != null) {
				filePath = getPhotoPathFromGallery(mIntent);
			}
			file_type = "c7";
			editHorImageAdapter = editHorImageAdapter3;

			if (filePath != null) {
				changeOther.setText(String.valueOf(editHorImageAdapter.getCount() + 1));
			}
			break;

		default:

			break;
		}

		// Appends the path at the end of the strip and queues it for upload under its list type.
		if (filePath != null && editHorImageAdapter != null) {

			editHorImageAdapter.addItem(editHorImageAdapter.getCount(),
					filePath);
			k++;
			fileUploadHashMap.put(filePath, file_type);
		}
	}

	
	/**
	 * Opens the full image: the entry goes through Utils.getOriginalImage, then "_150X150." is
	 * replaced with ".".
	 */
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		EditHorImageAdapter editHorImageAdapter = (EditHorImageAdapter) parent
				.getAdapter();
		String imag_url = (String) editHorImageAdapter.getItem(position);
		imag_url = Utils.getOriginalImage(this, imag_url);
		imag_url = imag_url.replace("_150X150.", ".");
		ImageViewActivity.showImage(PerfectHistoryDataActivity.this, imag_url);
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Adapter for one image strip. Its mark (c4 or c5) ties it to a data field and a count label.
	 * The list passed in is used directly, so the activity's list and the adapter's contents
	 * change together.
	 */
	public class EditHorImageAdapter extends BaseAdapter {

		private List<String> images = new ArrayList<String>();
		private List<String> mImageReadPaths = new ArrayList<String>();
		private ViewHolder holder = null;
		private Context mContext;
		private String mark;

		public EditHorImageAdapter(Context mContext, List<String> images,
				String mark) {
			this.mContext = mContext;
			this.images = images;
			this.mark = mark;
		}

		/**
		 * Inserts at the given index and refreshes the view; callers pass getCount() to append.
		 */
		public void addItem(int position, String imagePaths) {
			images.add(position, imagePaths);
			notifyDataSetChanged();
		}

		/**
		 * 
		 * @describe 记录待读取的图片路径
		 * @param position
		 * @param imagePaths
		 */
		public void addItemReadImage(int position, String imagePaths) {
			mImageReadPaths.add(position, imagePaths);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// The position is captured for the click listeners below, which run after getView
			// returns.
			final int index = position;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ViewUtils.inflaterView(getApplication(), null,
						R.layout.personal_center_edit_item);
				holder.editGroup = (FrameLayout) convertView
						.findViewById(R.id.edit_group);
				holder.billImage = (ImageView) convertView
						.findViewById(R.id.bill_image);
				holder.delImageBtn = (ImageView) convertView
						.findViewById(R.id.del_image_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			// Each bound row gets a new downloader with a 50x50 size and a placeholder image.
			AbImageDownloader mAbImageDownloader = new AbImageDownloader(
					getApplication());
			mAbImageDownloader.setHeight(50);
			mAbImageDownloader.setWidth(50);
			mAbImageDownloader.setNoImage(R.drawable.search_icon_none);
			// Entries that are null, empty or not starting with http are treated as local paths
			// and decoded directly; http entries go through the downloader.
			if ((images.get(position) == null)
					|| "".equals(images.get(position))
					|| !images.get(position).startsWith("http")) {
				try {
					holder.billImage.setImageBitmap(Bimp
							.revitionImageSize(images.get(position)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mAbImageDownloader.display(holder.billImage,
						images.get(position));
			}

			// Order matters here: deleteImage and the map removal both read images.get(index)
			// before the entry is removed. deleteImage edits data.c4/c5 for remote URLs, the map
			// removal drops a queued local path, and the message lets the handler update the count
			// label.
			holder.delImageBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					deleteImage(images.get(index), mark);
					fileUploadHashMap.remove(images.get(index));
					images.remove(index);
					notifyDataSetChanged();
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					ArrayList list = new ArrayList();
					list.add(images);
					bundle.putParcelableArrayList("imagelist", list);
					bundle.putString("mark", mark);
					bundle.putInt("size", images.size());
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});

			holder.billImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String imag_url = images.get(index);
					imag_url = Utils.getOriginalImage(
							PerfectHistoryDataActivity.this, imag_url);
					imag_url = imag_url.replace("_150X150.", ".");
					ImageViewActivity.showImage(
							PerfectHistoryDataActivity.this, imag_url);

				}
			});
			return convertView;
		}

		/**
		 * Holds the three child views on the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			private FrameLayout editGroup;
			private ImageView billImage;
			private ImageView delImageBtn;
		}
	}

}
