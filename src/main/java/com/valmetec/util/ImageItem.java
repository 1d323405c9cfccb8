/*
 * Pairs a picked image path with its lazily decoded, downscaled bitmap; getFile reuses that bitmap
 * and writes a new compressed temp file on every call.
 */
package com.valmetec.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * 相册中的一张图片
 */
public class ImageItem {
	public String imagePath;
	private Bitmap bitmap;

	/**
	 * 按imagePath读取的缩小图，读取一次后缓存；读不出时为null
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			try {
				// A failure is only logged and leaves bitmap null, so the next call tries again.
				bitmap = Bimp.revitionImageSize(imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 压缩后用于上传的文件；图片读不出时抛出IOException
	 */
	public File getFile() throws IOException {
		Bitmap bm = getBitmap();
		if (bm == null) {
			throw new IOException("不是可读取的图片: " + imagePath);
		}
		return Bimp.compressImage(bm);
	}
}
