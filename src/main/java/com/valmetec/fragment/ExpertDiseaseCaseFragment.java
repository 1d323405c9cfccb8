/*
 * Fragment listing an expert's related cases. onCreateView fills caseList, binds it through
 * ExpertCaseAdapter, then fixes the ListView's height to the value ViewUtils computes from its
 * rows. The adapter reads the title and date of each ExpertCase through a recycled ViewHolder.
 */
package com.valmetec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.base.BaseFragment;
import com.valmetec.model.ExpertCase;
import com.valmetec.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 名医主页-相关病例
 */

public class ExpertDiseaseCaseFragment extends BaseFragment {

	// 相关病例列表
	private ListView caseListView;

	private ExpertCaseAdapter caseAdapter;

	private List<ExpertCase> caseList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_expert_disease_case);
		findViewById(view);
		// caseList must exist before initData adds to it and before the adapter stores the same
		// list reference.
		caseList = new ArrayList<ExpertCase>();
		initData();
		caseAdapter = new ExpertCaseAdapter(getActivity(), caseList);
		caseListView.setAdapter(caseAdapter);
		caseAdapter.notifyDataSetChanged();
		// The height is computed only after the adapter is attached, because the computation is
		// based on the rows the adapter supplies.
		int height = ViewUtils.setListViewHeightBasedOnChildren1(caseListView);
		android.view.ViewGroup.LayoutParams layoutParams = caseListView
				.getLayoutParams();
		layoutParams.height = height;
		caseListView.setLayoutParams(layoutParams);
		return view;
	}
	
	private void initData(){
		// Adds ten cases whose titles end in the numbers 1 to 10 (i + 1), all with the same date
		// string.
		for(int i=0;i<10;i++){
			ExpertCase expertCase = new ExpertCase();
			expertCase.setCaseTitle("医生主页测试数据，医生病例数据"+(i+1));
			expertCase.setCaseDate("2015/01/31");
			caseList.add(expertCase);
		}
	}

	@Override
	protected void findViewById(View view) {
		caseListView = (ListView) view.findViewById(R.id.lv_expert_speciality);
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

	public class ExpertCaseAdapter extends BaseAdapter {
		private Context context;
		private List<ExpertCase> list;

		public ExpertCaseAdapter(Context context, List<ExpertCase> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A null convertView means a new row: inflate expert_case_item, resolve both text
			// views once and store the holder in the tag. A reused row reads the holder back from
			// the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ViewUtils.inflaterView(getActivity(), null,R.layout.expert_case_item);
				viewHolder.caseTille = (TextView) convertView
						.findViewById(R.id.tv_case_title);
				viewHolder.caseDate = (TextView) convertView
						.findViewById(R.id.tv_case_date);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.caseTille.setText(list.get(position).getCaseTitle());
			viewHolder.caseDate.setText(list.get(position).getCaseDate());
			return convertView;
		}

		class ViewHolder {
			private TextView caseTille;
			private TextView caseDate;
		}

	}

}
