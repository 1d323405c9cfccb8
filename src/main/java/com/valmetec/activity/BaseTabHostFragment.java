/*
 * Switches tab pages for a fragment through the hosting activity's fragment manager. Pages
 * registered with addTab are chosen by index in changeTab. The page shown before is removed, any
 * fragment in the personal content container is hidden, and the chosen page is added if needed and
 * then shown.
 */
package com.valmetec.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valmetec.R;

import java.util.ArrayList;

public class BaseTabHostFragment extends Fragment{
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	// current fragment
	private Fragment mCurrent;
	private ArrayList<FragmentParams> mFragmentsList = new ArrayList<BaseTabHostFragment.FragmentParams>();
	
	protected void addTab(int id, Fragment f, String tag) {
		FragmentParams fp = new FragmentParams();
		fp.f = f;
		fp.id = id;
		fp.tag = tag;
		mFragmentsList.add(fp);
	}
	
	protected void changeTab(int index) {
		// Without an attached activity there is no fragment manager, so the switch is skipped
		// without any effect.
		if (getActivity() == null) {
			return;
		}

		if (mFragmentManager == null) {
			mFragmentManager = getActivity().getSupportFragmentManager();
		}
		// begin transaction
		mFragmentTransaction = mFragmentManager.beginTransaction();

		// remove current if any
		if (mCurrent != null && mCurrent != mFragmentsList.get(index).f) {
			mFragmentTransaction.remove(mCurrent);
		}
		// Find inital fragment by id in activity layout
		Fragment frag = mFragmentManager.findFragmentById(R.id.personal_content);
		if (frag != null) {
			mFragmentTransaction.hide(frag);
		}
		FragmentParams fp = mFragmentsList.get(index);
		Fragment show = fp.f;
		// if not add, we'll create/add it
		if (!show.isAdded()) {
			mFragmentTransaction.add(fp.id, show, fp.tag);
		}
		mCurrent = show;
		mFragmentTransaction.show(mCurrent);
		// commit transaction
		mFragmentTransaction.commitAllowingStateLoss();
	}
	
	class FragmentParams {
		Fragment f;
		int id;
		String tag;
	}
}
