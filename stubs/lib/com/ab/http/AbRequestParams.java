/*
 * Stand-in for AndBase's AbRequestParams, written from this app's calls: put(String, String) for
 * form fields and put(String, File) for files (HttpUtil.uploadFile keys each file by its name).
 * Fields and files keep the order they were put in; a null value is left out.
 */
package com.ab.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * AbHttpUtil sends the fields as a UTF-8 URL-encoded query (get) or
 * application/x-www-form-urlencoded body (post). As soon as a file is put (or for a
 * FileUploadParams) the post body is multipart/form-data, written by {@link #writeMultipart}:
 * <pre>
 * --BOUNDARY\r\n
 * Content-Disposition: form-data; name="KEY"\r\n
 * Content-Type: text/plain; charset=UTF-8\r\n
 * \r\n
 * VALUE (UTF-8)\r\n
 * --BOUNDARY\r\n
 * Content-Disposition: form-data; name="KEY"; filename="FILE NAME"\r\n
 * Content-Type: TYPE (guessed from the file name, e.g. image/jpeg; else application/octet-stream)\r\n
 * \r\n
 * FILE BYTES\r\n
 * --BOUNDARY--\r\n
 * </pre>
 * with the fields first, then the files, each in the order put.
 */
public class AbRequestParams {

	private final LinkedHashMap<String, String> mUrlParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> mFileParams = new LinkedHashMap<String, File>();

	public AbRequestParams() {
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			mUrlParams.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			mFileParams.put(key, file);
		}
	}

	/** Whether the fields must go as multipart/form-data. */
	boolean isMultipart() {
		return !mFileParams.isEmpty();
	}

	/** The fields as a UTF-8 URL-encoded query, e.g. "start=0&end=10". */
	String getQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mUrlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Writes the fields and files as a multipart/form-data body (see the class comment). */
	void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Map.Entry<String, String> e : mUrlParams.entrySet()) {
			writeAscii(out, "--" + boundary + "\r\n");
			writeUtf8(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n");
			writeAscii(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
			writeUtf8(out, e.getValue());
			writeAscii(out, "\r\n");
		}
		for (Map.Entry<String, File> e : mFileParams.entrySet()) {
			File file = e.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			writeAscii(out, "--" + boundary + "\r\n");
			writeUtf8(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\n");
			writeAscii(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			writeAscii(out, "\r\n");
		}
		writeAscii(out, "--" + boundary + "--\r\n");
	}

	private static void writeAscii(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("US-ASCII"));
	}

	private static void writeUtf8(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	/** The fields as a query string (RequestTools logs url + "?" + params). */
	@Override
	public String toString() {
		return getQueryString();
	}
}
