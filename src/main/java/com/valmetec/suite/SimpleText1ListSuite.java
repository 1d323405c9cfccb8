/*
 * ListViewSuite subclass for a search-history style list. Its rows are inflated from
 * fragment_search_history and each has a fresh SimpleText1ListHolder. setDataWithHolder fetches
 * each row's data item by position. An icon resource id can be set and defaults to ic_launcher.
 */
package com.valmetec.suite;

import android.view.View;
import android.widget.ListView;

import com.valmetec.R;
import com.valmetec.listsuite.SimpleText1ListHolder;
import com.valmetec.listsuite.suite.SimpleText1DataImpl;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.ListViewSuite;

import java.util.List;

public class SimpleText1ListSuite extends ListViewSuite<SimpleText1ListHolder, List<?>> {
	
	private int mItemIcon = R.drawable.ic_launcher;

	/**
	 * Stores the id as given; no check that it names a real drawable.
	 */
	public void setItemIcon(int id)
	{
		mItemIcon = id;
	}
	public SimpleText1ListSuite(ListView listView) {
		super(listView);
	}

	@Override
	protected SimpleText1ListHolder getNewHolder(View currentView) {
		// Ignores currentView and always returns a new, empty holder.
		return new SimpleText1ListHolder();
	}

	@Override
	protected View createView() {
		return ViewUtils.inflaterView(getListView().getContext(), null ,R.layout.fragment_search_history);
	}

	@Override
	protected void setDataWithHolder(SimpleText1ListHolder holder, int pos,
			boolean isDown) {
		
		// Every list element at pos must be a SimpleText1DataImpl, or this cast throws
		// ClassCastException, and pos must lie inside the list.
		SimpleText1DataImpl data = (SimpleText1DataImpl) getListData().get(pos);
		
	}

	@Override
	protected void onScrollEndEvent() {

	}

	@Override
	protected void onScrollTopEvent() {

	}

	@Override
	protected void treatOnscrollStopEvent(SimpleText1ListHolder holder,
			int adPos) {
		
	}

}
