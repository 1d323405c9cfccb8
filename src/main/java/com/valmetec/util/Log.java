/*
 * Wraps android.util.Log with a static threshold so that verbose, debug, info and error output can
 * be cut off together.
 */
package com.valmetec.util;

/**
 * Log输出   VERBOSE < DEBUG < INFO < WARN < ERROR < ASSERT
 */
public class Log {

	/**
	 * 0 is below VERBOSE (2), so all four methods log; setting it to android.util.Log.INFO (4)
	 * would silence v and d while i and e still print.
	 */
	private static int LEVEL = 0;

	public static void v(String TAG, String MSG) {
		if (LEVEL <= android.util.Log.VERBOSE) {
			android.util.Log.v(TAG, MSG);
		}
	}
	
	public static void d(String TAG, String MSG) {
		if (LEVEL <= android.util.Log.DEBUG) {
			android.util.Log.d(TAG, MSG);
		}
	}
	
	public static void i(String TAG, String MSG) {
		if (LEVEL <= android.util.Log.INFO) {
			android.util.Log.i(TAG, MSG);
		}
	}
	
	public static void e(String TAG, String MSG) {
		if (LEVEL <= android.util.Log.ERROR) {
			android.util.Log.e(TAG, MSG);
		}
	}
}
