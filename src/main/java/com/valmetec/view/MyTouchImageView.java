/*
 * An ImageViewTouch whose one-argument bitmap setter always passes no matrix and a zoom range of
 * 0.5 to 1.5, and which reports every touch event as consumed, whatever the zoom handling returns.
 */
package com.valmetec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class MyTouchImageView extends ImageViewTouch {

	public MyTouchImageView(Context context) {
		super(context);
	}

	public MyTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		setImageBitmap(bitmap, null, 0.5f, 1.5f);
	}

	// 交给缩放处理，并消费所有触摸事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return true;
	}

	
}
