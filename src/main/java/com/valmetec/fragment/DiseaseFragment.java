/*
 * Fragment that inflates the disease search layout through ViewUtils, keeps the root in view and
 * returns it; it has no other behaviour.
 */
package com.valmetec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.util.ViewUtils;

public class DiseaseFragment extends Fragment {
	private View view;
	private TextView diseaseTextView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_search_disease);
		return view;
	}
}
