// Stands in for ActionSlideExpandableListView of SlideExpandableListView (com.tjerkw.slideexpandable),
// which no registry serves. The app only declares a field of this type and calls none of its members:
// a plain ListView here (the expanding is done by SlideExpandableListAdapter).
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
