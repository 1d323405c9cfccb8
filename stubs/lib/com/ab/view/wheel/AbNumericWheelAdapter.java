/*
 * Stand-in for AndBase's AbNumericWheelAdapter, written from this app's calls (the date and time
 * pickers): the numbers minValue..maxValue, item 0 being minValue.
 */
package com.ab.view.wheel;

public class AbNumericWheelAdapter implements AbWheelAdapter {

	private final int mMinValue;
	private final int mMaxValue;

	public AbNumericWheelAdapter(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, mMaxValue - mMinValue + 1);
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(mMinValue + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(String.valueOf(mMinValue).length(), String.valueOf(mMaxValue).length());
	}
}
