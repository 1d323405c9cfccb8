/*
 * Shows an expert's home page with three consultation buttons and a three-page ViewPager for
 * speciality, trends and disease case, paired with three radio buttons and three underline images.
 * Tab clicks and page swipes both lead to one of three selected… methods, which repaint all three
 * buttons and lines, so the highlight follows the page however it changed. onCreate commits
 * fragment transactions on the pager's container, then builds the pager adapter over fragmentList;
 * that step needs fragmentExpertContent, which findViewById assigns. The left title-bar image
 * closes the screen.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.fragment.ExpertDiseaseCaseFragment;
import com.valmetec.fragment.ExpertSpecialityFragment;
import com.valmetec.fragment.ExpertTrendsFragment;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ExpertHomeActivity extends BaseActivity {
	private Button expert_btnNetowrk;       // 网络咨询
	private Button expert_btnPhone;         // 电话咨询
	private Button expert_btnFace;          // 面对面咨询
	private FragmentManager fragmentManager;
	private FragmentPagerAdapter pagerAdapter;
	private List<Fragment> fragmentList;
	private RadioButton soecialityRadioBtn,tendsRadioBtn,caseRadioBtn;
	private RadioButton[] buttons = null;
	private ImageView rbtnView1,rbtnView2,rbtnView3;
	private RadioGroup expertRadioGroup;
	private List<RadioButton> RadioButtonList;
	private ViewPager fragmentExpertContent;
	private TitleBarView titleBar;
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
		initData();
	}

	/**
	 * Builds the three fragments the pager displays as pages 0, 1 and 2, the order that
	 * onPageSelected and the tab click cases rely on; with a count of 3, only positions 0 to 2 are
	 * requested.
	 */
	private void initData(){
		fragmentList = new ArrayList<Fragment>();
 	    fragmentList.add(new ExpertSpecialityFragment());
 	    fragmentList.add(new ExpertTrendsFragment());
 	    fragmentList.add(new ExpertDiseaseCaseFragment());
 	   
 	   pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {  
          @Override  
          public int getCount() {  
              return fragmentList.size();  
          }  
          @Override  
          public Fragment getItem(int position) {  
              return fragmentList.get(position);  
          }  
      };  
      fragmentExpertContent.setAdapter(pagerAdapter);
		
	}
	
	/**
	 * Commits two transactions against the pager's container id: the first adds one instance of
	 * each expert fragment, and the second shows and hides newly created instances.
	 */
	private void initFragment() {
		fragmentManager=getSupportFragmentManager();
		fragmentManager.beginTransaction().add(R.id.fragment_expert_viewpager,new ExpertSpecialityFragment())
		    .add(R.id.fragment_expert_viewpager,new ExpertTrendsFragment())
		    .add(R.id.fragment_expert_viewpager,new ExpertDiseaseCaseFragment()).commit();
		fragmentManager.beginTransaction().show(new ExpertSpecialityFragment())
		    .hide(new ExpertTrendsFragment()).hide(new ExpertDiseaseCaseFragment()).commit();
	}

	@Override
	protected void findViewById() {
		expert_btnNetowrk = (Button)findViewById(R.id.btn_consult_network);
		expert_btnPhone = (Button)findViewById(R.id.btn_consult_phone);
		expert_btnFace = (Button)findViewById(R.id.btn_consult_face);
		fragmentExpertContent=(ViewPager)findViewById(R.id.fragment_expert_viewpager);
		expertRadioGroup=(RadioGroup)findViewById(R.id.fragment_radiogroup);
		soecialityRadioBtn=(RadioButton) findViewById(R.id.expert_home_speciality);
		tendsRadioBtn=(RadioButton) findViewById(R.id.expert_home_trends);
		caseRadioBtn=(RadioButton) findViewById(R.id.expert_home_disease_case);
		rbtnView1=(ImageView) findViewById(R.id.btn_line1);
		rbtnView2=(ImageView) findViewById(R.id.btn_line2);
		rbtnView3=(ImageView) findViewById(R.id.btn_line3);
		titleBar = (TitleBarView)findViewById(R.id.titleBar);
		titleBar.setTitle("医生姓名");
		titleBar.setLeftImg(R.drawable.button_back);
		titleBar.setRightDrawable(R.drawable.nav_button_share);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_expert_home);
	}

	@Override
	protected void setListener() {
		expert_btnNetowrk.setOnClickListener(listener);
		expert_btnPhone.setOnClickListener(listener);
		expert_btnFace.setOnClickListener(listener);
		soecialityRadioBtn.setOnClickListener(listener);
		tendsRadioBtn.setOnClickListener(listener);
		caseRadioBtn.setOnClickListener(listener);
		fragmentExpertContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					selectedSoeciality();
  
					break;

				case 1:
					selectedTrends();
					break;
				case 2:
					selectedCase();
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// The back image finishes this activity, requesting the right_in and right_out animations
		// for the transition.
		titleBar.setLeftImgListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ExpertHomeActivity.this,ExpertHomeActivity.class);
				overridePendingTransition(R.anim.right_in,R.anim.right_out);
				finish();
			}
		});
	}

	/**
	 * One listener serves the tabs and the consult buttons, keyed by view id. A tab click repaints
	 * the highlight and then moves the pager, whose page change also reaches onPageSelected, so
	 * the repaint can run twice with the same result. The network and phone buttons open their
	 * consult screens; the face button only shows a toast.
	 */
	private View.OnClickListener listener = new View.OnClickListener(){
		// Reused across clicks; each case that opens a screen assigns a new Intent before starting
		// it.
		private Intent intent;

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.expert_home_speciality:
				selectedSoeciality();
				fragmentExpertContent.setCurrentItem(0);
				break;
			case R.id.expert_home_trends:
				selectedTrends();
		 		fragmentExpertContent.setCurrentItem(1);
				break;
			case R.id.expert_home_disease_case:
				selectedCase();
				fragmentExpertContent.setCurrentItem(2);
				break;
			case R.id.btn_consult_network:      //网络咨询
				intent = new Intent(ExpertHomeActivity.this,NetworkConsultActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_consult_phone:     //电话咨询
				Toast.makeText(getApplicationContext(), "电话咨询", Toast.LENGTH_SHORT).show();
				intent = new Intent(ExpertHomeActivity.this,PhoneConsultActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_consult_face:     //面对面咨询
				Toast.makeText(getApplicationContext(), "面对面咨询", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	
	};
	
	private void selectedSoeciality(){
		soecialityRadioBtn.setTextColor(0xFF00907F);
		rbtnView1.setBackgroundColor(0xFF00A693);
		tendsRadioBtn.setTextColor(0xFF747474);
		rbtnView2.setBackgroundColor(0xFFEDEDED);
		caseRadioBtn.setTextColor(0xFF747474);
		rbtnView3.setBackgroundColor(0xFFEDEDED);
	}
	/**
	 * Same painting as selectedSoeciality, with the trends tab and the second line highlighted.
	 */
	private void selectedTrends() {
		soecialityRadioBtn.setTextColor(0xFF747474);
		rbtnView1.setBackgroundColor(0xFFEDEDED);
		tendsRadioBtn.setTextColor(0xFF00907F);
		rbtnView2.setBackgroundColor(0xFF00A693);
		caseRadioBtn.setTextColor(0xFF747474);
		rbtnView3.setBackgroundColor(0xFFEDEDED);

	}
	/**
	 * Same painting again, with the disease case tab and the third line highlighted.
	 */
	private void selectedCase() {
		soecialityRadioBtn.setTextColor(0xFF747474);
		rbtnView1.setBackgroundColor(0xFFEDEDED);
		tendsRadioBtn.setTextColor(0xFF747474);
		rbtnView2.setBackgroundColor(0xFFEDEDED);
		caseRadioBtn.setTextColor(0xFF00907F);
		rbtnView3.setBackgroundColor(0xFF00A693);
	}
}
