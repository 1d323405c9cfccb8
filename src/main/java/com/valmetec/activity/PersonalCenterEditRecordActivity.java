/*
 * Lets the user edit one stored visit record: the hospital, department, title and date fields,
 * plus three image lists for lab sheets, inpatient records and other files. The record and the
 * patient are read from the launching intent, and the form is filled from them. Saving posts the
 * text fields first; only after the server accepts them are the newly picked images uploaded one
 * at a time through a shared iterator, and the activity finishes when the last one succeeds. Each
 * adapter reports deletions back through mHandler, which updates that list's count label.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.http.FileUploadParams;
import com.ab.util.AbStrUtil;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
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
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TimePickerView;
import com.valmetec.view.TitleBarView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for the image lists and as a click listener whose own onClick
 * does nothing; the buttons use the separate listener field.
 */
public class PersonalCenterEditRecordActivity extends BaseActivity implements OnItemClickListener,OnClickListener{
	private PatientData data;
	private Patient patient;
	/**
	 * Each list view is bound to one EditHorImageAdapter, tagged "c4", "c5" or "c7" in that order,
	 * and the tag doubles as the server-side image type.
	 */
	private HorizontalListView checklistHorlistview,caseHorlistview,otherHorlistview;//检验单，住院病历，其他文件
	private List<String> checklist = new ArrayList<String>();//封装检验单图片列表
	private List<String> caselist = new ArrayList<String>();
	private List<String> otherlist = new ArrayList<String>();
	private EditHorImageAdapter editHorImageAdapter1,editHorImageAdapter2,editHorImageAdapter3;//添加图片的适配器
	private EditText treatHospital,treatDepartment,treatTitle;//诊治医院，诊治科室，病案头标题
	private TextView changeChecklist,changeCase,changeOther;//检验单,住院病历，其他文件
	private TextView treatDate;//就诊日期
	private TitleBarView titleBar;//头
	private TextView patName;//患者姓名
	private ImageView patGender;//患者性别图标
	private RoundImageView patIcon;//患者头像
	private ImageButton checkBtn,caseBtn,otherBtn;//添加图片按钮
	private String type;
	private TimePickerView start_time;//就诊日期控件
	/**
	 * Shared between saveRecord and uploadImage so that each successful upload callback can pull
	 * the next entry from the same iteration.
	 */
	Iterator iterator;//添加图片迭代器
	/**
	 * Filled by onActivityResult and emptied entry by entry in delelteImage; a path picked twice
	 * is stored once, so it is uploaded once.
	 */
	HashMap<String, String> fileUploadHashMap = new HashMap<String,String>();//封装图片的地址和类型，第一个参数是地址，第二个是类型
	
	private File fileName;//上传图片文件

	private String cookie;//cookie
	private String pmid;//记录ID
	private String userid;//用户ID
	private Handler mHandler;
	/**
	 * Successful uploads in the current save; reset to 0 before the upload chain starts and
	 * compared with the map size to detect the end.
	 */
	private int mCount = 0;
	private static final int CHANGE_RECORD_NEED_TO_SAVE = 200;
	/**
	 * Result code set whenever the record or its images changed on the server.
	 */
	private static final int CHANGE_IMAGE_NEED_TO_SAVE = 300;
	/** 第一个标题图标请求编码 */
	private static final int PICK_PHOTO_IMAGE_1 = 201;
	/** 第二个标题图标请求编码 */
	private static final int PICK_PHOTO_IMAGE_2 = 202;
	/** 第三个标题图标请求编码 */
	private static final int PICK_PHOTO_IMAGE_3 = 203;
	/** 图片最大上传数量 */
	private static final String UPLOAD_MAX = "5";
	/**
	 * The view fields are only assigned in findViewById(), so that must already have run by the
	 * time this body touches them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AbImageDownloader mAbImageDownloader = new AbImageDownloader(getApplication());
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		// Keys must match those written by showPersonalCenterEditRecordActivity.
		data = (PatientData) bundle.getSerializable("patientdata");
		patient = (Patient)bundle.getSerializable("patient");
		mCount = 0;
		Log.i("data", ""+data);
		treatHospital.setText(data.c2);
		treatDepartment.setText(data.c3);
		treatTitle.setText(data.c13);
		treatDate.setText(data.c1);
		patName.setText(patient.getPatient_name());
		start_time = new TimePickerView(this, treatDate);
		start_time.setOnClickListener(this);
		Time start = new Time();
		// Splits a date such as "2015-3-8" into year 2015, month 3 and monthDay 8. A date with
		// fewer than three parts throws ArrayIndexOutOfBoundsException, which is caught, and start
		// then keeps whatever fields were already set.
		String[] str = data.c1.split("-");
		try {
			if (str.length != 0) {
				start.year = Integer.parseInt(str[0]);
				start.month = Integer.parseInt(str[1]);
				start.monthDay = Integer.parseInt(str[2]);
			} else {
				start.year = Integer.parseInt(data.c1.substring(0, 3));
				int e = data.c1.indexOf("月");
				start.month = Integer.parseInt(data.c1.substring(4, e).trim());
				start.monthDay = Integer.parseInt(data.c1.substring(e,data.c1.length()).trim());
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e1) {
			e1.printStackTrace();
		}
		// The picker is seeded with the parsed date, or with Time defaults if parsing failed.
		start_time.init(this, treatDate, start);
		treatDate.setText(data.c1);
		// Each list first gets an adapter over an empty list, so taps and counts work even when
		// the record has no images of that kind.
		List<String> list1 = new ArrayList<String>();
		editHorImageAdapter1 = new EditHorImageAdapter(getApplication(), list1,"c4");
		checklistHorlistview.setAdapter(editHorImageAdapter1);
		editHorImageAdapter1.notifyDataSetChanged();
		List<String> list2 = new ArrayList<String>();
		editHorImageAdapter2 = new EditHorImageAdapter(getApplication(), list2,"c5");
		caseHorlistview.setAdapter(editHorImageAdapter2);
		editHorImageAdapter2.notifyDataSetChanged();
		List<String> list3 = new ArrayList<String>();
		editHorImageAdapter3 = new EditHorImageAdapter(getApplication(), list3,"c7");
		otherHorlistview.setAdapter(editHorImageAdapter3);
		editHorImageAdapter3.notifyDataSetChanged();
		String[] arr;
		//遍历检验单，加入适配器中，并显示相应的图片数量
		if(!"".equals(data.c4)&&data.c4!=null){//检验单
			changeChecklist.setText(String.valueOf(data.c4.split(",").length));
			for(String item:arr = data.c4.split(",")){
				list1.add(item);
			}
			editHorImageAdapter1 = new EditHorImageAdapter(getApplication(), list1,"c4");
			checklistHorlistview.setAdapter(editHorImageAdapter1);
			editHorImageAdapter1.notifyDataSetChanged();
		}else{
			changeChecklist.setText("0");
		}
		if(!"".equals(data.c5)&&data.c5!=null){//住院病历
			changeCase.setText(String.valueOf(data.c5.split(",").length));
			for(String item:arr = data.c5.split(",")){
				list2.add(item);
			}
			editHorImageAdapter2 = new EditHorImageAdapter(getApplication(), list2,"c5");
			caseHorlistview.setAdapter(editHorImageAdapter2);
			editHorImageAdapter2.notifyDataSetChanged();
		}else{
			changeCase.setText("0");
		}
		if(!"".equals(data.c7)&&data.c7!=null){//其他文件
			changeOther.setText(String.valueOf(data.c7.split(",").length));
			for(String item:arr = data.c7.split(",")){
				list3.add(item);
			}
			editHorImageAdapter3 = new EditHorImageAdapter(getApplication(), list3,"c7");
			otherHorlistview.setAdapter(editHorImageAdapter3);
			editHorImageAdapter3.notifyDataSetChanged();
		}else{
			changeOther.setText("0");
		}
		patIcon.setImageUrl(patient.getPic(), mAbImageDownloader);
		if("0".equals(patient.getSex())) {
			patGender.setBackgroundResource(R.drawable.consult_icon_man);
		}else if("1".equals(patient.getSex())) {
			patGender.setBackgroundResource(R.drawable.consult_icon_woman);
		}
		// Runs on the main thread, where the adapters' delete buttons send their messages. The
		// mark picks which label to update, and the list passed inside imagelist is the adapter's
		// own backing list, not a copy made here.
		mHandler = new Handler() {
			private String listsize;
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if("c4".equals(msg.getData().getString("mark"))){
						listsize = String.valueOf(msg.getData().getInt("size"));
						changeChecklist.setText(listsize);
						checklist = (List) msg.getData().getParcelableArrayList("imagelist").get(0);
					}
					if("c5".equals(msg.getData().getString("mark"))){
						listsize = String.valueOf(msg.getData().getInt("size"));
						changeCase.setText(listsize);
						caselist = (List) msg.getData().getParcelableArrayList("imagelist").get(0);
					}
					if("c7".equals(msg.getData().getString("mark"))){
						listsize = String.valueOf(msg.getData().getInt("size"));
						changeOther.setText(listsize);
						otherlist = (List) msg.getData().getParcelableArrayList("imagelist").get(0);
					}
				}
			}
		};
	}
	@Override
	protected void findViewById() {
		treatHospital = (EditText) findViewById(R.id.treat_hospital);
		treatDepartment = (EditText) findViewById(R.id.treat_department);
		treatTitle = (EditText) findViewById(R.id.treat);
		checklistHorlistview = (HorizontalListView) findViewById(R.id.check_list_hor_listview);
		caseHorlistview = (HorizontalListView) findViewById(R.id.case_examination_hor_listview);
		otherHorlistview = (HorizontalListView) findViewById(R.id.other_file_hor_listview);
		changeChecklist = (TextView) findViewById(R.id.check_list_conut_change);
		changeCase = (TextView) findViewById(R.id.case_examination_conut_change);
		changeOther = (TextView) findViewById(R.id.other_file_conut_change);
		treatDate = (TextView) findViewById(R.id.treat_date);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		patName = (TextView) findViewById(R.id.user_name);
		patGender = (ImageView) findViewById(R.id.user_gender_icon);
		patIcon =(RoundImageView) findViewById(R.id.user_icon);
		checkBtn = (ImageButton) findViewById(R.id.check_list_btn);
		caseBtn = (ImageButton) findViewById(R.id.case_examination_btn);
		otherBtn = (ImageButton) findViewById(R.id.other_file_btn);
		titleBar.setTitle(getResources().getString(R.string.save_record));
		titleBar.setRightText("保存");
		titleBar.setLeftImgListener(new OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		titleBar.setRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				saveRecord();
			}
		});
		
	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_personal_center_edit_record);
		
	}
	@Override
	protected void setListener() {
		checkBtn.setOnClickListener(listener);
		caseBtn.setOnClickListener(listener);
		otherBtn.setOnClickListener(listener);
		treatDate.setOnClickListener(listener);
	}
	//保存病历
		public void saveRecord() {
			// The HTTP helper is created lazily here and in the upload and delete methods,
			// whichever runs first.
			if (mAbhttpUtil == null) {
				mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
			}
			AbRequestParams params = new AbRequestParams();
			// Only the text fields go in this request; images are sent separately after it
			// succeeds.
			params.put("pmid", data.pmid);
			params.put("cookie", Constant.userInfo.getCookie());
			params.put("c2", treatHospital.getText().toString());
			params.put("c1", treatDate.getText().toString());
			params.put("c3", treatDepartment.getText().toString());
			params.put("c13", treatTitle.getText().toString());
			params.put("pmid_title",data.pmid_title);
			mAbhttpUtil.post("http://mobileapi.example/mobile1/means/pmid_edit", params, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					Log.e("EditRecordActivity", "==编辑就诊记录" + content);
					if (content == null || content.length() == 0)return;
					try {
						JSONObject jo = new JSONObject(content);
						// State "202" means the text was saved. If images are pending, the
						// progress dialog stays up and the upload chain takes over; otherwise the
						// activity finishes here.
						if ("202".equals(jo.getString("state"))) {
							if(fileUploadHashMap != null && fileUploadHashMap.size() != 0){
								iterator = fileUploadHashMap.entrySet().iterator();
								mCount = 0;
								uploadImageToService(iterator);
								
							}else {
								// Dismissing before finish keeps the dialog from outliving the
								// activity.
								removeProgressDialog();
								setResult(CHANGE_IMAGE_NEED_TO_SAVE);
								finish();
								
							}
						} else if ("-202".equals(jo.getString("state"))) {
							removeProgressDialog();
							showToast("就诊记录ID为空，保存失败");
						} else {
							removeProgressDialog();
							showToast("数据错误，保存失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						removeProgressDialog();
						showToast("连接服务器失败，请稍后重试");
					}
				}

				// The dialog shown here is removed by the success branches, the error branches or
				// onFailure, never by onFinish, because it must stay up during the upload chain.
				@Override
				public void onStart() {
					super.onStart();
					showProgressDialog("正在保存,请稍后...");
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					removeProgressDialog();
					Toast.makeText(PersonalCenterEditRecordActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	/**
	 * Launches this screen with the record and patient packed under the keys onCreate reads.
	 */
	public static void showPersonalCenterEditRecordActivity(Context mContext,PatientData patientData,Patient patient) {
		Intent intent = new Intent(mContext, PersonalCenterEditRecordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("patientdata", patientData);
		bundle.putSerializable("patient", patient);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	public void onBackPressed() {
		// Leaves without asking only when all four text fields equal the loaded values and no
		// picked image is pending; any difference brings up a save-or-discard dialog.
		if (data.c2.equals(treatHospital.getText().toString())&&
				data.c3.equals(treatDepartment.getText().toString())&&
				data.c13.equals(treatTitle.getText().toString())&&
				data.c1.equals(treatDate.getText().toString())&&
				fileUploadHashMap.isEmpty()){
			finish();
		}else {
			// Confirm saves, which finishes only after the server accepts the record; cancel
			// finishes and drops the edits and pending images.
			new AlertDialog.Builder(this).setTitle("是否保存更改内容？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							saveRecord();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							finish();
						}
					}).create().show();
		}
	}
	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through the same check; every other key returns false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return false;
	}
	public List<String> getArrayList() {
		// Returns a new empty list on every call.
		return new ArrayList<String>();
	}
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.treat_date:
				setDialogPadding(0);
				showDialog(1,start_time);
				break;
				//检验单上传
			case R.id.check_list_btn:
				// The limit is tested by comparing the count label's text with "5", so the label
				// must stay in step with the adapter's size.
				if(UPLOAD_MAX.equals(changeChecklist.getText().toString())){
					showToast("已达到上传上限");
					return;
				}
				doPickPhotoFromGallery(PICK_PHOTO_IMAGE_1);
				break;
				//住院病历上传
			case R.id.case_examination_btn:
				if(UPLOAD_MAX.equals(changeCase.getText().toString())){
					showToast("已达到上传上限");
					return;
				}
				doPickPhotoFromGallery(PICK_PHOTO_IMAGE_2);
				break;
				//其它文件上传
			case R.id.other_file_btn:
				if(UPLOAD_MAX.equals(changeOther.getText().toString())){
					showToast("已达到上传上限");
					return;
				}
				doPickPhotoFromGallery(PICK_PHOTO_IMAGE_3);
				break;

			default:
				break;
			}
			
		}
	};
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 * 添加照片，步骤状态码
	 */
	//以及请求编码分别判断是哪张图片，然后向相应的图片列表中添加图片并显示数量
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		// resultCode is not checked; a cancelled pick arrives with a null intent, leaves filePath
		// null and adds nothing.
		String filePath = null;
		EditHorImageAdapter adapter = null;
		String file_type = null;
		switch (requestCode) {
		case PICK_PHOTO_IMAGE_1:
			if (mIntent != null) {
				filePath = getPhotoPathFromGallery(mIntent);
			}
			file_type = "c4";
			adapter = editHorImageAdapter1;
			// The label shows the count the adapter will have once the item is appended below; for
			// 2 existing items it shows "3".
			if (filePath != null) {
				changeChecklist.setText(String.valueOf(adapter.getCount()+1));
			}
			break;
		case PICK_PHOTO_IMAGE_2:
			if (mIntent != null) {
				filePath = getPhotoPathFromGallery(mIntent);
			}
			file_type = "c5";
			adapter = editHorImageAdapter2;
			if (filePath != null) {
				changeCase.setText(String.valueOf(adapter.getCount()+1));
			}
			break;
		case PICK_PHOTO_IMAGE_3:
			if (mIntent != null) {
				filePath = getPhotoPathFromGallery(mIntent);
			}
			file_type = "c7";
			adapter = editHorImageAdapter3;
			if (filePath != null) {
				changeOther.setText(String.valueOf(adapter.getCount()+1));
			}
			break;
		default:
			break;
		}
		// Only a non-null path reaches this step, which also keeps the null adapter from the
		// default case from being used.
		if (filePath != null) {
			// Appending at getCount() puts the new image at the end of the visible list.
			adapter.addItem(adapter.getCount(), filePath);
			//添加图片
			fileUploadHashMap.put(filePath, file_type);
		}
	}
	
	/**
	 * 上传图片网络请求
	 * */
	public void uploadImageToService(Iterator iterator) {
		// A null or exhausted iterator ends the chain quietly; completion is detected in
		// uploadImage by comparing mCount with the map size.
		if(iterator == null || !iterator.hasNext()) return;
		Map.Entry<String,String> entry= (Map.Entry<String, String>) iterator.next();
		// Passes the stored type first and the local path second, so uploadImage receives the type
		// in imageType and the path in file_type.
		uploadImage(entry.getValue(), entry.getKey());
		
	}
	public void uploadImage(String imageType,String file_type) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		// Fills the fields that go into the upload URL, taken fresh for each image.
		userid = Constant.userInfo.getUid();
		pmid = data.pmid;
		cookie = Constant.userInfo.getCookie();
		fileName = null;
		try {
			// Bimp is asked to resize the picked image and then compress it into the file that is
			// uploaded.
			fileName = Bimp.compressImage(Bimp.revitionImageSize(file_type));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// A file that cannot be read stops the whole chain and dismisses the save dialog; images
		// already uploaded stay on the server.
		if (fileName == null) {
			removeProgressDialog();
			showToast("图片读取失败，请稍后重试");
			return;
		}
		FileUploadParams paramsFile = new FileUploadParams(fileName,null);
		// The user id, record id, image type and cookie go in the query string, and the file
		// travels as the request body.
		mAbhttpUtil.post("https://mobileapi.example/mobile1/means/stream2Image?userid="+userid+"&file_type=.jpg&pmid="+pmid+"&image="+imageType+"&cookie="+cookie, paramsFile,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Log.e("EditRecord", "==上传图片" + content);
						if (content == null || content.length() == 0)
							return;
						try {
							JSONObject jo = new JSONObject(content);
							if ("201".equals(jo.getString("state"))) {
								// State "201" means this image was stored. Once the count reaches
								// the number of pending entries, for example 3 of 3, the activity
								// finishes; otherwise the next entry is uploaded.
								mCount++;
								if(mCount == fileUploadHashMap.size()){
									removeProgressDialog();
									setResult(CHANGE_IMAGE_NEED_TO_SAVE);
									finish();
									return;
								}
								uploadImageToService(iterator);
								return;
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached on any state other than "201" or on malformed JSON; the chain
						// stops and the rest of the images are not sent.
						removeProgressDialog();
						showToast("连接服务器失败，请稍后重试");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						removeProgressDialog();
						Toast.makeText(PersonalCenterEditRecordActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Removing a pending local path from the map keeps it from being uploaded on the next save.
	 * The delete request is still posted, with the given name and type, whether or not the path
	 * was pending.
	 */
	public void delelteImage(String del_image,final String imageType){

		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		if(fileUploadHashMap != null && fileUploadHashMap.containsKey(del_image)) fileUploadHashMap.remove(del_image);
		AbRequestParams params = new AbRequestParams();
		params.put("pmid", data.pmid);
		params.put("del_image", del_image);
		params.put("image", imageType);
		params.put("cookie", Constant.userInfo.getCookie());
		mAbhttpUtil.post("http://mobileapi.example/mobile1/means/delimg",params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("EditRecord", "==删除图片" + content);
				if (content == null || content.length() == 0)
					return;
				try {
					JSONObject jo = new JSONObject(content);
					// On "201" the result is marked as changed, so the caller sees the change even
					// if the user later discards the text edits.
					if ("201".equals(jo.getString("state"))) {
						showToast("图片删除成功");
						setResult(CHANGE_IMAGE_NEED_TO_SAVE);
					} else if ("-201".equals(jo.getString("state"))) {
						showToast("图片删除失败，请稍后重试");
					} else if ("-1001".equals(jo.getString("state"))) {
						showToast("图片删除失败，请稍后重试");
					} else {
						showToast("连接服务器失败，请稍后重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("连接服务器失败，请稍后重试");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog("正在删除,请稍后...");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The delete dialog is shown in onStart and removed in onFinish.
				removeProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Toast.makeText(PersonalCenterEditRecordActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	
	}
	/**
	 * @category 调系统相册选择图片
	 * @param code 请求编码
	 */
	private void doPickPhotoFromGallery(int code) {
		// The picked image comes back to onActivityResult with the same code, which picks the list
		// it joins.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, code);
	}

	/**
	 * 返回图片路径
	 * 
	 * @param it
	 *            intent
	 * @return String
	 */
	private String getPhotoPathFromGallery(Intent it) {
		// GalleryImageFileUtils resolves the returned content Uri to a file path.
		Uri uri = it.getData();
		String path = GalleryImageFileUtils.getPath(this, uri);
		String currentFilePath = path;
		// An empty path is turned into null so callers treat it as no selection.
		if (AbStrUtil.isEmpty(currentFilePath)) {
			currentFilePath = null;
		}
		return currentFilePath;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path图片绝对路径
	 * @return degree旋转的角度
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation tag to 90, 180 or 270; normal or unknown orientations, and any
		// failure to read the file, give 0.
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
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}
	//子项监听
	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int position,
			long arg3) {
		// Each list's adapter is an EditHorImageAdapter, so the cast holds for any of the three
		// lists.
		EditHorImageAdapter editHorImageAdapter = (EditHorImageAdapter)adapter.getAdapter();
		String url = Utils.getOriginalImage(this, (String) editHorImageAdapter.getItem(position));
		ImageViewActivity.showImage(this, url);
	}
	/*
	 *  图片列表适配器
	 */
	public class  EditHorImageAdapter extends BaseAdapter {
		/**
		 * Caches the three child views of a list item so a recycled row skips the lookups.
		 */
		class  ViewHolder{
			private ImageView billImage;
			private ImageView delImageBtn;
			private FrameLayout editGroup;
		}
		private Context mContext;
		/**
		 * Replaced in the constructor by the caller's list; adding and removing items changes that
		 * same list.
		 */
		private List<String> images = new ArrayList<String>();
		/**
		 * Filled only by addItemReadImage and never read in this class.
		 */
		private List<String> mImageReadPaths = new ArrayList<String>();
		private ViewHolder holder = null;
		private String mark;
		/**
		 * The mark is sent as the image type on delete and is the key mHandler uses to pick a
		 * count label.
		 */
		public EditHorImageAdapter(Context mContext ,List<String> images,String mark){
			this.mContext = mContext;
			this.images = images;
			this.mark = mark;
		}
		//刷新图片列表
		public void addItem(int position, String imagePaths) {
			images.add(position, imagePaths);
			notifyDataSetChanged();
		}
		//刷新图片列表阅读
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
		public View getView(final int position, View view,  ViewGroup group) {

			// Rows are inflated once and reused through the tag; the holder field always points at
			// the row being bound.
			if (view == null) {
				holder = new ViewHolder();
				view = ViewUtils.inflaterView(getApplication(),null,
						R.layout.personal_center_edit_item);
				holder.editGroup = (FrameLayout) view
						.findViewById(R.id.edit_group);
				holder.billImage = (ImageView) view
						.findViewById(R.id.bill_image);
				holder.delImageBtn = (ImageView) view
						.findViewById(R.id.del_image_btn);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final int index = position;
			AbImageDownloader mAbImageDownloader = new AbImageDownloader(getApplication());
			mAbImageDownloader.setHeight(50);
			mAbImageDownloader.setWidth(50);
			mAbImageDownloader.setNoImage(R.drawable.search_icon_none);
			// Paths starting with "http" are loaded by the downloader at 50 by 50, with a
			// placeholder; anything else is treated as a local file and decoded through Bimp.
			if (images.get(position) != null && !"".equals(images.get(position))
					&& images.get(position).startsWith("http")) {
				mAbImageDownloader.display(holder.billImage, images.get(index));
			}else{
				try {
					holder.billImage
					.setImageBitmap(Bimp.revitionImageSize(images.get(index)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//删除按钮
			holder.delImageBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Stripping "_150X150" turns a thumbnail name such as "a_150X150.jpg" into
					// "a.jpg" for the delete request.
					String deleteFileName = images.get(index).replace("_150X150","");
					delelteImage(deleteFileName,mark);
					// The row leaves the list as soon as the request is sent, before the server
					// answers, so a failed delete still removes it on screen.
					images.remove(index);
					notifyDataSetChanged();
					
					// Sends the new size and the list to mHandler so the count label and the held
					// list follow the deletion.
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					ArrayList list = new ArrayList<List<String>>();
					list.add(images);
					bundle.putParcelableArrayList("imagelist", list);
					bundle.putString("mark", mark);
					bundle.putInt("size", images.size());
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
			holder.billImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ImageViewActivity.showImage(PersonalCenterEditRecordActivity.this, images.get(index));
				}
			});
			return view;
		}
	}
	@Override
	public void onClick(View arg0) {

	}
	/**
	 * Joins items with commas and no trailing comma: [a, b, c] gives "a,b,c"; a null or empty list
	 * gives "".
	 */
	public static String listToString(List list){
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() >0) {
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
	 * 初始化日期滑轮选择器
	 * */
	public void initWheelDate(View mDateView,TextView mText) {
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		// Calendar months count from 0, so adding 1 turns January into 1.
		int curMonth = c.get(Calendar.MONTH) + 1;
		int curDate = c.get(Calendar.DATE);
		AbWheelView mWheelViewY = (AbWheelView)mDateView.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView)mDateView.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD= (AbWheelView)mDateView.findViewById(R.id.wheelView3);
		Button okBtn = (Button)mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button)mDateView.findViewById(R.id.cancelBtn);
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		// The wheels start on today's date, with the earliest year set five years back.
		AbWheelUtil.initWheelDatePicker(PersonalCenterEditRecordActivity.this,mText,mWheelViewY,mWheelViewM,mWheelViewD,okBtn,cancelBtn, curYear, curMonth, curDate,curYear-5, 5, false);
	}

}
