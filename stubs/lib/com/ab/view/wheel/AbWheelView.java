/*
 * Stand-in for AndBase's AbWheelView, written from this app's calls (the date and time pickers):
 * a wheel that shows the current item of its adapter in the middle, two neighbours above and
 * below, and its label (setLabel) right of it, over the setCenterSelectDrawable picture.
 */
package com.ab.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical drag turns it an item per item height (dragging down shows earlier items); a cyclic
 * wheel (setCyclic) wraps around at both ends. Each change of the current item, by drag or by
 * setCurrentItem, calls the AbOnWheelChangedListeners with the old and new index. Text sizes are
 * in sp.
 */
public class AbWheelView extends View {

	public interface AbOnWheelChangedListener {
		void onChanged(AbWheelView wheel, int oldValue, int newValue);
	}

	private static final int VISIBLE_ITEMS = 5;

	private final List<AbOnWheelChangedListener> mChangingListeners = new ArrayList<AbOnWheelChangedListener>();
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AbWheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private String mLabel;
	private Drawable mCenterSelectDrawable;
	/** How far the items are dragged from their rest place, in pixels. */
	private float mOffset;
	private float mLastY;

	public AbWheelView(Context context) {
		this(context, null);
	}

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(sp(16));
		mLabelPaint.setTextSize(sp(16));
		mLabelPaint.setColor(0xFF000000);
	}

	private float sp(int size) {
		return size * getResources().getDisplayMetrics().scaledDensity;
	}

	public void setAdapter(AbWheelAdapter adapter) {
		mAdapter = adapter;
		int count = getItemsCount();
		if (count > 0 && mCurrentItem >= count) {
			mCurrentItem = count - 1;
		}
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public AbWheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public void setValueTextSize(int size) {
		mValuePaint.setTextSize(sp(size));
		requestLayout();
		invalidate();
	}

	public void setLabelTextSize(int size) {
		mLabelPaint.setTextSize(sp(size));
		requestLayout();
		invalidate();
	}

	public void setLabelTextColor(int color) {
		mLabelPaint.setColor(color);
		invalidate();
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		mCenterSelectDrawable = drawable;
		invalidate();
	}

	public void addChangingListener(AbOnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Makes item index current (wrapped on a cyclic wheel, else kept within the items). */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count > 0) {
			index = mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		}
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		invalidate();
		for (AbOnWheelChangedListener listener : new ArrayList<AbOnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return (int) (mValuePaint.getTextSize() * 2);
	}

	private float getValueWidth() {
		int length = mAdapter == null ? 2 : Math.max(2, mAdapter.getMaximumLength());
		return mValuePaint.measureText("0") * length;
	}

	private float getLabelWidth() {
		return mLabel == null || mLabel.length() == 0 ? 0 : mLabelPaint.measureText(mLabel) + mLabelPaint.getTextSize() / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getValueWidth() + 2 * getLabelWidth()) + getPaddingLeft() + getPaddingRight()
				+ (int) mValuePaint.getTextSize();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		if (mCenterSelectDrawable != null) {
			mCenterSelectDrawable.setBounds(0, (int) (centerY - itemHeight / 2f), getWidth(),
					(int) (centerY + itemHeight / 2f));
			mCenterSelectDrawable.draw(canvas);
		}
		Paint.FontMetrics fm = mValuePaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		int count = getItemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (count == 0) {
				break;
			}
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + mOffset;
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
			mValuePaint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			mValuePaint.setAlpha((int) (255 * (1f - distance * 0.7f)));
			canvas.drawText(text, centerX, y + baselineShift, mValuePaint);
		}
		if (mLabel != null && mLabel.length() > 0) {
			Paint.FontMetrics lfm = mLabelPaint.getFontMetrics();
			canvas.drawText(mLabel, centerX + getValueWidth() / 2 + mLabelPaint.getTextSize() / 4,
					centerY - (lfm.ascent + lfm.descent) / 2, mLabelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			int itemHeight = getItemHeight();
			while (mOffset > itemHeight / 2f && (mCyclic || mCurrentItem > 0)) {
				mOffset -= itemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mOffset < -itemHeight / 2f && (mCyclic || mCurrentItem < getItemsCount() - 1)) {
				mOffset += itemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			mOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, mOffset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
