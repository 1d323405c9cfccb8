/*
 * Stand-in for AndBase's AbPullToRefreshView, written from this app's calls: a vertical
 * LinearLayout around one list or scroll view (its child in the layout) with a header above and a
 * footer below it.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Dragging down while the child is scrolled to its top pulls the header out;
 * released past its trigger height it shows "refreshing" and calls OnHeaderRefreshListener, until
 * onHeaderRefreshFinish(). Dragging up at the child's bottom does the same with the footer,
 * OnFooterLoadListener and onFooterLoadFinish(). setPullRefreshEnable/setLoadMoreEnable switch
 * the two off and on.
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int IDLE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	private static final int REFRESHING = 3;
	private static final int LOADING = 4;

	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;
	private boolean mPullRefreshEnable = true;
	private boolean mLoadMoreEnable = true;
	private int mState = IDLE;
	private float mDownY;
	private int mTouchSlop;
	private int mTriggerHeight;

	public AbPullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = new AbListViewHeader(context);
		mFooterView = new AbListViewFooter(context);
		super.addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mFooterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout's child was added after the footer: the footer goes back to the bottom.
		removeView(mFooterView);
		super.addView(mFooterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// A child that fills the height takes what header and footer leave.
		View content = getContentView();
		if (content != null && content.getLayoutParams() instanceof LayoutParams
				&& content.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
			LayoutParams lp = (LayoutParams) content.getLayoutParams();
			lp.height = 0;
			lp.weight = 1f;
			content.setLayoutParams(lp);
		}
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		return mFooterView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
	}

	/** Hides the header once the refresh is done. */
	public void onHeaderRefreshFinish() {
		if (mState == REFRESHING) {
			mState = IDLE;
		}
		mHeaderView.setVisibleHeight(0);
		mHeaderView.setState(AbListViewHeader.STATE_PULL);
	}

	/** Hides the footer once the load is done. */
	public void onFooterLoadFinish() {
		if (mState == LOADING) {
			mState = IDLE;
		}
		mFooterView.setVisibleHeight(0);
		mFooterView.setState(AbListViewFooter.STATE_PULL);
	}

	/** The list or scroll view between header and footer. */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView) {
				return child;
			}
		}
		return null;
	}

	/** Starts a pull when the drag (dy, down positive) goes beyond the child's top or bottom. */
	private boolean startPull(float dy) {
		if (mState != IDLE) {
			return mState == PULL_DOWN || mState == PULL_UP;
		}
		View content = getContentView();
		if (dy > mTouchSlop && mPullRefreshEnable && (content == null || !content.canScrollVertically(-1))) {
			mState = PULL_DOWN;
		} else if (dy < -mTouchSlop && mLoadMoreEnable && (content == null || !content.canScrollVertically(1))) {
			mState = PULL_UP;
		}
		return mState == PULL_DOWN || mState == PULL_UP;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - mDownY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!startPull(dy)) {
				return true;
			}
			int pulled = (int) (Math.abs(dy) / 2);
			if (mState == PULL_DOWN) {
				mHeaderView.setVisibleHeight(dy > 0 ? pulled : 0);
				mHeaderView.setState(dy > 0 && pulled >= mTriggerHeight ? AbListViewHeader.STATE_READY
						: AbListViewHeader.STATE_PULL);
			} else {
				mFooterView.setVisibleHeight(dy < 0 ? pulled : 0);
				mFooterView.setState(dy < 0 && pulled >= mTriggerHeight ? AbListViewFooter.STATE_READY
						: AbListViewFooter.STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release(ev.getAction() == MotionEvent.ACTION_UP ? ev.getY() - mDownY : 0);
			return true;
		default:
			return true;
		}
	}

	/** Ends a pull: past the trigger height it refreshes or loads, else the header/footer hides. */
	private void release(float dy) {
		boolean triggered = Math.abs(dy) / 2 >= mTriggerHeight;
		if (mState == PULL_DOWN) {
			if (triggered && dy > 0) {
				mState = REFRESHING;
				mHeaderView.setVisibleHeight(LayoutParams.WRAP_CONTENT);
				mHeaderView.setState(AbListViewHeader.STATE_REFRESHING);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				mState = IDLE;
				onHeaderRefreshFinish();
			}
		} else if (mState == PULL_UP) {
			if (triggered && dy < 0) {
				mState = LOADING;
				mFooterView.setVisibleHeight(LayoutParams.WRAP_CONTENT);
				mFooterView.setState(AbListViewFooter.STATE_LOADING);
				if (mOnFooterLoadListener != null) {
					mOnFooterLoadListener.onFooterLoad(this);
				}
			} else {
				mState = IDLE;
				onFooterLoadFinish();
			}
		}
	}
}
