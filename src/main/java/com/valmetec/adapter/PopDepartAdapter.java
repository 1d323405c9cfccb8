/*
 * Lists department names as text rows in the department popup, one row per string.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.util.ViewUtils;

import java.util.List;

/**
 * 科室弹窗中按名称列出的一级科室
 */
public class PopDepartAdapter extends BaseAdapter {

	private Context context;
	private List<String> departList;

	public PopDepartAdapter(Context context, List<String> departList) {
		this.context = context;
		this.departList = departList;
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so getItem and getView are never asked for a position.
		return departList == null ? 0 : departList.size();
	}

	@Override
	public Object getItem(int position) {
		return departList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused; the name is set on every call, so a recycled row
		// never shows its old text.
		if (convertView == null) {
			convertView = ViewUtils.inflaterView(context, null, R.layout.pop_depart_level_two_item);
		}
		((TextView) convertView.findViewById(R.id.depart_level_two_name))
				.setText(departList.get(position));
		return convertView;
	}
}
