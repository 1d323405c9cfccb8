/*
 * Lists the current user's patients fetched from the server and lets the user pick one, add one,
 * edit one or delete one. The launching intent's addPatientType shapes both the request and what a
 * tap does. "1" stores the pick through PhoneConsultActivity.setPatient. Any other value returns
 * the pick as an activity result. getDataFromService runs on create and on every resume, and
 * deletePatient reloads through it too. Each reload replaces patientList and the adapter when the
 * response carries patients, and sets is_add from the server, which gates the add button.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.Patient;
import com.valmetec.util.AppManager;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.TitleBarView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class PhoneChoiceUserActivity extends BaseActivity implements OnClickListener {

	public static final int SEND_BITMAP = 1;
	public static final int CONSULT_USER = 3;

	Uri imageUri = Uri.fromFile(new File(Environment  
			.getExternalStorageDirectory(), "image.jpg"));
	public int mDataNum = 0;

	private TitleBarView titleBar;
	private ListView choice_user_listview;
	private TextView add_new_user,NO_patient;
	private ChoiceUserAdapter adapter;
	private Intent intent;
	// Read from the launching intent in onCreate and compared with "0" and "1" by the request, the
	// tap handler and the adapter.
	private String addPatientType=null;
	// Set from the server's is_add answer and forced true after a successful delete; the add
	// button only opens the add screen while this is true.
	private Boolean is_add = false;
	private Boolean is_from_personal_center =false;

	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.phone_choice_user_titlebar);
		choice_user_listview = (ListView) findViewById(R.id.choice_user_listview);
		add_new_user = (TextView) findViewById(R.id.choice_user_add_user);
		NO_patient= (TextView) findViewById(R.id.patient_NO_patient);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.phone_consult_user);
	}

	@Override
	protected void onResume(){
		// Reloading here makes edits saved in AddNewUserActivity, which is opened without
		// finishing this screen, show up on return.
		getDataFromService();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		// Must be read before getDataFromService, whose request and response handling compare it.
		addPatientType=getIntent().getStringExtra("addPatientType");

		// Without a logged-in user, userid and cookie stay null and the request below is sent with
		// a null userid.
		if(Constant.userInfo!=null){
			userid=Constant.userInfo.getUid();
			cookie = Constant.userInfo.getCookie();
		}
		getDataFromService();


	}

	@Override
	protected void setListener() {
		titleBar.setTitle("患者管理");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setBackgroundColor(getResources().getColor(R.color.color_d1d1d1));
		titleBar.setLeftImgListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.right_in,R.anim.right_out);
				AppManager.getAppManager().finishActivity(PhoneChoiceUserActivity.this);
			}
		});
		titleBar.setRightText("会员介绍");
		titleBar.setRightTextColorByOuther(R.color.color_00a693);
		titleBar.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(PhoneChoiceUserActivity.this, PicturnInTurnActivity.class);
				intent.putExtra("url", "http://m.example/patient/member.html");
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
		add_new_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With is_add false the tap does nothing; otherwise it opens the add screen with
				// the same addPatientType and closes this list.
				if(is_add){
					intent = new Intent(PhoneChoiceUserActivity.this, AddNewUserActivity.class);
					intent.putExtra("addPatientType",addPatientType);
					startActivity(intent);
					finish();
				}
			}
		});
		choice_user_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// Mode "1" only accepts patients that have an identity number: an empty or null
				// one shows a toast and keeps the screen open, while a valid pick is stored
				// statically in PhoneConsultActivity.
				if (addPatientType.equals("1")) {
					if(patientList.get(position).getIdentity() == null || patientList.get(position).getIdentity().length() == 0 ){
						//身份证为空时的状态
						showToast("请为该患者添加身份证信息");
					}else {
						PhoneConsultActivity.setPatient(patientList.get(position).getPid(), patientList.get(position).getPatient_name());
						finish();
					}
				} else {
					Patient patient = patientList.get(position);
					// Other modes hand the chosen patient's id, name, picture, age and sex back to
					// the caller.
					setResult(RESULT_OK, new Intent().putExtra("ownerId", patient.getPid())
							.putExtra("consult_user", patient.getPatient_name()).putExtra("choice_user_img", patient.getPic())
							.putExtra("choice_user_age", patient.getAge()).putExtra("choice_user_sex", patient.getSex()));
					finish();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
	}


	public void getDataFromService(){
		if(mAbhttpUtil==null){
			mAbhttpUtil =AbHttpUtil.getInstance(this);
		}
		AbRequestParams params = new AbRequestParams();
		params.put("userid", userid);
		// Any value other than "0" adds type=1 to the request.
		if (!addPatientType.equals("0")) {
			params.put("type", "1");
		}
		mAbhttpUtil.post("http://api.example/mobile5/consult/patient", params, new AbStringHttpResponseListener() {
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
				if(content!=null&&content.length()!=0){
					try {
						Log.v("zzy", "" + content.length());
						JSONObject jsonObject = new JSONObject(content);
						// Server "1" always enables adding; server "0" disables it except in mode
						// "0". For example, is_add "0" with addPatientType "0" still gives true.
						// Any other value leaves the previous flag.
						if (jsonObject.getString("is_add").equals("1")) {
							is_add = true;
						}else if(jsonObject.getString("is_add").equals("0")){
							is_add = false;
							if (addPatientType.equals("0")) {
								is_add = true;
							}
						}
						// Only the false case restyles the button here; deletePatient sets the
						// other background.
						if(is_add==false){
							add_new_user.setBackgroundResource(R.drawable.feedback_comit_no);
							add_new_user.setText("添加患者");
						}
						// A missing "message" key throws JSONException, which is caught below. An
						// empty array leaves the previous patientList and adapter in place, so a
						// list just cleared by deletePatient stays empty.
						if(jsonObject.getJSONArray("message")!=null&&jsonObject.getJSONArray("message").length()!=0){
							String json = jsonObject.getString("message");
							patientList = new ArrayList<Patient>();
							Gson gson=new Gson();
							Type listType = new TypeToken<ArrayList<Patient>>() {}.getType();
							// Gson builds one Patient per array element, matching JSON keys to
							// Patient fields.
							patientList=gson.fromJson(json, listType);
							adapter=new ChoiceUserAdapter(PhoneChoiceUserActivity.this, patientList, addPatientType);
							choice_user_listview.setAdapter(adapter);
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
		});
	}

	//删除患者
	public void deletePatient(String uid,String cookie,String pid){
		// The delete uses the uid and cookie passed in, which the dialog takes from
		// Constant.userInfo at click time.
		if(mAbhttpUtil==null){
			mAbhttpUtil =AbHttpUtil.getInstance(this);
		}
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid);
		params.put("pid", pid);
		params.put("cookie", cookie);
		mAbhttpUtil.post("http://api.example/mobile5/consult/del?", params, new AbStringHttpResponseListener() {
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
				if(content!=null&&content.length()!=0){
					try {
						JSONObject jo=new JSONObject(content);

					// Only status "1" counts as success; anything else shows the failure toast.
					if ("1".equals(jo.getString("status"))) {
							showToast("删除成功");
							// The adapter holds this same list object, so clearing it and
							// notifying removes every row at once before the reload answers.
							patientList.clear();
							adapter.notifyDataSetChanged();
							getDataFromService();
							// Re-enables adding now; the reload's later answer may set is_add
							// again.
							is_add = true;
							add_new_user.setBackgroundResource(R.drawable.feedback_comit);
						} else {
							showToast("删除失败");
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
		});
	}

	/**
	 * Listview适配器
	 */
	class ChoiceUserAdapter extends BaseAdapter {

		private Context context;
		private List<Patient> patientList;
		/**
		 * Overwritten on each getView call with the identity of the row being bound, then read
		 * further down in the same call.
		 */
		private String idCardString = "";
		private String patientType = "";
		public ChoiceUserAdapter() {
		}

		/**
		 * Keeps the given list itself, not a copy, so changes the activity makes to patientList
		 * show here after notifyDataSetChanged.
		 */
		public ChoiceUserAdapter(Context context, List<Patient> patientList,String patientType) {
			super();
			this.context = context;
			this.patientList = patientList;
			this.patientType = patientType;
		}

		@Override
		public int getCount() {
			return patientList.size();
		}

		@Override
		public Object getItem(int position) {
			return patientList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated once and its views are cached in a ViewHolder tag; recycled
			// rows skip the lookups.
			if(convertView==null){
				holder=new ViewHolder();
				convertView = ViewUtils.inflaterView(context, null, R.layout.phone_consult_choices_content);
				holder.patient_name=(TextView)convertView.findViewById(R.id.patient_choice_name);
				holder.patient_age=(TextView)convertView.findViewById(R.id.patient_choice_age);
				holder.patient_sex=(TextView)convertView.findViewById(R.id.patient_choice_sex);
				holder.patient_idCard=(TextView)convertView.findViewById(R.id.patient_choice_idCard);
				holder.edit=(TextView)convertView.findViewById(R.id.patient_choice_text_edit);
				holder.delete=(TextView)convertView.findViewById(R.id.patient_choice_text_del);
				holder.edit_iv=(ImageView)convertView.findViewById(R.id.patient_choice_image_edit);
				holder.delete_iv=(ImageView)convertView.findViewById(R.id.patient_choice_image_del);
				holder.xuxian = convertView.findViewById(R.id.patient_choice_xuxian);
				holder.choice_rl = (LinearLayout) convertView.findViewById(R.id.patient_choice_last);
				holder.ll_edit= (LinearLayout) convertView.findViewById(R.id.ll_edit);
				holder.ll_del= (LinearLayout) convertView.findViewById(R.id.ll_del);
				holder.xuxian.setVisibility(View.VISIBLE);
				holder.choice_rl.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Both branches set visibility because a recycled row still carries the previous row's
			// state.
			if (patientType.equals("0")) {
				holder.edit.setVisibility(View.GONE);
				holder.edit_iv.setVisibility(View.GONE);
			}else if (!patientType.equals("0")) {
				holder.edit.setVisibility(View.VISIBLE);
				holder.edit_iv.setVisibility(View.VISIBLE);
			}
			// is_use "1" hides the dashed line and the last section, and "0" shows them; any other
			// value keeps whatever the recycled row had.
			if (patientList.get(position).getIs_use().equals("1")) {
				holder.xuxian.setVisibility(View.GONE);
				holder.choice_rl.setVisibility(View.GONE);
			}else if (patientList.get(position).getIs_use().equals("0")) {
				holder.xuxian.setVisibility(View.VISIBLE);
				holder.choice_rl.setVisibility(View.VISIBLE);
			}
			idCardString = patientList.get(position).getIdentity();
			//修改按钮
			holder.ll_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					intent=new Intent(PhoneChoiceUserActivity.this,AddNewUserActivity.class);
					intent.putExtra("addPatientType", CONSULT_USER+"");
					intent.putExtra("patient_name", patientList.get(position).getPatient_name());
					intent.putExtra("patient_age", patientList.get(position).getAge());
					intent.putExtra("patient_id", patientList.get(position).getPid());
					// Sex "1" and "0" are sent as display text; any other value sends no
					// patient_sex extra.
					if(patientList.get(position).getSex().equals("1")){
						intent.putExtra("patient_sex", "男");
					}else if(patientList.get(position).getSex().equals("0")){
						intent.putExtra("patient_sex", "女");
					}
					String identity = patientList.get(position).getIdentity();
					// A null identity is passed on as an empty string.
					if (identity == null || identity.length() == 0) {
						intent.putExtra("patient_idCard", "");
					}else {
						intent.putExtra("patient_idCard", identity);
					}
					startActivity(intent);
				}
			});
			//删除按钮
			holder.ll_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(PhoneChoiceUserActivity.this)
							.setTitle("")
							.setMessage("确定删除患者吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int arg1) {
											//删除医生选择患者界面的选中记录
											String id;
											id = PhoneConsultActivity.getPatient();
											// Clears the consult screen's stored selection first
											// if it points at the patient being deleted.
											if (id != null && id.equals(patientList.get(position).getPid())) {
												PhoneConsultActivity.setPatient(null, "");
											}
											deletePatient(Constant.userInfo.getUid(), Constant.userInfo.getCookie(), patientList.get(position).getPid());
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int arg1) {
											dialog.dismiss();
										}
									}).create().show();
				}
			});
			// Names longer than 8 characters are cut to their first 8; a 10-character name shows
			// only 8.
			if(patientList.get(position).getPatient_name().length()>8){
				holder.patient_name.setText(patientList.get(position).getPatient_name().substring(0, 8));
			}else{
				holder.patient_name.setText(patientList.get(position).getPatient_name());
			}
			// The age gets a unit suffix.
			holder.patient_age.setText(patientList.get(position).getAge()+"岁");
			if(patientList.get(position).getSex().equals("1")){
				holder.patient_sex.setText("男");
			}else if(patientList.get(position).getSex().equals("0")){
				holder.patient_sex.setText("女");
			}
			// 15-character numbers keep the first 8 and last 3 around four stars, so
			// 123456789012345 becomes 12345678****345. 18-character numbers keep the first 10 and
			// last 4, so 123456789012345678 becomes 1234567890****5678. Other non-empty lengths
			// set no text, so a recycled row keeps its earlier value.
			if (idCardString == null || idCardString.length() == 0) {
				holder.patient_idCard.setText("");
			}else if (idCardString.length() == 15) {
				String number = idCardString.substring(0, 8) + "****"
						+ idCardString.substring(12, 15);
				holder.patient_idCard.setText(number);
				holder.patient_idCard.setTextColor(Color.rgb(0, 0, 0));
			}else if (idCardString.length() == 18) {
				String number = idCardString.substring(0, 10) + "****"
						+ idCardString.substring(14, 18);
				holder.patient_idCard.setText(number);
				holder.patient_idCard.setTextColor(Color.rgb(0, 0, 0));
			}
			return convertView;
		}
		/**
		 * Caches one row's child views so getView finds them without repeated findViewById calls.
		 */
		class ViewHolder{
			TextView patient_name;
			TextView patient_age;
			TextView patient_sex;
			TextView patient_idCard;
			TextView edit;
			TextView delete;
			ImageView edit_iv;
			ImageView delete_iv;
			View xuxian;
			LinearLayout choice_rl;
			LinearLayout ll_edit,ll_del;
		}
	}
	
	// Shared by the tap handler, the delete handler and the adapter; it stays null until a load
	// returns a non-empty message array.
	List<Patient> patientList;
	private String cookie;
	private String userid;
	private List<String> tag = null;

}
