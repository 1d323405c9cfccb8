/*
 * Shows one doctor's profile page and the consultation options that doctor offers. onCreate reads
 * the doctor uid and type from the launching Intent and toggles the optional row. It then calls
 * getDoctorHome with the signed-in user's uid, or an empty uid when nobody is signed in. The GET
 * response fills doctorInfo and doctor, populates the header views and hides each booking button
 * whose flag is "0". The shared click listener sends signed-out users to LoginActivity and
 * otherwise acts only once doctorInfo is set.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.Expert;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertHomeOnlySpecActivity extends BaseActivity{
	LinearLayout take_order_face;
	private LinearLayout take_order_video;
	private LinearLayout take_order_phone;
	private LinearLayout take_order_shoushu;
	private LinearLayout linearlayout;
	private RoundImageView doctorIcon;
	private TextView doctorName;
	private TextView doctorPosition;
	private TextView doctorHospital;
	private TextView doctorDepartment;
	private TextView territoryContent;
	private TextView introduceContent;
	private Bundle bundle;
	private View line2;
	/**
	 * Starts as an empty Expert and is replaced by the parsed response; the booking intents read
	 * their extras from it.
	 */
	private Expert doctor=new Expert();
	private TitleBarView titleBar;
	private String uid;
	/**
	 * Stays null until a response parses, so the click listener uses it as the "profile loaded"
	 * gate.
	 */
	private Expert doctorInfo=null;
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        Intent intent=getIntent();
	        String doctorUid=intent.getStringExtra("doctorUid");
	        
	        // "1" hides linearlayout and line2 and "0" shows them; any other value or a missing
	        // extra leaves the layout's default visibility.
	        String doctor_type=intent.getStringExtra("doctor_type");
	        if("1".equals(doctor_type)){
	        	linearlayout.setVisibility(View.GONE);
	        	line2.setVisibility(View.GONE);
	        }else if("0".equals(doctor_type)){
	        	linearlayout.setVisibility(View.VISIBLE);
	        	line2.setVisibility(View.VISIBLE);
	        }
	        // Signed-out users still load the page, and the server receives an empty uid.
	        if(Constant.userInfo==null){
	        	uid="";
	        }else{
	        	uid=Constant.userInfo.getUid();
	        }
	        getDoctorHome(uid,doctorUid);
	    }


	@Override
	protected void findViewById() {
		take_order_face=(LinearLayout)this.findViewById(R.id.take_order_face);
		take_order_video=(LinearLayout)findViewById(R.id.take_order_video);
		take_order_phone=(LinearLayout)findViewById(R.id.take_order_phone);
		take_order_shoushu=(LinearLayout)findViewById(R.id.take_order_shoushu);
		linearlayout=(LinearLayout)findViewById(R.id.linearlayout);
		line2=findViewById(R.id.line2);
		doctorIcon=(RoundImageView)this.findViewById(R.id.doctor_icon);
		doctorName=(TextView)this.findViewById(R.id.doctor_name);
		doctorPosition=(TextView)this.findViewById(R.id.doctor_position);
		doctorHospital=(TextView)this.findViewById(R.id.doctor_hospital);
		doctorDepartment=(TextView)this.findViewById(R.id.doctor_department);
		territoryContent=(TextView)this.findViewById(R.id.territory_content);
		introduceContent=(TextView)this.findViewById(R.id.introduce_content);
		titleBar=(TitleBarView)this.findViewById(R.id.titleBar);
		// The title comes from the Intent's doctorName extra, so it shows before the network call
		// returns.
		titleBar.setTitle(getIntent().getStringExtra("doctorName"));
	    titleBar.setLeftImg(R.drawable.button_back);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_expert_home_only_one);
	}

	  @Override
	    protected void setListener() {
		  take_order_face.setOnClickListener(listener);
		  take_order_video.setOnClickListener(listener);
		  take_order_phone.setOnClickListener(listener);
		  take_order_shoushu.setOnClickListener(listener);
		  titleBar.setLeftImgListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	  };
	
	
	/**
	 * One listener serves all four booking rows and dispatches on the clicked view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		private Intent intent;
		@Override
		public void onClick(View v) {
			// Checked first, so a signed-out user goes to login even if the profile has loaded.
			if (Constant.userInfo==null) {
				Intent loginIntent=new Intent(ExpertHomeOnlySpecActivity.this, LoginActivity.class);
				startActivity(loginIntent);
			}else{
				if(doctorInfo!=null){
					    switch (v.getId()) {
						case R.id.take_order_shoushu:
							 // Surgery booking passes the doctor's name, picture, department,
							 // title and hospital as extras, unlike the other three options, and
							 // closes this screen after launching.
							 intent=new Intent(ExpertHomeOnlySpecActivity.this, OperationActivity.class);
							 intent.putExtra("doctor_id", doctor.getUid());
							 intent.putExtra("d_name", doctor.getDoctor_name());
							 intent.putExtra("d_pic", doctor.getPic());
							 intent.putExtra("doctor_keshi", doctor.getDepartment_title());
							 intent.putExtra("doctor_zhicheng", doctor.getClinical_title());
							 intent.putExtra("doctor_yiyuanmingzi", doctor.getHospital_title());
							 startActivity(intent);
							 finish();
							break;
						case R.id.take_order_face:
							// Face-to-face, video and phone all open PhoneConsultActivity; only
							// the consultType extra ("FACETOFACE", "VIDEO", "PHONE") differs.
							intentClass(PhoneConsultActivity.class,"FACETOFACE");
							break;
						case R.id.take_order_video:
							String is_video_check=doctorInfo.getIs_video_check();
	            			intentClass(PhoneConsultActivity.class,"VIDEO");
							break;
						case R.id.take_order_phone:
	            			intentClass(PhoneConsultActivity.class,"PHONE");
							break;
						default:
							break;
						} 
				}
			}
					
		}
	};
	// 打开指定页面，传入医生id和咨询类型
	public void intentClass(Class<?> clazz,String type){
		 // doctor_id comes from doctor, which holds the parsed profile once it has loaded.
		 Intent intent=new Intent(ExpertHomeOnlySpecActivity.this, clazz);
		 intent.putExtra("doctor_id", doctor.getUid());
		 intent.putExtra("consultType", type);
		 startActivity(intent);
	}
	 /**
		 * 专家首页
		 * @param uid 当前用户id，未登录时为空
		 * @param did 医生id
		 */
		public void getDoctorHome(String uid,String did) {
			// The HTTP utility is created on the first call and reused after that.
			if (mAbhttpUtil == null) {
				mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
			}
			AbRequestParams params = new AbRequestParams();
			params.put("uid",uid);
			params.put("did",did);
			// The dialog is dismissed in onFinish.
			showProgressDialog("正在加载...");
			mAbhttpUtil.get("http://mobileapi.clinic.example/mobile5/doctor?",params, new AbStringHttpResponseListener() {		
				// 获取数据成功会调用这里
				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					// 非空判断
					if (content != null && content.length() != 0) {
						// Renames the response keys so Gson fills Expert's *_title fields. For
						// example, "hospital" becomes "hospital_title". Only those exact keys
						// are matched, so values and other keys stay as sent.
						String contentRe=content.replaceAll("\"hospital\"\\s*:", "\"hospital_title\":").replaceAll("\"department\"\\s*:", "\"department_title\":");
						try {
							JSONObject object = new JSONObject(contentRe);
							// If "message" is missing or not a JSON object, getJSONObject throws
							// JSONException, which is caught below. doctorInfo then stays null and
							// the booking buttons do nothing.
							if (object.getJSONObject("message") != null) {
								String jsonStr = object.getString("message");
								doctorInfo= new Expert();
								 Gson gson=new Gson();
								 // Gson's result replaces the empty Expert created just above, and
								 // doctor then points to the same object.
								 doctorInfo   = gson.fromJson(jsonStr, Expert.class);
								 doctor=doctorInfo;
								  // The avatar is downloaded at 50 by 50.
								  AbImageDownloader mAbImageDownloader = new AbImageDownloader(ExpertHomeOnlySpecActivity.this.getApplication());
							      mAbImageDownloader.setHeight(50);
							      mAbImageDownloader.setWidth(50);
								  doctorIcon.setImageUrl(doctorInfo.getPic(), mAbImageDownloader);
								  doctorName.setText(doctorInfo.getDoctor_name());
								  // The clinical title is hidden when it is null or empty, so no
								  // blank line shows.
								  if(doctorInfo.getClinical_title()!=null&&!"".equals(doctorInfo.getClinical_title())){
									  doctorPosition.setVisibility(View.VISIBLE);
									  doctorPosition.setText(doctorInfo.getClinical_title());
								  }else{
									  doctorPosition.setVisibility(View.GONE);
								  }
								  doctorDepartment.setText(doctorInfo.getDepartment_title());
								  doctorHospital.setText(doctorInfo.getHospital_title());
								 
								  // Territory and introduction are HTML from the server and are
								  // rendered with Html.fromHtml; a null becomes an empty string.
								  territoryContent.setText(doctorInfo.getTerritory() == null ? "" : Html.fromHtml(doctorInfo.getTerritory()));
								  introduceContent.setText(doctorInfo.getIntroduce() == null ? "" : Html.fromHtml(doctorInfo.getIntroduce()));
								  
								 
								  String ischeck=doctorInfo.getIscheck();//是否可以面对面问诊
								  String is_operation=doctorInfo.getIs_operation();//是否接受手术
								  String is_phone_check=doctorInfo.getIs_phone_check();//是否可以电话咨询
								  String is_video_check=doctorInfo.getIs_video_check();//是否可以视频咨询
								  // Each flag hides its button only on the exact string "0"; "1",
								  // any other value or a missing field (null) shows it. For
								  // example, is_operation "0" hides surgery, while null keeps it
								  // visible.
								  if("0".equals(ischeck)){ 
									  take_order_face.setVisibility(View.GONE);
								  }else{
									  take_order_face.setVisibility(View.VISIBLE);
								  }
								  if("0".equals(is_operation)){
									  take_order_shoushu.setVisibility(View.GONE);
								  }else{
									  take_order_shoushu.setVisibility(View.VISIBLE);
								  }
								  if("0".equals(is_phone_check)){
									  take_order_phone.setVisibility(View.GONE);
								  }else{
									  take_order_phone.setVisibility(View.VISIBLE);
								  }
								  if("0".equals(is_video_check)){
									  take_order_video.setVisibility(View.GONE);
								  }else{
									  take_order_video.setVisibility(View.VISIBLE);
								  }
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFinish() {
					// Runs after both success and failure, so the progress dialog is dismissed
					// either way.
					super.onFinish();
					removeProgressDialog();
				}
				// 获取数据失败会调用这里方法
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					// 数据访问失败的操作
					Toast.makeText(getApplicationContext(), "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}			
			});
		}	
}
