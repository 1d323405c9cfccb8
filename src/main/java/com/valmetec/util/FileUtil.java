/*
 * Caches downloaded images as PNG files in an images folder under the app cache directory, naming
 * each file by the hex hash code of its URL. saveBitmap creates the folder on demand. The read
 * methods only look up the same derived name, so they find nothing until something has been saved
 * for that URL.
 */
package com.valmetec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的本地文件缓存：每个图片地址对应缓存目录下的一个文件
 */
public class FileUtil {
	private File mCacheDir;

	public FileUtil(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
	}

	/**
	 * 由图片地址得到缓存文件
	 */
	private File getFile(String url) {
		return new File(mCacheDir, Integer.toHexString(url.hashCode()) + ".png");
	}

	/**
	 * 保存图片到缓存目录
	 */
	public void saveBitmap(String url, Bitmap bitmap) throws IOException {
		if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
			throw new IOException("无法创建缓存目录: " + mCacheDir);
		}
		FileOutputStream out = new FileOutputStream(getFile(url));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 读取缓存的图片，没有时返回null
	 */
	public Bitmap getBitmap(String url) {
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(getFile(url).getAbsolutePath());
	}

	/**
	 * 判断图片是否已缓存
	 */
	public boolean isFileExites(String url) {
		return getFile(url).exists();
	}

	/**
	 * 缓存文件的大小（字节）
	 */
	public int getFileSize(String url) {
		return (int) getFile(url).length();
	}
}
