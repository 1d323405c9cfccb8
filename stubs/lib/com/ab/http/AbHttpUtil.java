/*
 * Stand-in for AndBase's AbHttpUtil, written from this app's calls: getInstance(Context),
 * setDebug, setTimeout, get(url[, params], listener), post(url[, params], listener).
 */
package com.ab.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each request runs on a small background pool through java.net.HttpURLConnection (so the JVM's
 * http.proxyHost/https.proxyHost settings route it); the listener is called on the main thread:
 * onStart, then onProgress while the answer is read, then onSuccess for a 2xx status, or
 * sendFailureMessage/onFailure for another status (with the answer's text) or an IOException
 * (status 0, the exception's message), and onFinish last.
 * <p>
 * get appends the params as a URL-encoded query to the url (which may already hold a query or end
 * in '?'). post sends the params as an application/x-www-form-urlencoded UTF-8 body (empty when
 * there are none), or as multipart/form-data when they hold a file or are FileUploadParams (wire
 * format in AbRequestParams).
 */
public class AbHttpUtil {

	private static final String TAG = "AbHttpUtil";

	private static AbHttpUtil sInstance;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	private Context mContext;
	private boolean mDebug;
	private int mTimeout = 10 * 1000;

	private AbHttpUtil() {
	}

	/** The one instance; it keeps the application context of the latest caller. */
	public static synchronized AbHttpUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AbHttpUtil();
		}
		Context app = context.getApplicationContext();
		sInstance.mContext = app != null ? app : context;
		return sInstance;
	}

	/** Logs each request and its status. */
	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	/** Connect and read timeout in milliseconds of the requests started afterwards. */
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void get(String url, AbHttpResponseListener listener) {
		get(url, null, listener);
	}

	public void get(String url, AbRequestParams params, AbHttpResponseListener listener) {
		String query = params == null ? "" : params.getQueryString();
		if (query.length() > 0) {
			if (url.endsWith("?") || url.endsWith("&")) {
				url = url + query;
			} else if (url.indexOf('?') >= 0) {
				url = url + "&" + query;
			} else {
				url = url + "?" + query;
			}
		}
		request("GET", url, null, listener);
	}

	public void post(String url, AbHttpResponseListener listener) {
		post(url, null, listener);
	}

	public void post(String url, AbRequestParams params, AbHttpResponseListener listener) {
		request("POST", url, params != null ? params : new AbRequestParams(), listener);
	}

	private void request(final String method, final String url, final AbRequestParams params,
			final AbHttpResponseListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final int timeout = mTimeout;
		final Context context = mContext;
		if (mDebug) {
			Log.d(TAG, method + " " + url + (params != null ? " " + params : ""));
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.onStart();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
				}
			});
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				execute(handler, method, url, params, listener, timeout, context);
			}
		});
	}

	private void execute(Handler handler, String method, String url, AbRequestParams params,
			final AbHttpResponseListener listener, int timeout, Context context) {
		int status = 0;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if (params != null) {
				byte[] body;
				if (params.isMultipart()) {
					String boundary = "----AbBoundary" + Long.toHexString(System.nanoTime());
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					params.writeMultipart(bos, boundary);
					body = bos.toByteArray();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				} else {
					body = params.getQueryString().getBytes("UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			status = conn.getResponseCode();
			if (mDebug) {
				Log.d(TAG, status + " " + url);
			}
			final int code = status;
			if (status >= 200 && status < 300) {
				if (listener instanceof AbFileHttpResponseListener) {
					final File file = saveFile(handler, conn, (AbFileHttpResponseListener) listener, context);
					finish(handler, listener, new Runnable() {
						@Override
						public void run() {
							((AbFileHttpResponseListener) listener).onSuccess(code, file);
						}
					});
				} else {
					final byte[] content = read(handler, conn.getInputStream(), conn.getContentLength(), listener);
					final String charset = charsetOf(conn.getContentType());
					finish(handler, listener, new Runnable() {
						@Override
						public void run() {
							if (listener instanceof AbStringHttpResponseListener) {
								String text = toText(content, charset);
								((AbStringHttpResponseListener) listener).onSuccess(code, text);
							} else if (listener instanceof AbBinaryHttpResponseListener) {
								((AbBinaryHttpResponseListener) listener).onSuccess(code, content);
							}
						}
					});
				}
			} else {
				InputStream err = conn.getErrorStream();
				byte[] content = err == null ? new byte[0] : read(handler, err, -1, null);
				fail(handler, listener, status, toText(content, charsetOf(conn.getContentType())),
						new IOException("HTTP " + status + " " + conn.getResponseMessage()));
			}
		} catch (IOException e) {
			if (mDebug) {
				Log.d(TAG, "failed: " + url, e);
			}
			fail(handler, listener, status, e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private File saveFile(Handler handler, HttpURLConnection conn, AbFileHttpResponseListener listener,
			Context context) throws IOException {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		File file = new File(dir, listener.getFileName());
		OutputStream out = new FileOutputStream(file);
		try {
			copy(handler, conn.getInputStream(), out, conn.getContentLength(), listener);
		} finally {
			out.close();
		}
		return file;
	}

	private static byte[] read(Handler handler, InputStream in, int total, AbHttpResponseListener listener)
			throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(handler, in, bos, total, listener);
		return bos.toByteArray();
	}

	/** Copies in to out, reporting progress at most every 32 KB and once at the end. */
	private static void copy(Handler handler, InputStream in, OutputStream out, final int total,
			final AbHttpResponseListener listener) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int read = 0;
			int reported = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				read += n;
				if (listener != null && read - reported >= 32 * 1024) {
					reported = read;
					progress(handler, listener, read, total);
				}
			}
			if (listener != null) {
				progress(handler, listener, read, total);
			}
		} finally {
			in.close();
		}
	}

	private static void progress(Handler handler, final AbHttpResponseListener listener, final int read,
			final int total) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProgress(read, total);
			}
		});
	}

	private static void finish(Handler handler, final AbHttpResponseListener listener, final Runnable success) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					success.run();
				} finally {
					listener.onFinish();
				}
			}
		});
	}

	private static void fail(Handler handler, final AbHttpResponseListener listener, final int status,
			final String content, final Throwable error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.sendFailureMessage(status, content, error);
				} finally {
					listener.onFinish();
				}
			}
		});
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String toText(byte[] content, String charset) {
		try {
			return new String(content, charset);
		} catch (IOException e) {
			return new String(content, StandardCharsets.UTF_8);
		}
	}
}
