package com.valmetec.search;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetec.AppTestCase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the search and doctor-finding tests share: reading lists as shown, pulling them up, the pop-ups. */
abstract class FindTestCase extends AppTestCase {

	/** The text of view textId in each row of the list, as its adapter draws the rows. */
	static List<String> rows(AdapterView<?> list, int textId) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	static List<String> list(String... texts) {
		return Arrays.asList(texts);
	}

	/** Scrolls the list to its end, then drags the pull-to-refresh view around it up and lets go. */
	static void pullUp(ListView list, View pullView) {
		if (list.getAdapter() != null) {
			list.setSelection(list.getAdapter().getCount() - 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y >= 0; y -= 20) {
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	/** A list in the pop-up window shown last (the area, hospital and department filters). */
	static ListView popupList(int id) {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}
}
