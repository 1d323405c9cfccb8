/*
 * Lays out every adapter item in a single horizontal row and scrolls by moving the items, without
 * recycling views. A new adapter or any data change goes through reset, which drops all children
 * and requests layout; onMeasure or onLayout then creates every item once. positionChildren
 * recomputes the limit mMaxX from the measured widths and places children left to right, shifted
 * by mScrollX. Drags call moveTo directly, flings drive the Scroller that computeScroll reads
 * back, and confirmed taps become performItemClick.
 */
package com.valmetec.listsuite;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滚动的列表。每一项在数据变化时重新创建（适合图片条这类的短列表），可拖动、快速滑动，点击时回调OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	// 当前滚动的距离，0到mMaxX之间
	private int mScrollX;
	private int mMaxX;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 丢掉所有项，回到开头，下次布局时重新创建
	 */
	private void reset() {
		removeAllViewsInLayout();
		mScrollX = 0;
		mScroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	private void addChildren() {
		// Runs from both onMeasure and onLayout. The child-count check makes repeat calls do
		// nothing, so items are created only when there are no children: after reset or on the
		// first pass. An empty adapter adds nothing on any pass.
		if (mAdapter == null || getChildCount() > 0) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// The true flag suppresses a requestLayout for each added child, which matters because
			// this runs during measure and layout.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		addChildren();
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width is used exactly. Any other width, such as WRAP_CONTENT, is measured
			// unbounded, so the row can grow past the visible width and scroll.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), params.height);
			child.measure(childWidthSpec, childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		addChildren();
		positionChildren();
	}

	/**
	 * 按当前滚动距离从左到右排列所有项
	 */
	private void positionChildren() {
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		// Example: three 120 px children in a 300 px inner width give 360 - 300 = 60. Content
		// narrower than the view gives 0, so it can't scroll.
		mMaxX = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxX));
		int childLeft = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, getPaddingTop(), childLeft + childWidth,
					getPaddingTop() + child.getMeasuredHeight());
			childLeft += childWidth;
		}
	}

	private void moveTo(int x) {
		mScrollX = x;
		positionChildren();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			moveTo(mScroller.getCurrX());
			// While the fling runs, postInvalidate schedules another draw, and the computeScroll
			// that draw triggers advances the fling one step.
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, even ones a child handled, so a drag that starts on an
		// item still scrolls the list.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A sideways drag belongs to this list, not to a ScrollView around it.
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the current x, so moving the finger left gives a
			// positive value and raises the offset. positionChildren then clamps the result to
			// 0..mMaxX.
			moveTo(mScrollX + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated so that a rightward fling scrolls back toward the start; the
			// fling stays within 0..mMaxX.
			mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Child index equals adapter position, because addChildren adds items in order.
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
						&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
