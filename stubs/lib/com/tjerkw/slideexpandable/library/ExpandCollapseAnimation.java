// Stands in for ExpandCollapseAnimation of SlideExpandableListView (com.tjerkw.slideexpandable), which
// no registry serves: written from the app's use.
package com.tjerkw.slideexpandable.library;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from no height to its full height (expand), or shrinks it to none and hides it
 * (collapse).
 */
public class ExpandCollapseAnimation extends Animation {

	private final View mView;
	private final boolean mExpand;
	private final int mHeight;

	public ExpandCollapseAnimation(View view, boolean expand) {
		mView = view;
		mExpand = expand;
		if (expand) {
			View parent = (View) view.getParent();
			int width = parent == null ? 0 : parent.getWidth();
			view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			mHeight = view.getMeasuredHeight();
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		} else {
			mHeight = view.getHeight();
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		if (interpolatedTime < 1f) {
			float share = mExpand ? interpolatedTime : 1f - interpolatedTime;
			params.height = (int) (mHeight * share);
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (!mExpand) {
				mView.setVisibility(View.GONE);
			}
		}
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
