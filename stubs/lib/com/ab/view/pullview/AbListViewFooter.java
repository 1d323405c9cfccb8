package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for AndBase's footer of AbPullToRefreshView, written from this app's calls
 * (getFooterView().setFooterProgressBarDrawable(drawable)): a spinner and a text below the list,
 * as high as it is pulled, shown whole while loading.
 */
public class AbListViewFooter extends LinearLayout {

	static final int STATE_PULL = 0;
	static final int STATE_READY = 1;
	static final int STATE_LOADING = 2;

	private final ProgressBar mProgressBar;
	private final TextView mTextView;

	public AbListViewFooter(Context context) {
		this(context, null);
	}

	public AbListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mProgressBar = new ProgressBar(context);
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		addView(mProgressBar, new LayoutParams(size, size));
		mTextView = new TextView(context);
		mTextView.setPadding(pad, 0, 0, 0);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setState(STATE_PULL);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	void setState(int state) {
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mTextView.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开加载更多" : "上拉加载更多");
	}

	/** Shows height pixels of it (0 hides it, LayoutParams.WRAP_CONTENT shows it whole). */
	void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}
}
