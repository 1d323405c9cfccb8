/*
 * Shows a swipeable introduction of three text pages. A button on the last page opens
 * MainFragmentActivity and closes this page. The ViewPager adapter inflates one page per text,
 * adds it to the container itself and removes it again when the pager discards it.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.valmetec.R;

/**
 * 首次启动的引导页：逐页介绍主要功能，最后一页进入主页面。
 */
public class GuideActivity extends AbActivity {

	private final String[] pages = { "找名医：按科室、医院、地区、疾病查找专家", "电话、视频、面诊咨询与手术预约", "会员、订单与个人病历随时查看" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this call precedes
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_viewpager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = mInflater.inflate(R.layout.item_guide, container, false);
				((TextView) page.findViewById(R.id.guide_text)).setText(pages[position]);
				Button start = (Button) page.findViewById(R.id.guide_start);
				// Only the last page shows the start button, which is index 2 with three texts;
				// the listener is attached on every page but can only be reached there.
				start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuideActivity.this, MainFragmentActivity.class));
						finish();
					}
				});
				container.addView(page);
				// The page view itself is the key object: isViewFromObject compares it by identity
				// and destroyItem removes it.
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
	}
}
