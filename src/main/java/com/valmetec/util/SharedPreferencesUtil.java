/*
 * Reads and writes boolean settings in one private preferences file named config. saveBoolean uses
 * commit, which writes synchronously, so the value is stored by the time the call returns.
 */
package com.valmetec.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在本地的设置项
 */
public class SharedPreferencesUtil {
	private static final String CONFIG = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
