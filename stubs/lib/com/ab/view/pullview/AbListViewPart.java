/*
 * The common part of the stand-ins for AndBase's header and footer of AbPullToRefreshView
 * ({@link AbListViewHeader}, {@link AbListViewFooter}): a spinner and a text, as high as it is
 * pulled, shown whole while busy.
 */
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

class AbListViewPart extends LinearLayout {

	static final int STATE_PULL = 0;
	static final int STATE_READY = 1;
	static final int STATE_BUSY = 2;

	private final ProgressBar mProgressBar;
	private final TextView mTextView;
	/** The texts of the states, in the order of their numbers. */
	private final String[] mTexts;

	AbListViewPart(Context context, AttributeSet attrs, String... texts) {
		super(context, attrs);
		mTexts = texts;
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

	void setProgressBarDrawable(Drawable drawable) {
		mProgressBar.setIndeterminateDrawable(drawable);
	}

	void setState(int state) {
		mProgressBar.setVisibility(state == STATE_BUSY ? View.VISIBLE : View.GONE);
		mTextView.setText(mTexts[state]);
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
