/*
 * Keeps a single static application context set by init; a later call replaces it.
 */
package com.valmetec.util;

import android.content.Context;

/**
 * 按名称查找资源时使用的应用上下文
 */
public class Res {
	private static Context mContext;

	/**
	 * 保存应用上下文（不持有Activity本身）
	 */
	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}
}
