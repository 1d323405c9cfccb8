/*
 * Stand-in for AndBase's AbViewHolder, written from this app's calls: in list adapters,
 * get(convertView, id) finds a child view once and keeps it in a SparseArray held as the
 * convertView's tag.
 */
package com.ab.util;

import android.util.SparseArray;
import android.view.View;

public class AbViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder;
		if (view.getTag() instanceof SparseArray) {
			holder = (SparseArray<View>) view.getTag();
		} else {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
