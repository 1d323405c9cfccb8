/*
 * Shows a doctor's profile with three content tabs and two copies of the tab strip: one inside the
 * scroll view, and one pinned strip that FloatView shows when the first scrolls away. onCreate
 * builds the layout, binds views and listeners, and passes each tab index through changeTab with
 * the requested one last. It then checks that tab in both strips and requests the profile by user
 * id and doctor id. One shared checked-change listener keeps the two strips in step. The profile
 * response is rewritten, parsed with Gson into an Expert, handed to fragment listeners and shown
 * in the header.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.data.Constant;
import com.valmetec.fragment.ExpertDiseaseCaseFragment;
import com.valmetec.fragment.ExpertSpecialityFragment;
import com.valmetec.fragment.ExpertTrendsFragment;
import com.valmetec.model.Dynamic;
import com.valmetec.model.Expert;
import com.valmetec.util.AppManager;
import com.valmetec.view.FloatView;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生主页
 * 
 * */
@SuppressLint("WrongViewCast")
public class ExpertHomeFrameActivity extends BaseTabHostActivity{

	/**
	 * Consultation buttons. All three share the click listener below, which starts a consult
	 * screen for the network and phone ids.
	 */
	private Button expert_btnNetowrk,expert_btnPhone,expert_btnFace;//网络，电话，面对面
	private RadioGroup expertRadioGroup; // RadioGroup组合控件
	private RadioButton[] buttons = null; // 存储组合成员
	private List<RadioButton> RadioButtonList;
	private RadioButton soecialityRadioBtn,tendsRadioBtn,caseRadioBtn;//tab按钮
	private RadioButton soecialityRadioBtnStay,tendsRadioBtnStay,caseRadioBtnStay;//固定tab按钮;
	private ImageView rbtnView1,rbtnView2,rbtnView3,rbtnViewStay1,rbtnViewStay2,rbtnViewStay3;
	/**
	 * Static, so one listener of each kind is shared by every instance of this activity and
	 * replaced by each call to its setter.
	 */
	public static SpecialitlyFragmentListener specialitlyFragmentListener;
	public static DynamicFragmentListener dynamicFragmentListener;
	
	private FragmentManager fragmentManager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentPagerAdapter pagerAdapter;
	private RadioGroup expertRadioGroupStay; // RadioGroup组合控件

	/**
	 * Starts as an empty Expert and is replaced by the parsed profile in getDoctorHome's
	 * onSuccess.
	 */
	private Expert doctor = new Expert();

	private ExpertSpecialityFragment specFragment = new ExpertSpecialityFragment();
	private ExpertTrendsFragment trenFragment = new ExpertTrendsFragment();
	private ExpertDiseaseCaseFragment diseFragment = new ExpertDiseaseCaseFragment();
	
	private FloatView floatView;
	private TitleBarView titleBar;
	private RoundImageView doctorIcon;
	private TextView doctorName,doctorPosition,doctorHospital,doctorDepartment;
	/**
	 * Created lazily by whichever request method runs first, then reused by both.
	 */
	private AbHttpUtil mAbhttpUtil = null;
	/**
	 * Id of the signed-in user, or an empty string when Constant.userInfo is null; sent as the uid
	 * request parameter.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before the views are bound, and the views must be bound before
		// setListener attaches to them.
		loadViewLayout();
		findViewById();
		setListener();
		// Tab index from the launching intent, 0 when absent; changeCurrentTab needs it to be 0, 1
		// or 2.
		int tab = getIntent().getIntExtra("tab",0);
		initTabs();
		// Every tab's fragment is added before the profile answers: they register the listeners it
		// is handed to.
		for (int i = 0; i < 3; i++) {
			if (i != tab) {
				changeTab(i);
			}
		}
		// With tab 2, the loop calls changeTab for 0 and then 1, so this call makes the requested
		// index the last one passed. changeCurrentTab then checks that index in both strips, which
		// fires the shared checked-change listener and applies the tab styling.
		changeTab(tab);
		changeCurrentTab(tab);
		
		// Null when the intent carries no doctorUid; it is sent unchanged as the did parameter.
		String doctorUid  = getIntent().getStringExtra("doctorUid");
		if(Constant.userInfo==null){
			 uid="";
		}else{
			 uid = Constant.userInfo.getUid();
		}
		// FloatView watches the scroll view and reports when the in-scroll strip leaves or returns
		// to view, so the pinned strip can stand in for it.
		floatView.setStayView(findViewById(R.id.radioBtnGroup), (ScrollView)findViewById(R.id.scrollview), new FloatView.StayViewListener() {		
			@Override
			public void onStayViewShow() {			
				// The pinned strip is shown first, and the in-scroll strip is hidden only later,
				// when mHandler gets the message posted from the worker thread. There is therefore
				// no moment when neither strip is visible.
				findViewById(R.id.radioBtnGroupStay).setVisibility(View.VISIBLE);
				MyThread myThread = new MyThread();
				Thread thread = new Thread(myThread);
				try {
					// Blocks the calling thread for 4 ms before the worker starts. An
					// InterruptedException here skips starting the thread, so the in-scroll strip
					// stays visible.
					Thread.sleep(4);
					thread.start();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStayViewGone() {
				// Reverses the show path directly, without a message: the pinned strip is removed
				// from layout and the in-scroll strip restored.
				findViewById(R.id.radioBtnGroupStay).setVisibility(View.GONE);
				findViewById(R.id.fragment_radiogroup).setVisibility(View.VISIBLE);
			}
		});
		
		getDoctorHome(uid,doctorUid);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Only the tab index is read from the new intent; the loaded profile is kept and no new
		// request is made.
		int tab = intent.getIntExtra("tab",0);
		changeCurrentTab(tab);

	}

	/**
	 * Checks the same index in both strips. The index must be 0 to 2, and the first three children
	 * of each RadioGroup must be the tab buttons in order; otherwise getChildAt returns null or
	 * the cast fails. Checking a button that is already checked does nothing, so the second call
	 * is a no-op once the listener has synced it.
	 */
	public void changeCurrentTab(int index) {		
		RadioButton button = (RadioButton)expertRadioGroup.getChildAt(index);
		button.setChecked(true);
		RadioButton button2 = (RadioButton)expertRadioGroupStay.getChildAt(index);
		button2.setChecked(true);
	}	
	
	/**
	 * Adds one fragment per tab in tab order, tagged with its index as text.
	 */
	private void initTabs() {		
		addTab(R.id.content, new ExpertSpecialityFragment(), "0");
		addTab(R.id.content, new ExpertTrendsFragment(), "1");
		addTab(R.id.content, new ExpertDiseaseCaseFragment(), "2");
	}
	
	/**
	 * Overloads Activity.findViewById(int) with a no-argument method that binds every view; it
	 * must run after loadViewLayout.
	 */
	protected void findViewById() {
		expert_btnNetowrk = (Button)findViewById(R.id.btn_consult_network);
		expert_btnPhone = (Button)findViewById(R.id.btn_consult_phone);
		expert_btnFace = (Button)findViewById(R.id.btn_consult_face);
		
		expertRadioGroup = (RadioGroup)findViewById(R.id.fragment_radiogroup);
		expertRadioGroupStay = (RadioGroup)findViewById(R.id.radioBtnGroupStay);
		soecialityRadioBtn = (RadioButton)findViewById(R.id.expert_home_speciality);
		tendsRadioBtn = (RadioButton)findViewById(R.id.expert_home_trends);
		caseRadioBtn = (RadioButton)findViewById(R.id.expert_home_disease_case);
		rbtnView1 = (ImageView)findViewById(R.id.btn_line1);
		rbtnView2 = (ImageView)findViewById(R.id.btn_line2);
		rbtnView3 = (ImageView)findViewById(R.id.btn_line3);
		
		doctorIcon = (RoundImageView)findViewById(R.id.doctor_icon);
		doctorName = (TextView)findViewById(R.id.doctor_name);
		doctorPosition = (TextView)findViewById(R.id.doctor_position);
		doctorHospital = (TextView)findViewById(R.id.doctor_hospital);
		doctorDepartment = (TextView)findViewById(R.id.doctor_department);
		
		soecialityRadioBtnStay = (RadioButton)findViewById(R.id.expert_home_speciality_stay);
		tendsRadioBtnStay = (RadioButton)findViewById(R.id.expert_home_trends_stay);
		caseRadioBtnStay = (RadioButton)findViewById(R.id.expert_home_disease_case_stay);
		rbtnViewStay1 = (ImageView)findViewById(R.id.btn_line1_stay);
		rbtnViewStay2 = (ImageView)findViewById(R.id.btn_line2_stay);
		rbtnViewStay3 = (ImageView)findViewById(R.id.btn_line3_stay);
		
		floatView = (FloatView)findViewById(R.id.refreshview);
		titleBar = (TitleBarView)findViewById(R.id.titleBar);
		// Placeholder title, replaced by the doctor's name once the profile loads.
		titleBar.setTitle("医生姓名");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setRightDrawable(R.drawable.nav_button_share);
	}

	protected void loadViewLayout() {
		setContentView(R.layout.activity_expert_home_add_floatview);
	}
	
	protected void setListener() {
		expert_btnNetowrk.setOnClickListener(listener);
		expert_btnPhone.setOnClickListener(listener);
		expert_btnFace.setOnClickListener(listener);
		titleBar.setLeftImgListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();				
			}
		});
		// One listener serves both strips. Checking a tab in either strip switches the tab,
		// restyles both strips and checks the twin button in the other strip. That fires this
		// listener again for the other group, whose own sync call finds its target already checked
		// and stops. For example, tapping the pinned trends tab runs changeTab(1) twice, once from
		// each case.
		RadioGroup.OnCheckedChangeListener tabListener = new RadioGroup.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup radio, int checkedId) {				
				switch (checkedId) {
				case R.id.expert_home_speciality:
					changeTab(0);
					selectedSoeciality();
					soecialityRadioBtnStay.setChecked(true);
					break;
				case R.id.expert_home_trends:
					changeTab(1);
					selectedTrends();
					tendsRadioBtnStay.setChecked(true);
					break;
				case R.id.expert_home_disease_case:
					changeTab(2);
					selectedCase();
					caseRadioBtnStay.setChecked(true);
					break;
				case R.id.expert_home_speciality_stay:
					changeTab(0);
					selectedSoeciality();
					soecialityRadioBtn.setChecked(true);
					break;
				case R.id.expert_home_trends_stay:
					changeTab(1);
					selectedTrends();
					tendsRadioBtn.setChecked(true);
					break;
				case R.id.expert_home_disease_case_stay:
					changeTab(2);
					selectedCase();
					caseRadioBtn.setChecked(true);
					break;
				// A group whose check is cleared reports -1 and lands here, changing nothing.
				default:
					break;
				}
			}
		};
		expertRadioGroup.setOnCheckedChangeListener(tabListener);
		expertRadioGroupStay.setOnCheckedChangeListener(tabListener);
	}

	
	/**
	 * 
	 * 处理tab样式
	 *
	 */
	private void selectedSoeciality(){
		// The selected tab gets the highlight text colour and filled underline, and the other two
		// get the shared unselected colours. Both strips are set so they always look alike.
		soecialityRadioBtn.setTextColor(0xff00907f);
		rbtnView1.setBackgroundColor(0xff00a693);
		tendsRadioBtn.setTextColor(0xff747474);
		rbtnView2.setBackgroundColor(0xffededed);
		caseRadioBtn.setTextColor(0xff747474);
		rbtnView3.setBackgroundColor(0xffededed);

		soecialityRadioBtnStay.setTextColor(0xff00907f);
		rbtnViewStay1.setBackgroundColor(0xff00a693);
		tendsRadioBtnStay.setTextColor(0xff747474);
		rbtnViewStay2.setBackgroundColor(0xffededed);
		caseRadioBtnStay.setTextColor(0xff747474);
		rbtnViewStay3.setBackgroundColor(0xffededed);
	}
	
	private void selectedTrends(){
		// Same pattern as selectedSoeciality, with the trends tab highlighted.
		soecialityRadioBtn.setTextColor(0xff747474);
		rbtnView1.setBackgroundColor(0xffededed);
		tendsRadioBtn.setTextColor(0xff00907f);
		rbtnView2.setBackgroundColor(0xff00a693);
		caseRadioBtn.setTextColor(0xff747474);
		rbtnView3.setBackgroundColor(0xffededed);

		soecialityRadioBtnStay.setTextColor(0xff747474);
		rbtnViewStay1.setBackgroundColor(0xffededed);
		tendsRadioBtnStay.setTextColor(0xff00907f);
		rbtnViewStay2.setBackgroundColor(0xff00a693);		
		caseRadioBtnStay.setTextColor(0xff747474);
		rbtnViewStay3.setBackgroundColor(0xffededed);
	}
	
	private void selectedCase(){
		// Same pattern, with the disease case tab highlighted.
		soecialityRadioBtn.setTextColor(0xff747474);
		rbtnView1.setBackgroundColor(0xffededed);
		tendsRadioBtn.setTextColor(0xff747474);
		rbtnView2.setBackgroundColor(0xffededed);
		caseRadioBtn.setTextColor(0xff00907f);
		rbtnView3.setBackgroundColor(0xff00a693);

		soecialityRadioBtnStay.setTextColor(0xff747474);
		rbtnViewStay1.setBackgroundColor(0xffededed);
		tendsRadioBtnStay.setTextColor(0xff747474);
		rbtnViewStay2.setBackgroundColor(0xffededed);
		caseRadioBtnStay.setTextColor(0xff00907f);
		rbtnViewStay3.setBackgroundColor(0xff00a693);
	}
	
	
	// Posts a message that hides the in-scroll tab group once the pinned one is shown
	public class MyThread implements Runnable{
		@Override
		public void run() {
			// Message.obtain reuses a pooled message; what 1 is the only code mHandler acts on.
			Message msg = Message.obtain();
			msg.what = 1;
			mHandler.sendMessage(msg);		
		}
	}
	
	/**
	 * Built on the main thread with the default constructor, so handleMessage runs on the UI
	 * thread, where views may be changed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				// INVISIBLE, unlike GONE, keeps the strip's layout space, so the content under it
				// in the scroll view does not shift.
				findViewById(R.id.fragment_radiogroup).setVisibility(View.INVISIBLE);
			}
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {
		// Holds the most recently built intent; each case builds a fresh one before starting it.
		private Intent intent;
		@Override
		public void onClick(View v) {
			// Each handled case starts its consult screen and then calls AppManager's
			// finishActivity; other ids do nothing.
			switch (v.getId()) {
			case R.id.btn_consult_network:
				intent = new Intent(ExpertHomeFrameActivity.this,NetworkConsultActivity.class);
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
				break;
			case R.id.btn_consult_phone:
				Toast.makeText(getApplicationContext(), "电话咨询", Toast.LENGTH_SHORT).show();
				intent = new Intent(ExpertHomeFrameActivity.this,PhoneConsultActivity.class);
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 
	 * 请求网络相关
	 *
	 */
	public void getDoctorHome(String uid,String did) {
		// Shares the lazily created client with getDoctorDynamic.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}	
		AbRequestParams params = new AbRequestParams();
		params.put("uid", uid);
		params.put("did", did);
		mAbhttpUtil.get("http://mobileapi.service.example/mobile5/doctor?", params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// A null or empty body ends the callback quietly, without the failure
						// toast.
						if (content == null || content.length() == 0) {
							return;
						}
						// Rewrites the raw response text before parsing so the server keys match
						// the Expert field names, e.g. "hospital":"A" becomes
						// "hospital_title":"A". Only quoted keys followed by a colon are renamed,
						// so string values are left as they are.
						String contentRe = content.replaceAll("\"hospital\"(\\s*):",
								"\"hospital_title\"$1:");
						contentRe = contentRe.replaceAll("\"department\"(\\s*):",
								"\"department_title\"$1:");

						try {
							JSONObject object = new JSONObject(contentRe);
							// getJSONObject throws JSONException when "message" is missing or is
							// not an object, which lands in the catch below and leaves the header
							// unchanged. The same value is then read back as text for Gson.
							if (object.getJSONObject("message") != null) {
								String jsonStr = object.getString("message");
								Expert doctorInfo = new Expert();
								Gson gson = new Gson();
								// Gson fills Expert fields by key name, which is why the keys were
								// renamed above. For example,
								// {"doctor_name":"A","hospital_title":"B"} sets the name and the
								// hospital title.
								doctorInfo = gson.fromJson(jsonStr,
										Expert.class);						
								doctor=doctorInfo;
								AbImageDownloader mAbImageDownloader = new AbImageDownloader(getApplication());
								// The icon downloader is sized 50 by 50 before it is handed to the
								// round header image.
								mAbImageDownloader.setHeight(50);
								mAbImageDownloader.setWidth(50);
								// The tabs' fragments register these listeners through
								// ExpertHomeFloatViewActivity's setters when they are added.
								ExpertHomeFloatViewActivity.specialitlyFragmentListener.setOnSpecialitly(doctorInfo);
								ExpertHomeFloatViewActivity.dynamicFragmentListener.setOnDynamic(null, doctorInfo);
								titleBar.setTitle(doctorInfo.getDoctor_name());
								doctorIcon.setImageUrl(doctorInfo.getPic(), mAbImageDownloader);
								doctorName.setText(doctorInfo.getDoctor_name());
								// A null or empty clinical title hides the position view with
								// GONE, so it takes no space; otherwise the view is shown and
								// filled.
								if (doctorInfo.getClinical_title() == null||"".equals(doctorInfo.getClinical_title())) {
									doctorPosition.setVisibility(View.GONE);
								}else {
									doctorPosition.setVisibility(View.VISIBLE);
									doctorPosition.setText(doctorInfo.getClinical_title());	
								}
								doctorDepartment.setText(doctorInfo.getDepartment_title());
								doctorHospital.setText(doctorInfo.getHospital_title());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
					public void onFailure(int statusCode,
							String content, Throwable error) {
							// Any failed request shows the same short toast; nothing on screen is
							// reset.
							Toast.makeText(getApplicationContext(),
									"连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	
	public void getDoctorDynamic(String did){
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}	
		AbRequestParams params = new AbRequestParams();
		params.put("did", did);
		// Uses the same shared client and response handling as getDoctorHome, sending only did.
		mAbhttpUtil.get("http://mobileapi.service.example/mobile5/doctor_dynamic?", params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (content == null || content.length() == 0) {
					return;
				}
				List<Dynamic> rows = new ArrayList<Dynamic>();
				// The anonymous TypeToken subclass keeps the generic ArrayList<Dynamic> type that
				// Gson needs, so the body must be a bare JSON array of Dynamic objects.
				Type listType = new TypeToken<ArrayList<Dynamic>>() {

				}.getType();
				Gson gson = new Gson();
				
				rows = gson.fromJson(content, listType);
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
			public void onFailure(int statusCode,
					String content, Throwable error) {
					Toast.makeText(getApplicationContext(),
							"连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
	/**
	 * Replaces the shared static listener; the last caller wins.
	 */
	public static void setSpecialitlyFragmentListener(SpecialitlyFragmentListener specialitlyFragmentListener) {
		ExpertHomeFrameActivity.specialitlyFragmentListener = specialitlyFragmentListener;
	}
	
	
	public static void setDynamicFragmentListener(DynamicFragmentListener dynamicFragmentListener) {
		ExpertHomeFrameActivity.dynamicFragmentListener = dynamicFragmentListener;
	}



	/**
	 * Callback that receives a doctor's parsed profile.
	 */
	public interface SpecialitlyFragmentListener{
		public void setOnSpecialitly(Expert doctor);
	}
	
	
	/**
	 * Callback that receives a list of Dynamic entries together with the Expert they belong to.
	 */
	public interface DynamicFragmentListener{
		public void setOnDynamic(List<Dynamic> dynamics,Expert expert);
	}
}
