/*
 * Stand-in for AndBase's footer of AbPullToRefreshView, written from this app's calls
 * (getFooterView().setFooterProgressBarDrawable(drawable)): a spinner and a text below the list,
 * as high as it is pulled, shown whole while loading.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class AbListViewFooter extends AbListViewPart {

	static final int STATE_LOADING = STATE_BUSY;

	public AbListViewFooter(Context context) {
		this(context, null);
	}

	public AbListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs, "上拉加载更多", "松开加载更多", "正在加载...");
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		setProgressBarDrawable(drawable);
	}
}
