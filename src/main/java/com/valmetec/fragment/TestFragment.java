/*
 * Shows the login layout when Constant.userInfo is null and the test layout otherwise, and binds
 * only the test layout's gender image. The choice is made once per view creation, so a later login
 * needs a new view.
 */
package com.valmetec.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valmetec.R;
import com.valmetec.base.BaseFragment;
import com.valmetec.data.Constant;
import com.valmetec.util.ViewUtils;

public class TestFragment extends BaseFragment {

	private ImageView genderImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// The logged-out branch does not call findViewById, so genderImage stays null for that
		// view.
		if (Constant.userInfo == null) {
			// 登录
			view = ViewUtils.inflaterView(getActivity(), null,
					R.layout.activity_login);
		} else {
			view = ViewUtils.inflaterView(getActivity(), null,
					R.layout.activity_test);
			findViewById(view);

		}
		return view;
	}

	@Override
	protected void findViewById(View view) {

		genderImage = (ImageView) view
				.findViewById(R.id.free_consult_details_gender);
	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void pergerss() {

	}
}
