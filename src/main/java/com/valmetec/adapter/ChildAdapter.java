/*
 * Backs a list of hospitals or departments and shows each item's title in a single TextView of a
 * child row. The list is held by reference and can be replaced through either setter. getView
 * reuses rows through a ViewHolder stored as the row's tag, and it picks the title getter by the
 * item's runtime type.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.model.Department;
import com.valmetec.model.infodata.Hospital;

import java.util.List;

/**
 * @Description：显示医院或科室子项的适配器
 */
public class ChildAdapter<T> extends BaseAdapter {
	Context mContext;
	List<T> mChildArrs;

	public List<T> getmChildArrs() {
		return mChildArrs;
	}

	public void setmChildArrs(List<T> mChildArrs) {
		this.mChildArrs = mChildArrs;
	}

	public ChildAdapter(Context pContext, List<T> pChildArr) {
		mContext = pContext;
		mChildArrs = pChildArr;
	}

	/**
	 * Like setmChildArrs, this only swaps the reference. The list does not redraw until the caller
	 * invokes notifyDataSetChanged.
	 */
	public void setChildData(List<T> pChildArr) {
		this.mChildArrs = pChildArr;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be built before data arrives.
		return (null == mChildArrs ? 0 : mChildArrs.size());
	}

	@Override
	public Object getItem(int position) {
		return mChildArrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.child_item_layout, null);
			holder.childText = (TextView) convertView
					.findViewById(R.id.child_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any item that is not a Hospital is cast to Department, so the list must hold only those
		// two types or binding throws ClassCastException.
		T ob = mChildArrs.get(position);
		if (ob instanceof Hospital) {
			holder.childText.setText(((Hospital) ob).getTitle());
		} else {
			holder.childText.setText(((Department) ob).getTitle());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView childText;

	}

}
