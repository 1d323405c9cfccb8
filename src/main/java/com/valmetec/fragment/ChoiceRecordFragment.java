/*
 * Fragment whose choice button toggles a sort panel. onClick plays a 500 ms margin animation on
 * the view switcher and flips openState between the sort-open and closed values. The layout is
 * inflated in onCreateView, and the remaining lifecycle hooks do nothing.
 */
package com.valmetec.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.valmetec.R;
import com.valmetec.anim.ChangeMarginAnimation;
import com.valmetec.base.BaseFragment;
import com.valmetec.util.ViewUtils;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;
import com.tjerkw.slideexpandable.library.ExpandCollapseAnimation;

public class ChoiceRecordFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Values tracked in openState, which starts at OPEN_STATE_NONE (1).
	 */
	private final static int OPEN_STATE_NONE = 1;
	private final static int OPEN_STATE_SORT = 2;
	private final static int OPEN_STATE_CATEGORY = 3;
	private final static int DATA_LOAD_ING = 1;
	private final static int DATA_LOAD_FAIL = 2;
	private final static int DATA_LOAD_SUCCESS = 3;

	private ViewSwitcher vs_box;
	private ImageView phone_choice_btn_img;
	private int openState = 1;

	private ActionSlideExpandableListView aselv;

	private ListView mListView;

	private ExpandCollapseAnimation expandCollapseAnimation;

	@Override
	protected void findViewById(View view) {
		phone_choice_btn_img = (ImageView) view
				.findViewById(R.id.choice_btn_img);

	}

	@Override
	protected void loadViewLayout() {

		ViewUtils.inflaterView(getActivity(), null, R.layout.choice_record_content);

	}

	@Override
	protected void setListener() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choice_record_content, null);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.choice_btn_img:

			// Any state other than sort opens the list, including the initial none state, so each
			// tap toggles between sort and none.
			switch (openState) {
			case OPEN_STATE_SORT:
				closeSortList();
				break;

			default:
				openSortList();
				break;

			}
			break;

		}

	}

	private void closeSortList() {
		Animation anim_close_sort = new ChangeMarginAnimation(vs_box, 0);
		anim_close_sort.setDuration(500);
		// setFillAfter keeps the view at the animation's end margin once it finishes, instead of
		// snapping back.
		anim_close_sort.setFillAfter(true);
		vs_box.startAnimation(anim_close_sort);
		openState = OPEN_STATE_NONE;
		// mListView can be null here, so its focus is cleared only when it has been set.
		if (mListView != null) {
			mListView.setFocusable(false);
		}
	}

	private void openSortList() {
		Animation anim_show_sort = new ChangeMarginAnimation(vs_box, 0);
		anim_show_sort.setDuration(500);
		anim_show_sort.setFillAfter(true);
		vs_box.startAnimation(anim_show_sort);
		openState = OPEN_STATE_SORT;
	}
	
	@Override
	protected void pergerss() {
		
	}

}
