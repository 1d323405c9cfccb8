/*
 * Shows two fragment pages, newly replied items and active doctors, in a ViewPager whose current
 * page is mirrored by two radio buttons. Swiping calls onPageSelected, which checks the matching
 * button and recolours both buttons. Tapping a button moves the pager through the group's
 * checked-change listener, which also recolours them. The consult button opens the login screen
 * when Constant.userInfo is null and MainPage_FreeConsultActivity otherwise.
 * showDiseaseListActivity starts this screen from any Context.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.fragment.ActiveDoctorsFragment;
import com.valmetec.fragment.NewlyReplyFragment;
import com.valmetec.model.Expert;
import com.valmetec.pop.DepartPopupWindow;
import com.valmetec.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class PhysicanGroupActivity extends BaseActivity {
	private TitleBarView titleBar;
	private ViewPager followViewPager;
	private RadioButton rb_newly_reply, rb_active_doctor;
	private Button btConsult;
	private RadioGroup rg;
	private ListView popWindowListview;
	private List<Expert> docList = new ArrayList<Expert>();
	private DepartPopupWindow departPopupWindow;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData dereferences followViewPager, so findViewById must already have assigned the
		// views before this call.
		initData();
	}

	private List<Fragment> fragmentList;
	private FragmentPagerAdapter pagerAdapter;

	private void initData() {

		fragmentList = new ArrayList<Fragment>();

		fragmentList.add(new NewlyReplyFragment());

		fragmentList.add(new ActiveDoctorsFragment());

		// A page's index is its position in fragmentList: 0 is NewlyReplyFragment and 1 is
		// ActiveDoctorsFragment. Both the switch in onPageSelected and the radio group listener
		// depend on that order.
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

		followViewPager.setAdapter(pagerAdapter);

		followViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checking a button here can also fire the radio group listener, which then calls
				// setCurrentItem with the page already shown, so the two listeners do not loop.
				switch (position) {
				case 0:
					rb_newly_reply.setChecked(true);
					rb_active_doctor.setChecked(false);
					changeColor();
					break;
				case 1:
					rb_newly_reply.setChecked(false);
					rb_active_doctor.setChecked(true);
					changeColor();
					break;

				default:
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

	}

	/**
	 * Colours follow the checked state: the checked button turns white and the other gets ARGB
	 * 0xff00a591. For that reason it must run after the checked state has been updated.
	 */
	private void changeColor() {
		if (rb_active_doctor.isChecked()) {
			rb_active_doctor.setTextColor(Color.WHITE);
			rb_newly_reply.setTextColor(0xff00a591);
		} else {
			rb_active_doctor.setTextColor(0xff00a591);
			rb_newly_reply.setTextColor(Color.WHITE);
		}
	}

	@Override
	protected void findViewById() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitle(getResources().getString(R.string.doctors));
		titleBar.setLeftImg(R.drawable.button_back);
		followViewPager = (ViewPager) findViewById(R.id.viewpager_expert_follow);
		btConsult = (Button) findViewById(R.id.btn_consult);
		rg = (RadioGroup) findViewById(R.id.doctors_rg);
		rb_newly_reply = (RadioButton) findViewById(R.id.rb_newly_reply);
		rb_active_doctor = (RadioButton) findViewById(R.id.rb_active_doctor);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_doctors_nofollow);
	}

	@Override
	protected void setListener() {

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// By the time this listener runs, the new button is already checked, so
				// changeColor reads the updated state.
				switch (checkedId) {
				case R.id.rb_newly_reply:
					followViewPager.setCurrentItem(0);
					changeColor();
					break;
				case R.id.rb_active_doctor:
					followViewPager.setCurrentItem(1);
					changeColor();
					break;

				default:
					break;
				}
			}
		});
		titleBar.setLeftImgListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btConsult.setOnClickListener(new View.OnClickListener() {
			Intent intent = null;

			@Override
			public void onClick(View v) {

				// A null Constant.userInfo sends the user to LoginActivity instead of the consult
				// screen.
				if (Constant.userInfo == null) {
					intent = new Intent(v.getContext(), LoginActivity.class);
					startActivity(intent);

				} else {
					intent = new Intent();
					intent.setClass(v.getContext(),
							MainPage_FreeConsultActivity.class);
					startActivity(intent);

				}

			}
		});

	}

	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {

		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	/**
	 * Builds an explicit intent with no extras and starts it from the Context that is passed in.
	 */
	public static void showDiseaseListActivity(Context mContext) {
		Intent intent = new Intent(mContext, PhysicanGroupActivity.class);
		mContext.startActivity(intent);
	}

}
