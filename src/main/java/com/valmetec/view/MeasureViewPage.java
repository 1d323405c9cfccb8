/*
 * A ViewPager whose height follows the content of the page on screen, with a floor of 80% of the
 * display height. onMeasure measures every child with an unbounded height and remembers in
 * childSize the child that belongs to the current fragment. It then replaces the measured height
 * with that child's height.
 */
package com.valmetec.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;

public class MeasureViewPage extends ViewPager {

	/**
	 * Keyed by page index: the child last seen showing that page's fragment.
	 */
	private HashMap<Object, Object> childSize = new HashMap<Object, Object>();
	private int wnHeight;
	private int customHeight;
	private WindowManager wm;
	public MeasureViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureViewPage(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wnHeight = wm.getDefaultDisplay().getHeight();
		Log.i("view/MeasureViewPage",wnHeight+"=wnHeight");
		for(int i = 0;i<count;i++){
			View child = getChildAt(i);
			// UNSPECIFIED lets each child report its full content height rather than one capped by
			// the pager.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
			Log.i("view/MeasureViewPage",child.getMeasuredHeight()+"=heightMeasureSpec"+i);
			// The adapter must be a FragmentPagerAdapter, or this cast fails.
			if(getAdapter().isViewFromObject(child, ((FragmentPagerAdapter) getAdapter()).getItem(getCurrentItem()))){
				childSize.put(getCurrentItem(), child);
			}

		}
		int currentItem = getCurrentItem();
		// Looks up by page index, so the height follows the current page's child.
		View currentView = (View)childSize.get(currentItem);
		// When no child has been matched to the current page yet, the size from super.onMeasure is
		// kept.
		if(currentView != null){
			Log.i("view/MeasureViewPage",currentView.getMeasuredHeight()+"=.getMeasuredHeight()");
			// 高度至少为屏幕高度的80%
			if(currentView.getMeasuredHeight() < (int)(wnHeight*0.8)){
				customHeight = (int)(wnHeight*0.8);
			}else{
				customHeight = currentView.getMeasuredHeight();
			}
			this.setMeasuredDimension(getMeasuredWidth(), customHeight);
		}
	}


}
