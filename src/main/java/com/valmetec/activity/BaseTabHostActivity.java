/*
 * Keeps an ordered list of tab pages, each a fragment with its container id and tag, and switches
 * between them by hiding pages and showing one in a single transaction. Subclasses call addTab for
 * each page first, then changeTab with a list index. The page last shown is remembered so the next
 * switch can hide it.
 */
package com.valmetec.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ab.activity.AbActivity;
import com.valmetec.R;

import java.util.ArrayList;

/**
 * Activity基类
 */
public class BaseTabHostActivity extends AbActivity {
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private Fragment mCurrent;
	/**
	 * Tab order is add order, and changeTab indexes into this list, so an index outside 0 to
	 * size-1 throws.
	 */
	private ArrayList<FragmentParams> mFragmentsList = new ArrayList<BaseTabHostActivity.FragmentParams>();
	
	protected void addTab(int id, Fragment f, String tag) {
		FragmentParams fp = new FragmentParams();
		fp.f = f;
		fp.id = id;
		fp.tag = tag;
		mFragmentsList.add(fp);
	}
	
	protected void changeTab(int index) {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		// begin transaction
		mFragmentTransaction = mFragmentManager.beginTransaction();

		// hide current if any
		if (mCurrent != null) {
			mFragmentTransaction.hide(mCurrent);
		}
		// find inital fragment by id in activity layout
		Fragment frag = mFragmentManager.findFragmentById(R.id.content);
		// Also hides whatever fragment sits in the content container, such as one placed from the
		// layout, so it does not stay visible under the chosen tab.
		if (frag != null) {
			mFragmentTransaction.hide(frag);
		}
		FragmentParams fp = mFragmentsList.get(index);
		Fragment show = fp.f;
		// if not add, we'll create/add it
		if (!show.isAdded()) {
			// Each page is added only once; later switches only hide and show it, so a page keeps
			// its views and state between switches.
			mFragmentTransaction.add(fp.id, show, fp.tag);
		}
		mCurrent = show;
		mFragmentTransaction.show(mCurrent);
		// commit transaction
		mFragmentTransaction.commitNow();
	}
	
	class FragmentParams {
		Fragment f;
		int id;
		String tag;
	}
}
