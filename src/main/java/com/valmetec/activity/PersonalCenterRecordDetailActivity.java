/*
 * Shows one treatment record for a patient. onCreate takes the TreatRecord and Patient passed as
 * serializable extras, fills the header at once and calls getRecordDetail for the rest. Gson
 * parses the response into PatientData, kept in patientData. Its c1, c2, c3 and c13 fields fill
 * the date, hospital, department and title, while c4, c5 and c7 are comma-separated picture URL
 * lists shown in three HorizontalListViews through HorImageAdapter. Tapping a picture opens
 * ImageViewActivity. Records without a billno get an edit action whose results trigger a re-fetch.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sample.AbNetworkImageView;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.listsuite.HorizontalListView;
import com.valmetec.model.Patient;
import com.valmetec.model.PatientData;
import com.valmetec.model.TreatRecord;
import com.valmetec.util.Utils;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就诊记录详情
 */
public class PersonalCenterRecordDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private RoundImageView userIcon;
	private TextView userName;
	private TextView recordTitle;
	private TextView recordDate;
	private TextView hospitalName;
	private TextView departmentName;
	private ImageView userGenderIcon;
	private HorizontalListView check_lists_horlistview;
	private HorizontalListView case_examination_horlistview;
	private HorizontalListView other_file_horlistview;
	private HorImageAdapter horImageAdapter;
	private TitleBarView titleBar;
	/**
	 * userid, pid and pmid are kept so onActivityResult can repeat the same query.
	 */
	private String userid = null;
	private String pid = null;
	private String pmid = null;
	private TreatRecord record;
	private Patient patient;
	/**
	 * Last fetched detail; it stays null until the first response arrives, and the edit action
	 * passes whatever it holds at that moment.
	 */
	private PatientData patientData;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "record" and "patient" extras are required; both are used without null checks.
		Bundle bundle = getIntent().getExtras();
		// The view fields are used right after super.onCreate, so they must already be bound by
		// then.
		record = (TreatRecord) bundle.getSerializable("record");
		patient = (Patient) bundle.getSerializable("patient");
		if (Constant.userInfo != null) {
			userid = Constant.userInfo.getUid();
		}
		pid = patient.getPid();
		pmid = record.getPmid();
		// The request starts before the header is filled; the detail fields are filled later from
		// the callback.
		getRecordDetail(userid, pid, pmid);

		AbImageDownloader mAbImageDownloader = new AbImageDownloader(
				getApplication());
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);
		mAbImageDownloader.setNoImage(R.drawable.search_icon_none);

		// The header comes from the intent's Patient, not from the server.
		userIcon.setImageUrl(patient.getPic(), mAbImageDownloader);
		userName.setText(patient.getPatient_name());
		recordTitle.setText(record.getPmid_title());
		// Sex "0" shows the man icon and "1" the woman icon; any other value leaves no icon.
		if ("0".equals(patient.getSex())) {
			userGenderIcon.setBackgroundResource(R.drawable.consult_icon_man);
		} else if ("1".equals(patient.getSex())) {
			userGenderIcon.setBackgroundResource(R.drawable.consult_icon_woman);
		}

		// Only records whose billno is null get the edit action.
		if (record.getBillno() == null) {
			titleBar.setRightText("编辑");
			titleBar.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							PersonalCenterRecordDetailActivity.this,
							PersonalCenterEditRecordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("patientdata", patientData);
					bundle.putSerializable("patient", patient);
					intent.putExtras(bundle);
					// Request code 200 is sent, but onActivityResult tests only resultCode.
					PersonalCenterRecordDetailActivity.this.startActivityForResult(intent, 200);
				}
			});
		}
	}

	@Override
	protected void findViewById() {
		userIcon = (RoundImageView) findViewById(R.id.user_icon);
		userName = (TextView) findViewById(R.id.user_name);
		recordTitle = (TextView) findViewById(R.id.record_name);
		recordDate = (TextView) findViewById(R.id.record_date_text);
		hospitalName = (TextView) findViewById(R.id.hospital_name_text);
		departmentName = (TextView) findViewById(R.id.department_name_text);
		userGenderIcon = (ImageView) findViewById(R.id.user_gender_icon);
		check_lists_horlistview = (HorizontalListView) findViewById(R.id.check_lists_horlistview);
		case_examination_horlistview = (HorizontalListView) findViewById(R.id.case_examination_horlistview);
		other_file_horlistview = (HorizontalListView) findViewById(R.id.other_file_horlistview);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.check_record));
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalCenterRecordDetailActivity.this.finish();
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_personal_center_check_record);
	}

	@Override
	protected void setListener() {
		check_lists_horlistview.setOnItemClickListener(this);
		case_examination_horlistview.setOnItemClickListener(this);
		other_file_horlistview.setOnItemClickListener(this);
	}

	/**
	 * 方法: getRecordDetail
	 * <p>
	 * 描述: 获取就诊记录详情
	 * <p>
	 */
	public void getRecordDetail(String userid, String patient_id, String pmid) {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("userid", userid);
		params.put("patient_id", patient_id);
		params.put("pmid", pmid);
		showProgressDialog();
		mAbhttpUtil.post("http://api.example/mobile1/means/showmeans", params, new AbStringHttpResponseListener() {
			// This listener field shadows the activity's Patient field inside the callback, and
			// each response replaces it.
			PatientData patient = new PatientData();

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("RecordDetail", "==获取就诊详情" + (content == null ? 0 : content.length()));
				if (content != null && content.length() != 0) {
					try {
						// 校验返回内容是否为合法JSON
						new JSONObject(content);
						Gson gson = new Gson();
						patientData = new PatientData();
						patient = gson.fromJson(content, PatientData.class);
						// patientData and the listener field now refer to the same parsed object.
						patientData = patient;
						// pmid is copied from the record so the edit screen receives it with the
						// data.
						patientData.pmid = record.getPmid();
						hospitalName.setText(patient.c2);
						departmentName.setText(patient.c3);
						recordDate.setText(patient.c1);
						// The server's c13 replaces the title set from the intent.
						recordTitle.setText(patient.c13);
						setHorListView(check_lists_horlistview, patientData.c4);
						setHorListView(case_examination_horlistview,
								patientData.c5);
						setHorListView(other_file_horlistview, patientData.c7);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the dialog opened just before the post.
				removeProgressDialog();
			}
		});
	}

	/**
	 * 得到用户上传的报告（图片）
	 */
	public List<String> getRecordPic(String images) {
		// Returns null for a null or empty string; otherwise it returns a fixed-size list from
		// Arrays.asList. For example, "a.jpg,b.jpg" gives two entries.
		List<String> images_row = null;
		if (("").equals(images) || images == null) {
		} else {
			images_row = new ArrayList<String>();
			images_row = Arrays.asList(images.split(","));
		}
		return images_row;
	}

	/**
	 * 设置横向listview
	 */
	public void setHorListView(HorizontalListView listview, String images) {
		List<String> images_row = null;
		// Null or empty input installs an empty adapter, so a re-fetch clears pictures from the
		// previous load.
		if ((("").equals(images) || images == null)) {
			listview.setAdapter(new HorImageAdapter(this.getApplication(),
					new ArrayList<String>()));
		} else {
			images_row = new ArrayList<String>();
			// String.split keeps empty middle entries but drops trailing ones, so "x,,y," gives
			// three items: "x", "" and "y".
			images_row = Arrays.asList(images.split(","));
			horImageAdapter = new HorImageAdapter(this.getApplication(),
					images_row);
			listview.setAdapter(horImageAdapter);
			horImageAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Adapter over a list of picture URLs; each row loads one URL into a network image view.
	 */
	public class HorImageAdapter extends BaseAdapter {
		private List<String> images = new ArrayList<String>();
		private Context mContext;

		public HorImageAdapter(Context mContext, List<String> images) {
			this.mContext = mContext;
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int index) {
			return images.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		/**
		 * Rows are recycled through the ViewHolder tag, but a new 50x50 downloader is built on
		 * every call.
		 */
		@Override
		public View getView(int index, View convertView, ViewGroup parentGroup) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ViewUtils.inflaterView(
						getApplication(), null,
						R.layout.personal_center_report_img_item);
				holder.report_image = (AbNetworkImageView) convertView
						.findViewById(R.id.report_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AbImageDownloader mAbImageDownloader = new AbImageDownloader(
					getApplication());
			mAbImageDownloader.setHeight(50);
			mAbImageDownloader.setWidth(50);
			mAbImageDownloader.setNoImage(R.drawable.search_icon_none);

			holder.report_image.setImageUrl(images.get(index),
					mAbImageDownloader);
			return convertView;
		}

		class ViewHolder {
			private AbNetworkImageView report_image;
		}
	}

	/**
	 * Convenience launcher; the bundle must carry "record" and "patient" for onCreate to succeed.
	 */
	public static void showPersonalCenterRecordActivity(Context mContext,
			Bundle bundle) {
		Intent intent = new Intent(mContext,
				PersonalCenterRecordDetailActivity.class);
		intent.putExtras(bundle);
		mContext
				.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 200 and 300 both reload the detail, whatever requestCode is.
		if (resultCode == 200) {
			getRecordDetail(userid, pid, pmid);
		}
		if (resultCode == 300) {
			getRecordDetail(userid, pid, pmid);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast holds because all three lists are given HorImageAdapter instances in
		// setHorListView.
		HorImageAdapter adapter = (HorImageAdapter) parent.getAdapter();
		String image_url = (String) adapter.getItem(position);
		// The tapped thumbnail URL is converted by Utils.getOriginalImage before it is shown full
		// screen.
		String original_url = Utils
				.getOriginalImage(
						PersonalCenterRecordDetailActivity.this,
						image_url);
		ImageViewActivity.showImage(PersonalCenterRecordDetailActivity.this, original_url);
	}

}
