/*
 * Supplies a list of fragments to a ViewPager, one page per fragment in list order. A null or
 * empty list means no pages, and the given FragmentManager is passed on to FragmentPagerAdapter.
 */
package com.valmetec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ExpertSearchAdapter extends FragmentPagerAdapter {
    private List<Fragment> mExpertSearchFramentList;

    public ExpertSearchAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        mExpertSearchFramentList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mExpertSearchFramentList.get(position);
    }

    @Override
    public int getCount() {
        return mExpertSearchFramentList != null && !mExpertSearchFramentList.isEmpty() ? mExpertSearchFramentList.size() : 0;
    }

}
