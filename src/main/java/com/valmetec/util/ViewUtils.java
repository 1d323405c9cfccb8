/*
 * Layout helpers: inflating a layout into an optional parent, and totalling a ListView's row
 * heights so the list can be shown unscrolled.
 */
package com.valmetec.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 界面相关的工具方法
 */
public class ViewUtils {

	/**
	 * 加载布局；root不为null时布局加入root，并返回root
	 */
	public static View inflaterView(Context context, ViewGroup root, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, root);
	}

	/**
	 * 计算ListView显示全部行所需的高度（含分隔线），由调用者设置到LayoutParams
	 */
	public static int setListViewHeightBasedOnChildren1(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Each row is built fresh and measured with a spec of 0, which is UNSPECIFIED, so it
			// takes its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// n rows add n-1 dividers, so 3 rows of 40 pixels with 1-pixel dividers give 122.
		return totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
	}
}
