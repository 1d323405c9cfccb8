/*
 * Network image view that draws its current drawable as a centre-cropped circle. setImageUrl shows
 * defaultImage instead of downloading when the URL is blank and a default is set. onDraw converts
 * the drawable to a bitmap, scales it so that its shorter side covers the circle's diameter,
 * centres it, and paints a circle with a bitmap shader.
 */
package com.valmetec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ab.bitmap.AbImageDownloader;
import com.ab.view.sample.AbNetworkImageView;

/**
 * 圆形显示的网络图片：图片按中心裁剪后画成圆形
 */
public class RoundImageView extends AbNetworkImageView {
	/**
	 * 没有图片地址时显示的图片资源，0表示不设置
	 */
	public int defaultImage;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageUrl(String url, AbImageDownloader imageDownloader) {
		// When defaultImage is 0, a blank URL still goes to the superclass.
		if ((url == null || url.trim().length() == 0) && defaultImage != 0) {
			setImageResource(defaultImage);
		} else {
			super.setImageUrl(url, imageDownloader);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(width, height) / 2f;
		// A zero-sized content area draws nothing.
		if (radius <= 0) {
			return;
		}
		// 按中心裁剪：图片较短的一边铺满圆的直径
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The shader paints the bitmap through mMatrix, so the circle shows the scaled, centred
		// image.
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	/**
	 * 取出图片的Bitmap，不是BitmapDrawable时画到新的Bitmap上
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without an intrinsic size is rendered at the view's size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Rect bounds = drawable.copyBounds();
		// The drawable's bounds are saved and restored so that drawing into the temporary bitmap
		// does not move it on screen.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return bitmap;
	}
}
