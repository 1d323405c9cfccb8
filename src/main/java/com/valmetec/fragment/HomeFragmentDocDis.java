/*
 * Home section with a search field and two entry groups. The search field opens SearchActivity. A
 * single shared click listener, dispatching on view id, opens the famous circle screen or the
 * disease list.
 */
package com.valmetec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valmetec.R;
import com.valmetec.activity.FamousCircleActivity;
import com.valmetec.activity.PhysicanGroupActivity;
import com.valmetec.activity.SearchActivity;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.ClearEditText;

public class HomeFragmentDocDis extends Fragment {

	private RelativeLayout mRelativ_famous_circle;
	private RelativeLayout mRelativ_diseases;
	private ClearEditText mEditSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View MainView = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_home_doctor_disea);
		// Must run before the listeners below are attached, since it assigns the three views they
		// use.
		findViewById(MainView);
		
		// The search field only opens the search screen, no keyboard input
		mEditSearch.setInputType(InputType.TYPE_NULL);
		mEditSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent searchIntent =new Intent(getActivity(), SearchActivity.class);
				startActivity(searchIntent);
			}
		});
		
		mRelativ_famous_circle.setOnClickListener(listener);
		mRelativ_diseases.setOnClickListener(listener);
		return MainView;
	}

	/**
	 * Shared by both groups; it dispatches on the clicked view's id, and any other id does
	 * nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.famous_circle_group:
				FamousCircleActivity.showFamousCircleActivity(getActivity());
				break;
			case R.id.diseases_group:
				PhysicanGroupActivity.showDiseaseListActivity(getActivity());
				break;
			default:
				break;
			}
		}
	};

	protected void findViewById(View v) {
		mRelativ_famous_circle = (RelativeLayout) v
				.findViewById(R.id.famous_circle_group);
		mRelativ_diseases = (RelativeLayout) v.findViewById(R.id.diseases_group);
		mEditSearch = (ClearEditText) v.findViewById(R.id.fragment_home_edit_search);
	}
}
