/*
 * Stand-in for AndBase's AbImageUtil, written from this app's calls: bytes2Bimap (HttpUtil).
 * Also holds the decoding and scaling that AbFileUtil and AbImageDownloader share.
 */
package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AbImageUtil {

	/** The size types of AbImageDownloader.setType and AbFileUtil.getBitmapFromSD. */
	public static final int CUTIMG = 0;
	public static final int SCALEIMG = 1;
	public static final int ORIGINALIMG = 2;

	/** Decodes bytes to a Bitmap; null when they are no image. */
	public static Bitmap bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * Decodes image bytes for a width x height target: subsampled so as not to be much larger,
	 * then by type CUTIMG cropped from the middle to fill the target, SCALEIMG scaled down to fit
	 * within it (aspect kept), ORIGINALIMG left so. A size of 0 or less means no target.
	 */
	public static Bitmap decode(byte[] b, int type, int width, int height) {
		if (b == null || b.length == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(b, 0, b.length, opts);
		int sample = 1;
		if (width > 0 && height > 0 && opts.outWidth > 0 && opts.outHeight > 0) {
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, opts);
		if (bitmap == null || width <= 0 || height <= 0 || type == ORIGINALIMG) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (type == SCALEIMG) {
			float scale = Math.min((float) width / w, (float) height / h);
			if (scale >= 1f) {
				return bitmap;
			}
			return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		float scale = Math.max((float) width / w, (float) height / h);
		int cropW = Math.min(w, Math.round(width / scale));
		int cropH = Math.min(h, Math.round(height / scale));
		Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
		if (scale >= 1f) {
			return cropped;
		}
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}
}
