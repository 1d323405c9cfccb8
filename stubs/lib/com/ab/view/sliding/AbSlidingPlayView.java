/*
 * Stand-in for AndBase's AbSlidingPlayView, written from this app's calls (the banner of
 * HomeFragment): a carousel whose pages are the views given to addView (removeAllViews drops
 * them), shown in a support ViewPager with a row of page dots (setPageLineImage: the current and
 * the other pages' dot, setNavHorizontalGravity: the row's gravity).
 */
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * startPlay turns to the next
 * page every 5 seconds, stopPlay stops that; a click on a page calls AbOnItemClickListener with
 * its position.
 */
public class AbSlidingPlayView extends LinearLayout {

	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	private static final long PLAY_DELAY = 5000;

	private final List<View> mPages = new ArrayList<View>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ViewPager mViewPager;
	private LinearLayout mNavLayout;
	private Bitmap mDisplayImage;
	private Bitmap mHideImage;
	private AbOnItemClickListener mOnItemClickListener;

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			if (page.getParent() instanceof ViewGroup) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			int index = mPages.indexOf(object);
			return index >= 0 ? index : POSITION_NONE;
		}
	};

	private final Runnable mPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (mPages.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size(), true);
			}
			mHandler.postDelayed(this, PLAY_DELAY);
		}
	};

	private final OnClickListener mPageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onClick(mPages.indexOf(v));
			}
		}
	};

	public AbSlidingPlayView(Context context) {
		super(context);
		init(context);
	}

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		FrameLayout frame = new FrameLayout(context);
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNav();
			}
		});
		frame.addView(mViewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mNavLayout = new LinearLayout(context);
		mNavLayout.setOrientation(HORIZONTAL);
		mNavLayout.setGravity(Gravity.CENTER);
		int pad = (int) (5 * getResources().getDisplayMetrics().density);
		mNavLayout.setPadding(pad, pad, pad, pad);
		frame.addView(mNavLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		super.addView(frame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Adds view as the last page (a view already among the pages stays where it is). */
	@Override
	public void addView(View view) {
		if (mPages.contains(view)) {
			return;
		}
		mPages.add(view);
		view.setOnClickListener(mPageClickListener);
		mAdapter.notifyDataSetChanged();
		updateNav();
	}

	/** Drops all pages. */
	@Override
	public void removeAllViews() {
		mPages.clear();
		mAdapter.notifyDataSetChanged();
		updateNav();
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** Horizontal gravity of the row of page dots. */
	public void setNavHorizontalGravity(int gravity) {
		mNavLayout.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	/** The dot of the current page and of the other pages. */
	public void setPageLineImage(Bitmap displayImage, Bitmap hideImage) {
		mDisplayImage = displayImage;
		mHideImage = hideImage;
		updateNav();
	}

	public void startPlay() {
		mHandler.removeCallbacks(mPlayRunnable);
		mHandler.postDelayed(mPlayRunnable, PLAY_DELAY);
	}

	public void stopPlay() {
		mHandler.removeCallbacks(mPlayRunnable);
	}

	private void updateNav() {
		mNavLayout.removeAllViews();
		if (mDisplayImage == null || mHideImage == null || mPages.size() < 2) {
			return;
		}
		int current = mViewPager.getCurrentItem();
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mPages.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setImageBitmap(i == current ? mDisplayImage : mHideImage);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			mNavLayout.addView(dot, lp);
		}
	}
}
