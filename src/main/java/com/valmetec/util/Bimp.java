/*
 * Shrinks photos for upload and holds album-selection state shared between screens.
 * revitionImageSize first reads only the image bounds, picks a power-of-two sample size so both
 * sides fit within 1000 pixels, then decodes for real. compressImage re-encodes a bitmap as JPEG
 * at falling quality until it fits about 100 KB and writes the result to a temp file.
 */
package com.valmetec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 图片的缩放、压缩，以及相册选图时共享的已选图片
 */
public class Bimp {
	// 相册最多可再选的图片数
	public static int max = 0;
	// 相册中已选的图片
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	// 缩放后图片的最大边长
	private static final int MAX_SIDE = 1000;
	// 压缩后文件的目标大小（KB）
	private static final int MAX_KB = 100;

	/**
	 * 按路径读取图片，宽高都不超过1000像素（按2的倍数缩小）
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int i = 0;
		// Example: a 4000x3000 image halves to 2000x1500 and then to 1000x750, so i ends at 2 and
		// inSampleSize is 4.
		while ((options.outWidth >> i) > MAX_SIDE || (options.outHeight >> i) > MAX_SIDE) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		if (bitmap == null) {
			throw new IOException("不是可读取的图片: " + path);
		}
		return bitmap;
	}

	/**
	 * 把图片压缩成不超过100KB的JPEG临时文件（质量最低到10）
	 */
	public static File compressImage(Bitmap image) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer division means anything under 101 KB passes. Quality steps 100, 90 and so on
		// down to 10, so there are at most nine retries, and the last result is kept even if it is
		// still larger.
		while (baos.size() / 1024 > MAX_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// java.io.tmpdir is the application's cache directory on Android.
		File file = File.createTempFile("upload_", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			baos.writeTo(out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}
}
