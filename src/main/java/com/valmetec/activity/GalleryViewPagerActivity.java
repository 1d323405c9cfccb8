/*
 * Shows a swipeable pager of four fixed network images, one full page per URL. addphoto fills the
 * list and attaches a PagerAdapter whose pages are network image views built by addTextView. Each
 * page loads its URL through its own downloader.
 */
package com.valmetec.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.view.sample.AbNetworkImageView;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GalleryViewPagerActivity extends BaseActivity{
	private ViewPager galleryViewPager;
	private List<String> imageList=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// addphoto uses galleryViewPager, which is assigned only in findViewById, so it has to run
		// after super.onCreate.
		addphoto();
	}
	@Override
	protected void findViewById() {
		galleryViewPager = (ViewPager)findViewById(R.id.gallery_viewpager);
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_gallery_viewpager);
	}
	@Override
	protected void setListener() {
	}
	private void addphoto() {
		imageList.add("https://www.baidu.com/img/bdlogo.png");
		imageList.add("http://img0.bdstatic.com/img/image/shouye/sheying0318.jpg");
		imageList.add("http://img0.bdstatic.com/img/image/shouye/bizhi0318.jpg");
		imageList.add("http://img0.bdstatic.com/img/image/shouye/mingxing0318.jpg");
		// 添加图片到viewpager
		galleryViewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = addTextView(imageList.get(position));
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The key is the page view, so removing it from the container drops the page the
				// pager no longer keeps.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				// The page count follows the list, so it is four once addphoto has added its
				// entries.
				return imageList.size();
			}
		});
	}
	/**
	 * 图片的触摸监听，不消费事件
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves touch events unconsumed, so the pager still receives swipes.
			return false;
		}
	};
	
	/**
	 * 描述：创建显示网络图片的视图
	 * @param imageUrl
	 * @return
	 */
	private View addTextView(String imageUrl) {
		AbImageDownloader mAbImageDownloader = new AbImageDownloader(getApplication());
		// Each page gets a separate downloader, set to 50 by 50 before the URL is assigned.
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);
		AbNetworkImageView netiv=new AbNetworkImageView(this);  
		netiv.setScaleType(ImageView.ScaleType.MATRIX);
		netiv.setOnTouchListener(touchListener);
		netiv.setImageUrl(imageUrl, mAbImageDownloader);
		return netiv;
	}
}
