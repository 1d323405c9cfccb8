/*
 * Stand-in for AndBase's AbImageDownloader, written from this app's calls: new
 * AbImageDownloader(context), setWidth/setHeight (the target size in pixels), setType (how the
 * picture is fitted to that size, see AbImageUtil.decode: 0 crop, 1 scale to fit, 2 as is),
 * setLoadingImage/setErrorImage/setNoImage (drawable resources) and display(imageView, url).
 */
package com.ab.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ab.util.AbImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * display shows the no-image picture for an empty url, otherwise the loading picture while it
 * fetches the url on a background thread through URLConnection (HttpURLConnection for http, so
 * the JVM's proxy settings apply), decodes it, keeps it in a memory cache and sets it on the main
 * thread, or the error picture when that fails. When the same ImageView (a recycled list row) is
 * given another url meanwhile, only the latest one is set.
 */
public class AbImageDownloader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AbImageDownloader");
			t.setDaemon(true);
			return t;
		}
	});

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** The url each ImageView waits for (read and written on the main thread only). */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private int mWidth;
	private int mHeight;
	private int mType = AbImageUtil.CUTIMG;
	private int mLoadingImage;
	private int mErrorImage;
	private int mNoImage;

	/** context: the caller's activity or application (the pictures need none of it). */
	public AbImageDownloader(Context context) {
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setErrorImage(int resId) {
		mErrorImage = resId;
	}

	public void setNoImage(int resId) {
		mNoImage = resId;
	}

	public void display(final ImageView imageView, final String url) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.trim().length() == 0) {
			PENDING.remove(imageView);
			if (mNoImage != 0) {
				imageView.setImageResource(mNoImage);
			}
			return;
		}
		final String key = url + "#" + mType + "#" + mWidth + "x" + mHeight;
		Bitmap cached = CACHE.get(key);
		if (cached != null) {
			PENDING.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		PENDING.put(imageView, key);
		if (mLoadingImage != 0) {
			imageView.setImageResource(mLoadingImage);
		}
		final int type = mType;
		final int width = mWidth;
		final int height = mHeight;
		final int errorImage = mErrorImage;
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = AbImageUtil.decode(fetch(url), type, width, height);
				} catch (IOException e) {
					// shown as the error picture
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							CACHE.put(key, result);
						}
						if (!key.equals(PENDING.get(imageView))) {
							return;
						}
						PENDING.remove(imageView);
						if (result != null) {
							imageView.setImageBitmap(result);
						} else if (errorImage != 0) {
							imageView.setImageResource(errorImage);
						}
					}
				});
			}
		});
	}

	private static byte[] fetch(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		if (conn instanceof HttpURLConnection) {
			int status = ((HttpURLConnection) conn).getResponseCode();
			if (status < 200 || status >= 300) {
				((HttpURLConnection) conn).disconnect();
				throw new IOException("HTTP " + status);
			}
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
