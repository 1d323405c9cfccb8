// Stands in for MatrixImageView of the LocalAlbum picker code (com.example.localalbum), which no
// registry serves: written from the app's calls.
package com.example.localalbum.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image whole, centred, through the image matrix. A double tap zooms in at the tapped point
 * (then a drag moves the image) or back out; a single tap is told to the listener.
 */
public class MatrixImageView extends ImageView {

	/**
	 * Told of a single tap on the image.
	 */
	public interface OnSingleTapListener {

		void onSingleTap();
	}

	private static final float ZOOM = 2f;

	private Matrix mMatrix;
	private GestureDetector mDetector;
	private OnSingleTapListener mListener;
	private boolean mZoomed;

	public MatrixImageView(Context context) {
		this(context, null);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onSingleTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mZoomed) {
					fit();
				} else {
					mMatrix.postScale(ZOOM, ZOOM, e.getX(), e.getY());
					mZoomed = true;
					keepInside();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!mZoomed) {
					return false;
				}
				mMatrix.postTranslate(-dx, -dy);
				keepInside();
				return true;
			}
		});
		fit();
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		mListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mMatrix != null) {
			fit();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fit();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		if (mZoomed && getParent() != null) {
			// While zoomed in, a drag moves the image rather than the pager around it.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/** Fits the whole image into the view, centred. */
	private void fit() {
		mZoomed = false;
		mMatrix.reset();
		Drawable drawable = getDrawable();
		if (drawable != null && getWidth() > 0 && getHeight() > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(mMatrix);
	}

	/** Moves the zoomed image so that it covers the view where it can, and is centred where it can't. */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF r = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mMatrix.mapRect(r);
			mMatrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
