/*
 * Subclass of NoScrollListView with only the layout-inflation constructor and no behaviour of its
 * own.
 */
package com.valmetec.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在ScrollView中的ListView：即NoScrollListView，高度取全部行的高度，所有行都显示出来
 */
public class HomeListView extends NoScrollListView {

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
