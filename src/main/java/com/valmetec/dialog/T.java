/*
 * Shows a short-duration toast in one static call, right away.
 */
package com.valmetec.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast的简便用法
 */
public class T {

	/**
	 * 短时间显示Toast
	 */
	public static void showShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
