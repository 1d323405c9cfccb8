/*
 * Independent static helpers for input checks, the keyboard, time and URL formatting, list sizing
 * and string splitting. The only persisted state is the first-launch flag in its own preferences
 * file, and setListViewHeight leaves the measuring to ViewUtils.
 */
package com.valmetec.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 常用工具方法
 */
public class Utils {
	private static final String FIRST_PREF = "first_pref";
	private static final String KEY_IS_FIRST = "isFirstIn";

	/**
	 * 是否首次启动：只有第一次调用返回true，同时记下已启动过
	 */
	public static boolean isFirst(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FIRST_PREF, Context.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean(KEY_IS_FIRST, true);
		if (isFirst) {
			// false is written at once, so a second call returns false even within the same
			// launch.
			sp.edit().putBoolean(KEY_IS_FIRST, false).commit();
		}
		return isFirst;
	}

	/**
	 * 验证手机号码（11位，与注册时的规则相同）
	 */
	public static boolean IsValidMobileNo(String mobiles) {
		// Example: 13812345678 passes, while 12812345678 fails on its second digit.
		return mobiles != null && mobiles.matches("^1[3|4|5|7|8][0-9]\\d{8}$");
	}

	/**
	 * 隐藏软键盘；传入Activity时隐藏当前焦点的键盘
	 */
	public static void hideSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (context instanceof Activity) {
			View view = ((Activity) context).getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 把秒数时间戳格式化为"yyyy-MM-dd HH:mm"
	 */
	public static String getTime(Long time) {
		// Seconds are multiplied by 1000 for Date, and the default time zone applies; a null time
		// throws on unboxing.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000L));
	}

	/**
	 * 由缩略图地址得到原图地址（去掉"_150X150"）
	 */
	public static String getOriginalImage(Context context, String url) {
		// Example: .../p_150X150.jpg becomes .../p.jpg; URLs without the marker are returned
		// unchanged.
		return url == null ? null : url.replace("_150X150.", ".");
	}

	/**
	 * 按所有行的高度设置ListView的高度，使其在ScrollView中完整显示
	 */
	public static void setListViewHeight(ListView listView) {
		if (listView.getAdapter() == null) {
			return;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = ViewUtils.setListViewHeightBasedOnChildren1(listView);
		listView.setLayoutParams(params);
	}

	/**
	 * 按分隔符拆分字符串，忽略空项；null或空串得到空列表
	 */
	public static List<String> stringToList(String str, String separator) {
		List<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		// separator is treated as a regular expression by split; blank items are dropped, but kept
		// items are not trimmed.
		for (String s : str.split(separator)) {
			if (s.trim().length() > 0) {
				list.add(s);
			}
		}
		return list;
	}
}
