/*
 * Draws each item of the left filter column as one text row and highlights the selected position.
 * The items come from the list held by ChildAdapter. A Diqu shows its region name, while
 * DepartmentParent and Department items show their titles.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.model.Department;
import com.valmetec.model.DepartmentParent;
import com.valmetec.model.infodata.Diqu;

import java.util.List;

/**
 * @Description：筛选弹窗左列（地区或一级科室）的适配器，选中的一项以白色背景显示
 */
public class GroupAdapter<T> extends ChildAdapter<T> {
	/**
	 * Starts at 0, so the first row is highlighted until another position is set.
	 */
	private int selectedPosition = 0;

	public GroupAdapter(Context pContext, List<T> pGroupArr) {
		super(pContext, pGroupArr);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * 只记下选中项，调用者需调用notifyDataSetChanged刷新
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_area, null);
			holder.childText = (TextView) convertView
					.findViewById(R.id.item_area_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any item that is neither a Diqu nor a DepartmentParent is cast to Department, so other
		// types fail with ClassCastException.
		T ob = mChildArrs.get(position);
		if (ob instanceof Diqu) {
			holder.childText.setText(((Diqu) ob).getRegion_name());
		} else if (ob instanceof DepartmentParent) {
			holder.childText.setText(((DepartmentParent) ob).getTitle());
		} else {
			holder.childText.setText(((Department) ob).getTitle());
		}
		// Both branches set a background, so a recycled row does not keep an old highlight.
		if (position == selectedPosition) {
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundResource(R.color.area_background);
		}
		return convertView;
	}

}
