/*
 * Base list adapter that holds the data list and an inflater, with the count, items and ids taken
 * from that list.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类：保存数据和LayoutInflater，子类只需实现getView
 */
public abstract class MyListViewBaseAdapter<T> extends BaseAdapter {
	protected List<T> mList;
	protected LayoutInflater mInflater;

	public MyListViewBaseAdapter(Context context, List<T> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; ids are simply positions.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
