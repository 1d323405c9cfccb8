/*
 * Supplies the ListViewSuite callbacks for a list of Expert items. createView inflates the row
 * layout, getNewHolder looks up the row's child views into a FragmentExpertListViewHolder, and
 * setDataWithHolder fills them for one position. Each bound row shows the expert's name and loads
 * the picture path into a round image view. The scroll hooks are empty, so scrolling triggers no
 * extra work here.
 */
package com.valmetec.listsuite.suite;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.valmetec.R;
import com.valmetec.model.Expert;
import com.valmetec.suite.FragmentExpertListViewHolder;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.ListViewSuite;
import com.valmetec.view.RoundImageView;

import java.util.List;

/**
 * 专家列表套件
 * 
 * 
 */
public class ExpertListSuite extends ListViewSuite<FragmentExpertListViewHolder, List<?>> {
	private AbImageDownloader mAbImageDownloader;
	private Context context;

	/**
	 * Builds a downloader sized 60 by 60 from the list's context; the per-row binding below
	 * creates its own 50 by 50 downloader.
	 */
	public ExpertListSuite(ListView list_view) {
		super(list_view);
		mAbImageDownloader  = new AbImageDownloader(list_view.getContext());
		mAbImageDownloader.setWidth(60);
		mAbImageDownloader.setHeight(60);
	}

	@Override
	protected View createView() {
		return ViewUtils.inflaterView(getListView().getContext(),
				null, R.layout.search_result_doctor);
	}

	@Override
	protected FragmentExpertListViewHolder getNewHolder(View currentView) {
		FragmentExpertListViewHolder holder = new FragmentExpertListViewHolder();
		holder.search_confirm_doc_img=(RoundImageView)currentView.findViewById(R.id.search_confirm_doc_img);
		holder.search_confirm_department=(TextView)currentView.findViewById(R.id.search_confirm_department);
		holder.search_confirm_doc_hospital=(TextView)currentView.findViewById(R.id.search_confirm_doc_hospital);
		holder.search_confirm_doc_name=(TextView)currentView.findViewById(R.id.search_confirm_doc_name);
		return holder;
	}


	@Override
	protected void setDataWithHolder(FragmentExpertListViewHolder holder,
			int position, boolean pause) {
		// The list data is typed List<?>, so each element must be an Expert or this cast throws
		// ClassCastException.
		Expert data = (Expert)getListData().get(position);
		holder.search_confirm_doc_name.setText(data.getDoctor_name());
		// A new downloader is created on every bind, so the 50 by 50 size applies to each picture
		// shown.
		AbImageDownloader mAbImageDownloader  = new AbImageDownloader(getListView().getContext());
		mAbImageDownloader.setHeight(50);
		mAbImageDownloader.setWidth(50);
		mAbImageDownloader.display(holder.search_confirm_doc_img, data.getPic());
	}

	@Override
	protected void treatOnscrollStopEvent(
			FragmentExpertListViewHolder holder, int position) {
	}

	@Override
	protected void onScrollTopEvent() {

	}


	@Override
	protected void onScrollEndEvent() {
	}


}
