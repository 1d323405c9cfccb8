/*
 * Shows consultation records as selectable rows, each with a disease title, hospital, department,
 * visit date and three horizontal strips of images. getView fills the text fields, then builds
 * three ImageShowAdapter instances for each row, fed from comma-separated paths in the record's
 * c4, c5 and c7 fields. Changing a row's checkbox calls sendData, which hands that record's
 * identifying fields back to the calling activity as its result and closes it. For that reason the
 * context given must be an Activity.
 */
package com.valmetec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.activity.PhoneChoiceRecordActivity;
import com.valmetec.listsuite.HorizontalListView;
import com.valmetec.model.ConsultRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordContentAdapter extends BaseAdapter {
	private Context mContext;
	private List<ConsultRecord> mRecordList;
	private ArrayList<String> mImagePathList1, mImagePathList2, mImagePathList3;
	private ImageShowAdapter mImagePathAdapter1, mImagePathAdapter2, mImagePathAdapter3;

	/**
	 * Leaves the context and the list null; getCount then reports 0, so the list draws no rows and
	 * getView is not reached.
	 */
	public RecordContentAdapter() {
	}

	public RecordContentAdapter(Context context, List<ConsultRecord> recordList) {
		this.mContext = context;
		this.mRecordList = recordList;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		if (mRecordList != null && !mRecordList.isEmpty()) {
			return mRecordList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mRecordList != null && !mRecordList.isEmpty()) {
			return mRecordList.get(position);
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choice_record_content, null);
			vh.choice_dis_name = (TextView) convertView.findViewById(R.id.choice_disease_name);
			vh.choice_hospital_name = (TextView) convertView.findViewById(R.id.choice_hospital_name);
			vh.choice_dept_name = (TextView) convertView.findViewById(R.id.choice_dept_name);
			vh.choice_date = (TextView) convertView.findViewById(R.id.choice_date);
			vh.choice_btn_img = (ImageView) convertView.findViewById(R.id.choice_btn_img);
			vh.data_img_hor_listview1 = (HorizontalListView) convertView.findViewById(R.id.data_img_hor_listview1);
			vh.data_img_hor_listview2 = (HorizontalListView) convertView.findViewById(R.id.data_img_hor_listview2);
			vh.data_img_hor_listview3 = (HorizontalListView) convertView.findViewById(R.id.data_img_hor_listview3);
			vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.choice_dis_name.setText(mRecordList.get(position).getPmid_title());
		vh.choice_hospital_name.setText(mRecordList.get(position).getC2());
		vh.choice_dept_name.setText(mRecordList.get(position).getC3());
		vh.choice_date.setText(mRecordList.get(position).getVisiting_time());

		// Fresh lists and adapters are built on each bind, so a reused row never shows images from
		// the record it held before; the fields only keep the last bound row's objects.
		mImagePathList1 = new ArrayList<String>();
		mImagePathList2 = new ArrayList<String>();
		mImagePathList3 = new ArrayList<String>();

		// Each image cell is requested at 150 by 150.
		mImagePathAdapter1 = new ImageShowAdapter(mContext, mImagePathList1, 150, 150);
		mImagePathAdapter2 = new ImageShowAdapter(mContext, mImagePathList2, 150, 150);
		mImagePathAdapter3 = new ImageShowAdapter(mContext, mImagePathList3, 150, 150);
		vh.data_img_hor_listview1.setAdapter(mImagePathAdapter1);
		vh.data_img_hor_listview2.setAdapter(mImagePathAdapter2);
		vh.data_img_hor_listview3.setAdapter(mImagePathAdapter3);
		String[] c4data;
		String c4 = mRecordList.get(position).getC4();
		String c5 = mRecordList.get(position).getC5();
		String c7 = mRecordList.get(position).getC7();
		// A null or blank field leaves its strip empty; a value such as "a.jpg,b.jpg" splits into
		// two paths and gives two cells.
		if (c4 != null && c4.trim().length() > 0) {
			c4data = c4.split(",");
			mImagePathAdapter1.addItems(c4data);
		}
		if (c5 != null && c5.trim().length() > 0) {
			String[] c5data = c5.split(",");
			mImagePathAdapter2.addItems(c5data);
		}
		if (c7 != null && c7.trim().length() > 0) {
			String[] c7data = c7.split(",");
			mImagePathAdapter3.addItems(c7data);
		}

		// The listener is replaced on every bind so that it captures this position; any change,
		// checking or unchecking, sends this record.
		vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sendData(mRecordList.get(position));

			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView choice_dis_name;
		private TextView choice_hospital_name;
		private TextView choice_dept_name;
		private TextView choice_date;
		private ImageView choice_btn_img;
		private HorizontalListView data_img_hor_listview1;
		private HorizontalListView data_img_hor_listview2;
		private HorizontalListView data_img_hor_listview3;
		private CheckBox checkBox;
	}
	
	/**
	 * Packs the chosen record into a result Intent and finishes the activity; mContext must be an
	 * Activity, or the casts throw ClassCastException.
	 */
	public void sendData(ConsultRecord consultRecord){
		Intent intent = new Intent();
		// The id comes from the static mId on PhoneChoiceRecordActivity, read at the moment of
		// sending rather than taken from the record.
		intent.putExtra("id", PhoneChoiceRecordActivity.mId);
		intent.putExtra("pmid", consultRecord.getPmid());
		intent.putExtra("pmid_title",consultRecord.getPmid_title());
		// The visit time is sent under the key "add_date".
		intent.putExtra("add_date", consultRecord.getVisiting_time());
		((Activity) mContext).setResult(Activity.RESULT_OK, intent);
		((Activity) mContext).finish();
	}
	
	
}
