/*
 * Shows doctor entries with name, hospital and photo. Photos are loaded by Universal Image
 * Loader's shared ImageLoader instance, which must be initialised before the first row is bound.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valmetec.R;
import com.valmetec.model.DortorData;
import com.valmetec.util.ViewUtils;

import java.util.List;

public class NetworkConsultContentAdapter extends BaseAdapter{
	private Context mContext;
	private List<DortorData> mNetworkList;
	
	public NetworkConsultContentAdapter(Context mContext, List<DortorData> mNetworkList) {
		super();
		this.mContext = mContext;
		this.mNetworkList = mNetworkList;
	}

	@Override
	public int getCount() {
		// A null or empty list reports 0 rows.
		return mNetworkList!= null && !mNetworkList.isEmpty() ? mNetworkList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// For a null or empty list this returns a boxed Integer 0 rather than a DortorData.
		return mNetworkList!= null && !mNetworkList.isEmpty() ? mNetworkList.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused as-is when present, and its tag supplies the cached views.
		ViewHolder vh = null;
		View view = convertView;
		if (convertView == null) {
			vh = new ViewHolder();
			view = ViewUtils.inflaterView(mContext, null, R.layout.network_consult_information);
			vh.network_doctor_icon = (ImageView) view.findViewById(R.id.network_doctor_icon);
			vh.doctor_name = (TextView) view.findViewById(R.id.doctor_name);
			vh.doctor_hospital = (TextView) view.findViewById(R.id.doctor_hospital);
			vh.doctor_department = (TextView) view.findViewById(R.id.doctor_department);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// DortorData has no department, so that view keeps the layout's text.
		DortorData doctor = mNetworkList.get(position);
		vh.doctor_name.setText(doctor.getDoc_name());
		vh.doctor_hospital.setText(doctor.getHospital_name());
		// Starts loading the photo into the recycled ImageView. The shared ImageLoader handles the
		// request, so a bound row may show its image later than its text.
		ImageLoader.getInstance().displayImage(doctor.getDoc_pic(), vh.network_doctor_icon);
		return view;
	}
	
	/**
	 * Holds the row's views so each recycled row skips the lookups.
	 */
	class ViewHolder {
		ImageView network_doctor_icon;//医生头像
		TextView doctor_name;//医生姓名
		TextView doctor_hospital;
		TextView doctor_department;
	}

}
