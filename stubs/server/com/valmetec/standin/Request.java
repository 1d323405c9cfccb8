/*
 * Backend stand-in for the app's server, which can't be had: one request as a route sees it.
 */
package com.valmetec.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request to the stand-in: method, path (as the app wrote it, double slashes kept), query
 * parameters, urlencoded form fields, multipart/form-data fields and files, and the raw body.
 */
public final class Request {

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

	public final String method;
	public final String path;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	/** Urlencoded form fields and multipart/form-data text fields. */
	public final Map<String, String> form = new LinkedHashMap<String, String>();
	/** Multipart/form-data files by field name. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final byte[] body;

	Request(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		URI uri = exchange.getRequestURI();
		path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		fields(uri.getRawQuery(), query);
		body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type.toLowerCase();
		if (type.startsWith("application/x-www-form-urlencoded")) {
			fields(new String(body, StandardCharsets.UTF_8), form);
		} else if (type.startsWith("multipart/form-data")) {
			Matcher m = BOUNDARY.matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (m.find()) {
				multipart(m.group(1));
			}
		}
	}

	/** A form field, else a query parameter, else null. */
	public String param(String name) {
		String value = form.get(name);
		return value != null ? value : query.get(name);
	}

	/** The uploaded bytes: the first multipart file, else the raw body. */
	public byte[] upload() {
		return files.isEmpty() ? body : files.values().iterator().next();
	}

	private static void fields(String raw, Map<String, String> into) throws UnsupportedEncodingException {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			// A URL written with a trailing '?' may come with "?name=value" after it.
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").replaceFirst("^\\?+", "");
			if (!name.isEmpty()) {
				into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private void multipart(String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return;
			}
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher name = NAME.matcher(head);
			if (name.find()) {
				if (head.toLowerCase().contains("filename=")) {
					files.put(name.group(1), content);
				} else {
					form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer:
		for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
