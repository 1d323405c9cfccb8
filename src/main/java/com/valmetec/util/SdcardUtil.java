/*
 * Static helpers over Environment for the external storage root path and its mount state.
 */
package com.valmetec.util;

import android.os.Environment;

/**
 * SD卡管理
 */
public class SdcardUtil {
	/**
	 * 获取SD卡路径
	 *
	 * @return
	 */
	public static String getSdRootPath()
	{
		// Returns the path whether or not storage is mounted; check isMounted first before using
		// it.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 判断是否有SD卡挂载
	 *
	 * @return true 当前存在可用的SD卡
	 */
	public static boolean isMounted()
	{
		String status = Environment.getExternalStorageState();
		// Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY and other states give false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}


}
