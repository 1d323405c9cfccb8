/*
 * Builds the More page list each time its view is created. It clears and refills an item list,
 * binds that list through an inline ArrayAdapter that inflates item_more rows, and routes taps.
 * Rows made by addItem carry an Intent, and tapping them starts that Activity. The feedback row
 * has none, and a null Intent sends the tap to FeedBackActivity.showFeedBack instead.
 */
package com.valmetec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.activity.AboutUsActivity;
import com.valmetec.activity.FeedBackActivity;
import com.valmetec.activity.HotLineActivity;
import com.valmetec.activity.SettingActivity;
import com.valmetec.model.MoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * “更多”页：设置、意见反馈、关于我们、客服热线，每行一个 MoreItem。
 */
public class MoreFragment extends Fragment {

	private List<MoreItem> items = new ArrayList<MoreItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		ListView listView = (ListView) view.findViewById(R.id.more_listview);
		// The list is a field that outlives the view, so without this clear, recreating the view
		// would append a second copy of every row.
		items.clear();
		addItem(getString(R.string.setting), "", SettingActivity.class);
		// 意见反馈由 FeedBackActivity.showFeedBack 打开，行内不带 Intent
		MoreItem feedback = new MoreItem();
		feedback.setLeftText(getString(R.string.feedback));
		items.add(feedback);
		addItem(getString(R.string.aboutus), "", AboutUsActivity.class);
		addItem("客服热线", getString(R.string.service_hotlineNum), HotLineActivity.class);
		// Layout id 0 is never used, because getView inflates item_more itself rather than calling
		// the superclass.
		listView.setAdapter(new ArrayAdapter<MoreItem>(getActivity(), 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_more, parent, false);
				}
				MoreItem item = getItem(position);
				((TextView) convertView.findViewById(R.id.more_item_text)).setText(item.getLeftText());
				((TextView) convertView.findViewById(R.id.more_item_right)).setText(item.getRightText());
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Any row with a null Intent is treated as the feedback row.
				MoreItem item = items.get(position);
				if (item.getIntent() == null) {
					FeedBackActivity.showFeedBack(getActivity());
				} else {
					startActivity(item.getIntent());
				}
			}
		});
		return view;
	}

	private void addItem(String text, String right, Class<?> cls) {
		// The click handler needs a non-null getIntent from every row built here; only the
		// feedback row may leave it null.
		MoreItem item = new MoreItem(0, text, right, 0);
		item.setToActivity(getActivity(), cls);
		items.add(item);
	}
}
