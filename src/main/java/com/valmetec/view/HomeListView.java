package com.valmetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView：高度取全部行的高度，所有行都显示出来
 */
public class HomeListView extends ListView {

	public HomeListView(Context context) {
		super(context);
	}

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以足够大的AT_MOST高度测量，使所有行都能显示出来
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
