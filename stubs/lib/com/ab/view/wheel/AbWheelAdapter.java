/*
 * Stand-in for AndBase's wheel adapter type, written from this app's calls: what
 * AbWheelView.getAdapter() returns; the app reads getItem(index) (a number's text, parsed with
 * Integer.parseInt). AbNumericWheelAdapter and AbStringWheelAdapter implement it.
 */
package com.ab.view.wheel;

public interface AbWheelAdapter {

	/** The number of items. */
	int getItemsCount();

	/** The text of item index; null outside 0..getItemsCount()-1. */
	String getItem(int index);

	/** The display length of the longest item (a Chinese character counts 2). */
	int getMaximumLength();
}
