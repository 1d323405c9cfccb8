/*
 * Feeds a list of Department entries into a pop-up list, showing each entry's title as a single
 * text row and reusing recycled rows through a ViewHolder kept in the view's tag.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.model.Department;
import com.valmetec.util.ViewUtils;

import java.util.List;

public class PopDepartLevelTwoAdapter extends BaseAdapter {

	class ViewHolder {
		private TextView departLevelTwoName;
	}
	
	private Context context;
	private List<Department> levelTwoList;
	
	/**
	 * The list is held as given, so getCount and getView see later changes to it once the adapter
	 * is notified.
	 */
	public PopDepartLevelTwoAdapter(Context context, List<Department> levelTwoList) {
		this.levelTwoList = levelTwoList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return levelTwoList.size();
	}

	@Override
	public Object getItem(int position) {
		return levelTwoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		if (null == convertView) {
			vh = new ViewHolder();
			convertView = ViewUtils.inflaterView(context, null, R.layout.pop_depart_level_two_item);
			vh.departLevelTwoName = (TextView) convertView.findViewById(R.id.depart_level_two_name);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		
		// Only the title is shown; getItemId returns the position, so ids follow the list order
		// rather than the department.
		vh.departLevelTwoName.setText(levelTwoList.get(position).getTitle());
		
		return convertView;
	}

}
