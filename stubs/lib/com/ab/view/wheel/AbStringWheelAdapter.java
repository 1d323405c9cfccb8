/*
 * Stand-in for AndBase's AbStringWheelAdapter, written from this app's calls
 * (ConsultTimePickerView: the list of days and the display length of the longest,
 * AbStrUtil.strLength("2014年10月10日")).
 */
package com.ab.view.wheel;

import java.util.List;

public class AbStringWheelAdapter implements AbWheelAdapter {

	private final List<String> mItems;
	private final int mLength;

	public AbStringWheelAdapter(List<String> items, int length) {
		mItems = items;
		mLength = length;
	}

	@Override
	public int getItemsCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return mItems.get(index);
	}

	@Override
	public int getMaximumLength() {
		return mLength;
	}
}
