/*
 * Stand-in for AndBase's AbStrUtil, written from this app's calls: isEmpty (input checks and wheel
 * values), strLength (the display width of a wheel entry) and dateTimeFormat (the date picker).
 */
package com.ab.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AbStrUtil {

	private static final Pattern NUMBER = Pattern.compile("\\d+");

	/** True for null or a string of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** The display length of str: a Chinese (non-ASCII) character counts 2, others 1. */
	public static int strLength(String str) {
		if (str == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}

	/**
	 * Pads each one-digit number of a date/time text to two digits, e.g. "2014-3-5 9:07" gives
	 * "2014-03-05 09:07" and "2014年3月5日" gives "2014年03月05日".
	 */
	public static String dateTimeFormat(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		Matcher m = NUMBER.matcher(dateTime);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, m.group().length() == 1 ? "0" + m.group() : m.group());
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
