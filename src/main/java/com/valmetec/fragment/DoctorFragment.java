/*
 * Fragment showing the saved search history as a list. onCreateView builds a SimpleText1ListSuite
 * over the history ListView and routes item clicks to the hosting activity. It also hooks the
 * clear button so it wipes the stored record through SystemSetHelper and then reloads. onResume
 * reloads the list from the single stored string each time the fragment comes back.
 */
package com.valmetec.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valmetec.R;
import com.valmetec.base.BaseFragment;
import com.valmetec.listsuite.suite.SimpleText1DataImpl;
import com.valmetec.suite.SimpleText1ListSuite;
import com.valmetec.util.SystemSetHelper;

import java.util.ArrayList;
import java.util.List;

public class DoctorFragment extends BaseFragment implements View.OnClickListener {

	private Button clearBtn = null;
	private ListView history_list = null;
	private View view;
	private SimpleText1ListSuite mListSuite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_doctor_body, null);

		clearBtn = (Button) view.findViewById(R.id.search_doctor_clear);
		history_list = (ListView) view.findViewById(R.id.search_history_list_view);

		mListSuite = new SimpleText1ListSuite(history_list);
		mListSuite.setItemIcon(R.drawable.transparent);
		clearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemSetHelper.getInstances().clearSearchRecord(getActivity());
				refreshSearchRecord();
			}
		});
		mListSuite.Init();
		// The hosting activity must implement AdapterView.OnItemClickListener, otherwise this cast
		// throws ClassCastException.
		mListSuite
				.setOnItemClickListener((AdapterView.OnItemClickListener) getActivity());
		return view;

	}

	@Override
	protected void findViewById(View view) {

	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void pergerss() {

	}

	/**
	 * Wraps one history entry so the list suite can read its text through SimpleText1DataImpl.
	 */
	class SearchRecord implements SimpleText1DataImpl {
		private String text;

		SearchRecord(String str) {
			this.text = str;
		}

		@Override
		public String getText() {
			return text;
		}

	}

	
	public void refreshSearchRecord() {
		List<SearchRecord> x = getSearchRecord();
		mListSuite.setListData(x, true);
	}

	public List<SearchRecord> getSearchRecord() {
		List<SearchRecord> mList = new ArrayList<SearchRecord>();
		String record = SystemSetHelper.getInstances().getSearchRecord(
				getActivity());
		// The stored string is pipe-separated and empty pieces are dropped, so "a||b|" yields two
		// records, a and b. A null string, or one of length 0 or 1, yields an empty list, so a
		// one-character record is never shown.
		if (record != null && record.length() > 1) {
			// The pipe is escaped because split takes a regular expression.
			String[] recordItem = record.split("\\|");
			for (int i = 0; i < recordItem.length; i++) {
				if (!TextUtils.isEmpty(recordItem[i])) {
					SearchRecord x = new SearchRecord(recordItem[i]);
					mList.add(x);
				}
			}
			return mList;
		}
		return mList;
	}

	protected ListView getListView() {
		return history_list;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshSearchRecord();
	}

	private AdapterView.OnItemClickListener onItemClickListener;

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ListView list = getListView();
			if (list == null || onItemClickListener == null) {
				return;
			}
			// Header rows count toward position, so subtracting them gives the data index: with
			// one header, tap position 3 becomes 2.
			int currentPosition = position - list.getHeaderViewsCount();

			onItemClickListener.onItemClick(parent, view, currentPosition, id);

		}

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		// The wrapper is installed only for a non-null listener, but the field is updated either
		// way. The wrapper ignores clicks while the field is null.
		if (itemClickListener != null) {
			getListView().setOnItemClickListener(new MyOnItemClickListener());
		}
		this.onItemClickListener = itemClickListener;
	}

}
