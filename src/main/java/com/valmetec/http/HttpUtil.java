/*
 * Wraps AbHttpUtil for asynchronous GET, POST, binary download, file download and multipart
 * upload, with callbacks that mostly only log under the tag "HttpActivity". The instance methods
 * share the AbHttpUtil obtained once from the constructor's Context. Two static helpers,
 * httpPostSync and loadImage, instead use HttpURLConnection directly on the calling thread and
 * return their result.
 */
package com.valmetec.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.ab.http.AbBinaryHttpResponseListener;
import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbFileUtil;
import com.ab.util.AbImageUtil;
import com.valmetec.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {
	private Context context;

	private static final String TAG = "HttpActivity";

	private AbHttpUtil mAbHttpUtil = null;

	public HttpUtil(Context context) {
		super();
		this.context = context;
		mAbHttpUtil = AbHttpUtil.getInstance(context);
	}

	/**
	 * 异步的Get请求！
	 */
	public void httpGetAsync(String url) {
		// The GET callbacks only log each stage; the response content is not passed on.
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Log.d(TAG, "onFailure");
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
			}

		});

	}

	/**
	 * 异步的Post请求！
	 */
	public void httpPostAsync(String url, AbRequestParams params) {
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				// On success the response body is printed to standard output; failures are
				// ignored.
				System.out.println("result:" + content);
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
			}

		});
	}

	/**
	 * 将取到的byte[] 数据转为Bitmap，设置到ImageView
	 * */
	public void getByteArray(String url) {
		mAbHttpUtil.get(url, new AbBinaryHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, byte[] content) {
				Log.d(TAG, "onSuccess");
				// The listener receives the whole body as a byte array, which is decoded and set
				// on an ImageView created from the stored context.
				Bitmap bitmap = AbImageUtil.bytes2Bimap(content);
				ImageView i1 = new ImageView(context);
				i1.setImageBitmap(bitmap);
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
			}
		});
	}

	/**
	 * 将文件取下到文件后转化处理
	 * */
	public void downFile(String url) {
		mAbHttpUtil.get(url, new AbFileHttpResponseListener(url) {
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				Log.d(TAG, "onFailure");
			}

			@Override
			public void onSuccess(int statusCode, File file) {
				Log.d(TAG, "onSuccess");
				// The downloaded file is read back from storage as a bitmap.
				Bitmap bitmap = AbFileUtil.getBitmapFromSD(file);
				ImageView i1 = new ImageView(context);
				i1.setImageBitmap(bitmap);
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
			}

			// 进度
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}
		});
	}

	/**
	 * 上传文件
	 * 
	 * @param url 地址
	 */
	public void uploadFile(String url) {
		// 请求参数
		AbRequestParams params = new AbRequestParams();
		File pathRoot = null;
		// The text value is URL-encoded as UTF-8 before it is added. Any exception while building
		// the params is printed, and the post below still goes out with the params added before
		// it.
		try {
			// 获取到本地路径
			pathRoot = Environment.getExternalStorageDirectory();
			String path = pathRoot.getAbsolutePath();

			// 请求参数
			params.put("data1", URLEncoder.encode("中文可处理", "UTF-8"));
			// 上传数据
			params.put("data2", "100");
			// 上传的文件
			File file1 = new File(path + "/download/cache_files/1.jpg");
			File file2 = new File(path + "/download/cache_files/3.wmv");
			// Each file is sent with its own name as the key, here "1.jpg" and "3.wmv".
			params.put(file1.getName(), file1);
			params.put(file2.getName(), file2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {

			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
			}

			// 进度
			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}
		});
	}

	/**
	 * 同步的post请求
	 * */
	public synchronized static String httpPostSync(String path, byte[] data)
			throws IOException {
		// Synchronized and static, so concurrent calls are serialized on the class lock and run
		// one at a time on the calling thread; IOException from connecting or writing reaches the
		// caller.
		URL url = new URL(path);
		// 把url和connection结合在一起
		final HttpURLConnection conn = (HttpURLConnection) url
				.openConnection();

		// post请求,如果是post就设为true
		conn.setDoOutput(true);
		// 缓存
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		// utf-8
		conn.setRequestProperty("Charset", "utf-8");
		// Content-Length is the payload size, or 0 when data is null, in which case nothing is
		// written.
		conn.setRequestProperty("Content-Length", String.valueOf(data != null ? data.length : 0));

		try {
			final OutputStream outStream = conn.getOutputStream();
			try {
				if (data != null) {
					outStream.write(data);
					outStream.flush();
				}

				// Only HTTP 200 yields a body; any other status returns null, and the finally
				// blocks still close the stream and disconnect.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					outStream.close();
					InputStream is = null;

					is = conn.getInputStream();
					try {
						int i;
						final ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The body is copied one byte at a time and decoded with the platform
						// default charset by ByteArrayOutputStream.toString().
						while ((i = is.read()) != -1) {
							baos.write(i);
						}
						final String returnValue = baos.toString();
						System.out.println("result:" + baos.toString());
						return returnValue;
					} finally {
						is.close();
					}
				} else {
					return null;
				}
			} finally {
				outStream.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 同步下载图片，失败时返回null
	 */
	public static Bitmap loadImage(String path) {
		// Returns null on a non-200 status or an IOException; otherwise it returns whatever
		// BitmapFactory decodes, which is null for data that is not an image. The connection is
		// disconnected in every case.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream is = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
