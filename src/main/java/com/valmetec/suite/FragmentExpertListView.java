/*
 * ListViewSuite subclass for a list of expert search results. Each row view is inflated from the
 * search_result_doctor layout. The holder factory, data binding and scroll callbacks in this file
 * are left with empty or null bodies.
 */
package com.valmetec.suite;

import android.view.View;
import android.widget.ListView;

import com.valmetec.R;
import com.valmetec.view.ListViewSuite;
import com.valmetec.util.ViewUtils;

import java.util.List;

public class FragmentExpertListView extends ListViewSuite<FragmentExpertListViewHolder, List<?>>{

	/**
	 * Hands the ListView to ListViewSuite, which drives the createView and holder callbacks below.
	 */
	public FragmentExpertListView(ListView listview) {
		super(listview);
	}

	@Override
	protected FragmentExpertListViewHolder getNewHolder(View currentView) {
		return null;
	}

	@Override
	protected View createView() {
		// Uses the list's own context and a null parent, so the layout's root LayoutParams are
		// dropped.
		return ViewUtils.inflaterView(getListView().getContext(), null , R.layout.search_result_doctor);
	}

	@Override
	protected void setDataWithHolder(FragmentExpertListViewHolder holder,
			int pos, boolean isDown) {

	}

	@Override
	protected void treatOnscrollStopEvent(FragmentExpertListViewHolder holder, int adPos) {
	}

	@Override
	protected void onScrollEndEvent() {
	
	}

	@Override
	protected void onScrollTopEvent() {
	}

}
