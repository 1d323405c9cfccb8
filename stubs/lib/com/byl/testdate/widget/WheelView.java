// Stands in for WheelView of the "testdate" wheel date picker (com.byl.testdate.widget), which no
// registry serves. The app only declares fields of this type and calls none of its members, so it is
// a plain view here.
package com.byl.testdate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
