/*
 * Uploads an image file in the background. doInBackground decodes the file at filepath, re-encodes
 * it as JPEG at quality 50, and posts the bytes as application/octet-stream to url with the stored
 * HttpParams. The task's result is always null; only the response status code is read, and it is
 * printed.
 */
package com.valmetec.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ab.http.AbHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

// 参数的意思：AsyncTask(问题，进度，结果)
public class AsyncUpPhoto extends AsyncTask<Integer, Integer, String> {
	private Context context;
	private String filepath;
	private String url;
	private HttpParams params;
	private AbHttpUtil mAbHttpUtil = null;
	private Bitmap bitmap = null;

	public AsyncUpPhoto(Context context, String url2, String path,
			HttpParams params2) {
		this.context = context;
		this.filepath = path;
		this.url = url2;
		this.params = params2;
	}

	/**
	 * Each call builds a new DefaultHttpClient and shuts its connection manager down in finally,
	 * so nothing is kept between uploads; any exception during execute is printed and not
	 * rethrown.
	 */
	public void httpPost(String path, HttpParams httpParams, byte[] data) {
		ByteArrayEntity byteArrayEntity = new ByteArrayEntity(data);
		byteArrayEntity.setContentType("application/octet-stream");
		HttpPost url = new HttpPost(path);
		url.setEntity(byteArrayEntity);
		url.setParams(httpParams);
		HttpClient size = new DefaultHttpClient();
		try {
			HttpResponse response = size.execute(url);

			int statusCode = response.getStatusLine().getStatusCode();
			System.out.println(statusCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			size.getConnectionManager().shutdown();
		}
	}

	@Override
	protected String doInBackground(Integer... params) {
		File file = new File(filepath);
		if (file != null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(filepath);
			// decodeFile returns null for a file that is not a decodable image, and then nothing
			// is uploaded.
			if (bitmap == null) {
				return null;
			}
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			byte[] bt = stream.toByteArray();
			httpPost(url, this.params, bt);

		} else {
			System.out.println("no found file");
		}
		return null;
	}

}
