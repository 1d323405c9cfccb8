/*
 * Watches a ScrollView and reports when a chosen child scrolls past its top, so that a pinned copy
 * can be shown or hidden. setStayView registers a scroll listener, and on each scroll
 * checkStayView compares scrollY with the child's top in scroll-content coordinates. mStayShowing
 * remembers the last reported state.
 */
package com.valmetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * 包含ScrollView的容器：ScrollView中的某个控件（stayView）滚出顶部时通知显示悬停在顶部的副本，滚回来时通知隐藏
 */
public class FloatView extends FrameLayout {
	private View mStayView;
	private ScrollView mScrollView;
	private StayViewListener mListener;
	private boolean mStayShowing = false;

	/**
	 * stayView滚出或回到顶部时的回调
	 */
	public interface StayViewListener {
		/**
		 * stayView已滚出顶部，应显示悬停的副本
		 */
		void onStayViewShow();

		/**
		 * stayView回到可见位置，应隐藏悬停的副本
		 */
		void onStayViewGone();
	}

	public FloatView(Context context) {
		super(context);
	}

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param stayView 需要悬停的控件，须在scrollView之中
	 */
	public void setStayView(View stayView, ScrollView scrollView, StayViewListener listener) {
		mStayView = stayView;
		mScrollView = scrollView;
		mListener = listener;
		// setStayView must be called before scrolling matters; each call adds another listener and
		// none is removed.
		mScrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						checkStayView();
					}
				});
	}

	/**
	 * stayView顶部在ScrollView内容中的位置
	 */
	private int getStayViewTop() {
		int top = mStayView.getTop();
		ViewParent parent = mStayView.getParent();
		// getTop is relative to the direct parent only, so tops are summed up the chain until the
		// ScrollView. For example, a view at 30 inside a child at 200 gives 230.
		while (parent instanceof View && parent != mScrollView) {
			top += ((View) parent).getTop();
			parent = parent.getParent();
		}
		return top;
	}

	private void checkStayView() {
		boolean show = mScrollView.getScrollY() > getStayViewTop();
		// Only a change is reported, so the listener is not called on every scroll step.
		if (show != mStayShowing) {
			mStayShowing = show;
			if (show) {
				mListener.onStayViewShow();
			} else {
				mListener.onStayViewGone();
			}
		}
	}
}
