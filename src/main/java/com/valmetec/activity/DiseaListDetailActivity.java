/*
 * Disease detail screen with two swipeable pages, an encyclopedia page and a recommended doctors
 * page, switched by swiping or by two radio buttons. It fetches the disease by the id in the
 * intent. It then pushes the results to the pages through two static listener fields, which the
 * pages set through the static setters. The four text sections go to the encyclopedia listener as
 * an array, and the doctor list goes to the doctor listener. The button styles are swapped so the
 * highlighted button follows the current page.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.fragment.DiseaseDetailDiseaseFragment;
import com.valmetec.fragment.DiseaseDetailDoctorFragment;
import com.valmetec.model.Expert;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiseaListDetailActivity extends BaseActivity {
	private	TitleBarView titleBar;
	private RadioButton diseasePediaBtn;
	private RadioButton doctorRecoBtn;
	private ViewPager diseaseDetailViewPager;
	private String did;
	
	private List<Fragment> fragmentList;
	private FragmentPagerAdapter pagerAdapter;
	
	//Activity,两个Fragment之间数据传递的接口
	public static DiseaPediaFragmentListener diseaPediaFragmentListener;
	/**
	 * These fields are static, so they hold whichever page registered last, even across activity
	 * instances. Both must be set before the response arrives, or the callbacks throw.
	 */
	public static DoctorReocFragmentListener doctorReocFragmentListener;
	public interface DiseaPediaFragmentListener{
		public void setOnDiseaPediaFragment(String[] s);
	}
	public interface DoctorReocFragmentListener{
		public void setOnDoctorReocFragment(List<Expert> doctorList);
	}
	
	
	private String dtitle;
	private List<Expert> doctorList=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//疾病id
		did = getIntent().getStringExtra("id");
		dtitle = getIntent().getStringExtra("title");
		//公共设置
		if(mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		
		// Hides the soft keyboard, but only when some view holds focus, since the window token
		// comes from that view.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		}
		
		//获取疾病详情
		AbRequestParams params = new AbRequestParams();
		// The server finds the disease by this id, which comes from the starting intent.
		params.put("did", did);
		// The pager's pages register the listeners when it first lays them out; the request waits for that.
		diseaseDetailViewPager.post(new Runnable() { @Override public void run() {
		mAbhttpUtil.get("http://mobileapi.clinic.example/mobile5/disease/detail?", params, new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				if (content==null || content.length()==0){
					return;
				} else {
					try {
						JSONObject object = new JSONObject(content);
						
						// A missing "disease" key throws JSONException. That skips the doctor
						// section too and shows the failure toast.
						if (object.getJSONObject("disease")==null) {
							
						} else {
							object.getJSONObject("disease").getString("introduce");
							String introduce = object.getJSONObject("disease").getString("introduce");
							String aetiological = object.getJSONObject("disease").getString("aetiological");
							String prevent = object.getJSONObject("disease").getString("prevent");
							String treat = object.getJSONObject("disease").getString("treat");
							
							// The order matters. The page receives introduce, aetiological,
							// prevent and treat at indexes 0 to 3.
							String[] strData = {introduce, aetiological, prevent, treat};
							diseaPediaFragmentListener.setOnDiseaPediaFragment(strData);
						}
						
						if (object.getJSONObject("disease_doctor")==null) {
							
						} else {
							JSONObject docJsonObject=object.getJSONObject("disease_doctor");
							// This inner catch keeps a bad doctor section to a log entry. The
							// disease text already sent stays on its page, and no toast is shown.
							try {
								if(docJsonObject.getJSONArray("message") == null) {
				
								} else{
									Gson gson = new Gson();
									doctorList = new ArrayList<Expert>();
									Type listType = new TypeToken<List<Expert>>() {
									}.getType();
									String dataDocStr = docJsonObject.getJSONArray("message").toString();
									doctorList = gson.fromJson(dataDocStr, listType);
									
									// Sends the parsed list as it is; an empty message array gives
									// an empty list.
									doctorReocFragmentListener.setOnDoctorReocFragment(doctorList);
								}
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "连接服务器失败，请稍后重试",Toast.LENGTH_SHORT).show();
					}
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
			public void onFailure(int statusCode, String content,Throwable error) {
				// A failed request is shown to the user. Empty responses end silently.
				Toast.makeText(getApplicationContext(), "连接服务器失败，请稍后重试",Toast.LENGTH_SHORT).show();
			}
		});
		}});
		
		//初始化Fragment和Viewpager适配器
		initFragment();
		// initData runs before the posted request, because posted work waits until onCreate has
		// returned to the main loop.
		initData();
	}
	
	/**
	 * Page 0 is the encyclopedia fragment and page 1 is the doctor fragment. The radio buttons and
	 * onPageSelected depend on this order.
	 */
	private void initData() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new DiseaseDetailDiseaseFragment());
		fragmentList.add(new DiseaseDetailDoctorFragment());
		
		//申请获取Viewpager的适配器
 		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
		{
			@Override
			public int getCount()
			{
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position)
			{
				return fragmentList.get(position);
			}
		};
		
		//添加适配器
		diseaseDetailViewPager.setAdapter(pagerAdapter);
		
	}
	
	/**
	 * Activity和Fragment交互的通道
	 */
	private FragmentManager fragmentManager;
	/**
	 * Obtains the fragment manager. The pages themselves are added by the pager's adapter from
	 * fragmentList.
	 */
	private void initFragment(){
		//申请获取Fragment的管理器;
		fragmentManager = getSupportFragmentManager();
		//开启一个事务
		fragmentManager.beginTransaction()
			.show(new DiseaseDetailDiseaseFragment())
			.hide(new DiseaseDetailDoctorFragment());
	}
	
	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle(getIntent().getStringExtra("title"));
		titleBar.setLeftImg(R.drawable.button_back);
		diseaseDetailViewPager = (ViewPager) findViewById(R.id.viewpager_disease_detail);
		diseasePediaBtn = (RadioButton) findViewById(R.id.disease_pedia_btn);
		doctorRecoBtn = (RadioButton) findViewById(R.id.doctor_recommend_btn);
		
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_diseases_complete);	
	}
	
	@Override
	protected void setListener() {
		//设置监听事件
		diseasePediaBtn.setOnClickListener(listener);
		doctorRecoBtn.setOnClickListener(listener);
		diseaseDetailViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				// Keeps the button styles in step when the user swipes, not only when a button is
				// tapped.
				switch (position)
				{
				case 0:
					selectedDiseasePedia();
					break;
				case 1:
					selectedDoctorRecom();
					break;
				}
			}

		});
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
				switch (v.getId())
				{
				//选中第一个
				case R.id.disease_pedia_btn:
					// Moves the pager and restyles the buttons at once, so the highlight does not
					// wait for the page change callback.
					diseaseDetailViewPager.setCurrentItem(0);
					selectedDiseasePedia();
						break;
				case R.id.doctor_recommend_btn:
					diseaseDetailViewPager.setCurrentItem(1);
					selectedDoctorRecom();
						break;
				}
		}
	};
	
	//细化状态选中
	private void selectedDiseasePedia()
	{
			// The selected button gets white text on its active background. The other button gets
			// the other text color and its plain background.
			diseasePediaBtn.setBackgroundResource(R.drawable.corners_search_doc_button);
			diseasePediaBtn.setTextColor(0xFFFFFFFF);
			doctorRecoBtn.setBackgroundResource(R.drawable.corners_search_dis_button);
			doctorRecoBtn.setTextColor(0xFF00907f);
	}
	
	//细化的状态的恢复
	private void selectedDoctorRecom()
	{
			// This is the mirror of the style above, for when the doctor page is current.
			diseasePediaBtn.setBackgroundResource(R.drawable.corners_search_doc_button2);
			diseasePediaBtn.setTextColor(0xFF00907f);
			doctorRecoBtn.setBackgroundResource(R.drawable.corners_search_dis_button2);
			doctorRecoBtn.setTextColor(0xFFFFFFFF);
	}
	
	//Activity的启动方法
	public static void showDiseaListDetailActivity(Context con, String id, String title){
		// Both extras are read back by this screen: the id for the request and the title for the
		// title bar.
		Intent intent=new Intent(con, DiseaListDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		con.startActivity(intent);
	}
	
	public static void setDiseaPediaFragment(DiseaPediaFragmentListener listener){
		// Each call replaces the listener set before it, so only the most recent encyclopedia page
		// receives the text.
		diseaPediaFragmentListener = listener;
	}
	public static void setDoctorReocFragment(DoctorReocFragmentListener listener){
		// Same rule for the doctor page: only the listener set last receives the doctor list.
		doctorReocFragmentListener = listener;
	}
}
