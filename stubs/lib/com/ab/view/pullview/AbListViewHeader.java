/*
 * Stand-in for AndBase's header of AbPullToRefreshView, written from this app's calls
 * (getHeaderView().setHeaderProgressBarDrawable(drawable)): a spinner and a text above the list,
 * as high as it is pulled, shown whole while refreshing.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class AbListViewHeader extends AbListViewPart {

	static final int STATE_REFRESHING = STATE_BUSY;

	public AbListViewHeader(Context context) {
		this(context, null);
	}

	public AbListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs, "下拉刷新", "松开刷新", "正在刷新...");
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		setProgressBarDrawable(drawable);
	}
}
