// Stands in for PullToRefreshBase of the Android-PullToRefresh library (com.lee.pullrefresh), which no
// registry serves: written from the app's calls.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical container around a scrolling view (the refreshable view). Dragging down while that view
 * shows its top asks the listener to refresh; dragging up while it shows its end asks it to load more.
 * A label above (header) or below (footer) the view tells the state of the drag; the footer stays
 * at "loading" until {@link #onPullUpRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Told when the user pulled far enough and let go.
	 */
	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/** A drag moves the label by this share of the finger's way. */
	private static final float RESISTANCE = 0.5f;

	private T mRefreshableView;
	private TextView mHeader;
	private TextView mFooter;
	private OnRefreshListener<T> mListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mHasMoreData = true;
	private boolean mLoading = false;
	private int mTouchSlop;
	/** How far (px) the label must be pulled out before letting go starts the refresh or load. */
	private int mThreshold;
	private float mDownY;
	private int mDrag = NONE;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (48 * getResources().getDisplayMetrics().density);
		mHeader = createLabel(context);
		mFooter = createLabel(context);
		mRefreshableView = createRefreshableView(context);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** Makes the scrolling view that this container holds. */
	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view shows its very top. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its very end. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	/** With false, a pull up only shows that there is no more data, and loads nothing. */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
	}

	/** Ends the load that a pull up started: the footer goes away. */
	public void onPullUpRefreshComplete() {
		mLoading = false;
		showLabel(mFooter, 0, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDrag = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrag == NONE) {
				mDrag = startDrag(ev.getY() - mDownY);
			}
			break;
		default:
			break;
		}
		return mDrag != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (e.g. an empty list): follow it from here.
			mDownY = ev.getY();
			mDrag = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDrag == NONE) {
				mDrag = startDrag(ev.getY() - mDownY);
			}
			if (mDrag != NONE) {
				onDrag(pulled(ev.getY()));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDrag != NONE) {
				onRelease(pulled(ev.getY()));
			}
			mDrag = NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDrag != NONE) {
				onRelease(0);
			}
			mDrag = NONE;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/** Which drag a move of dy px from the touch-down starts, if any. */
	private int startDrag(float dy) {
		if (dy > mTouchSlop && mPullRefreshEnabled && isReadyForPullDown()) {
			return PULL_DOWN;
		}
		if (dy < -mTouchSlop && mPullLoadEnabled && !mLoading && isReadyForPullUp()) {
			return PULL_UP;
		}
		return NONE;
	}

	/** How far (px) the label is pulled out when the finger is at y. */
	private int pulled(float y) {
		float dy = mDrag == PULL_DOWN ? y - mDownY : mDownY - y;
		return Math.max(0, (int) (dy * RESISTANCE));
	}

	private void onDrag(int distance) {
		boolean far = distance >= mThreshold;
		if (mDrag == PULL_DOWN) {
			showLabel(mHeader, distance, far ? "松开刷新" : "下拉刷新");
		} else if (!mHasMoreData) {
			showLabel(mFooter, distance, "没有更多数据了");
		} else {
			showLabel(mFooter, distance, far ? "松开加载更多" : "上拉加载更多");
		}
	}

	private void onRelease(int distance) {
		boolean far = distance >= mThreshold;
		if (mDrag == PULL_DOWN) {
			showLabel(mHeader, 0, null);
			if (far && mListener != null) {
				mListener.onPullDownToRefresh(this);
			}
		} else if (far && mHasMoreData) {
			mLoading = true;
			showLabel(mFooter, mThreshold, "正在加载...");
			if (mListener != null) {
				mListener.onPullUpToRefresh(this);
			}
		} else {
			showLabel(mFooter, 0, null);
		}
	}

	private void showLabel(TextView label, int height, String text) {
		label.setText(text);
		label.getLayoutParams().height = height;
		label.requestLayout();
	}

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		return label;
	}
}
