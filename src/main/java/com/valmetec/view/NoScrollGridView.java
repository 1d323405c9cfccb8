/*
 * A GridView that, while scrolling is disabled (the default), measures itself tall enough to show
 * every row so an enclosing scroll container can hold it. It consumes move events whatever the
 * flag.
 */
package com.valmetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView {
	private boolean mEnabledScroll = false;

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mEnabledScroll) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
			// bits hold the mode.
			int mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, mExpandSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void setEnabledScroll(boolean enabled) {
		mEnabledScroll = enabled;
	}
}
