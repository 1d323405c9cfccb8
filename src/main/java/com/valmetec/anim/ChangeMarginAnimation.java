package com.valmetec.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 把控件的上边距从开始时的值渐变到目标值
 */
public class ChangeMarginAnimation extends Animation {
	private View mView;
	private int mToMargin;
	private int mFromMargin;

	public ChangeMarginAnimation(View view, int toMargin) {
		mView = view;
		mToMargin = toMargin;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The start is read when the animation begins, so a second run starts from where the first
		// one left the view.
		mFromMargin = ((ViewGroup.MarginLayoutParams) mView.getLayoutParams()).topMargin;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
		params.topMargin = mFromMargin + (int) ((mToMargin - mFromMargin) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
