/*
 * Shows a caller-supplied list of Bill records as surgery appointment rows. Each row has the
 * doctor's picture, the order number, a status label mapped from a numeric code, the contact time,
 * the doctor, the hospital and the department. The adapter keeps the caller's list object rather
 * than a copy. getView reuses rows through a ViewHolder stored in the row tag.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.valmetec.R;
import com.valmetec.model.Bill;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MyOperationAdapter extends BaseAdapter{
	private Context mContext;

	/**
	 * The constructor replaces this empty list with the caller's list. A null argument makes
	 * getCount report 0.
	 */
	private List<Bill> billdata=new ArrayList<Bill>();
	public MyOperationAdapter(){
		
	}
	public MyOperationAdapter(Context _context,List<Bill> data){
		mContext=_context;
		// Keeps a reference, not a copy, so changes the caller makes to this list are what later
		// getView calls read.
		billdata=data;
	}
	public int getCount() {
		return billdata==null?0:billdata.size();
	}

	public Object getItem(int position) {
		return billdata.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds the record at position into a new or recycled row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			
			convertView=ViewUtils.inflaterView(mContext, null, R.layout.yuyue_item);
			holder.doctorIcon=(RoundImageView) convertView.findViewById(R.id.shenqing_doctor_icon);
			holder.shenqing_state= (TextView) convertView.findViewById(R.id.shenqing_state);
			holder.shenqing_doctor_name=(TextView) convertView.findViewById(R.id.shenqing_doctor_name);
			holder.shenqing_date_content=(TextView) convertView.findViewById(R.id.shenqing_date_content);
			holder.shenqing_order_number=(TextView) convertView.findViewById(R.id.shenqing_order_number);
			holder.shenqing_content_consult=(TextView) convertView.findViewById(R.id.shenqing_content_consult);
			holder.shenqing_content_keshi=(TextView) convertView.findViewById(R.id.shenqing_content_administrative);
			holder.shenqing_content_yiyuan=(TextView) convertView.findViewById(R.id.shenqing_content_profession);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		//获取处理后的图片
		AbImageDownloader mAbImageDownloader = new AbImageDownloader(mContext);;  
				// Images load at 50x50, with the launcher icon for the no-image, error and loading
				// cases. The row icon uses the Bill's picture URL.
				mAbImageDownloader.setHeight(50);
				mAbImageDownloader.setWidth(50);
				mAbImageDownloader.setNoImage(R.drawable.ic_launcher);
				mAbImageDownloader.setErrorImage(R.drawable.ic_launcher);
				mAbImageDownloader.setLoadingImage(R.drawable.ic_launcher);
				
				// With an empty list the method returns null instead of a row.
				if(billdata.size()<1){
					convertView=null;
			    }else{
			    	// Every text field is rewritten on each bind, so a recycled row shows no
			    	// leftover text from its previous record.
			    	holder.doctorIcon.setImageUrl(billdata.get(position).getPic(),mAbImageDownloader);
			    	holder.shenqing_order_number.setText(billdata.get(position).getOrder());
			    	String state = billdata.get(position).getStatus();
			    	// A non-empty status must be an integer, or Integer.valueOf throws. Null,
			    	// empty, or values other than 0–2 leave the state text empty.
			    	holder.shenqing_state.setText("");
			    	if(state != null&&!"".equals(state))
			    	switch(Integer.valueOf(state)){
			    	case 0:
			    		holder.shenqing_state.setText("未处理");
			    		break;
			    	case 1:
			    		holder.shenqing_state.setText("取消预约");
			    		break;
			    	case 2:
			    		holder.shenqing_state.setText("已完成");
			    		break;
			    	}
			    	holder.shenqing_date_content.setText(billdata.get(position).getUser_tel_time());
			    	holder.shenqing_doctor_name.setText(billdata.get(position).getDoctor_name());
			    	holder.shenqing_content_yiyuan.setText(billdata.get(position).getHtitle());
			    	holder.shenqing_content_keshi.setText(billdata.get(position).getKeshi());
			    	// Every row carries the same consultation label, "手术预约".
			    	holder.shenqing_content_consult.setText("手术预约");
			}
				
		return convertView;
	}
	
	
	
	/**
	 * Cached in the row tag so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
        private RoundImageView doctorIcon;  
        private TextView shenqing_doctor_name;
        private TextView shenqing_state;
        private TextView shenqing_order_number;
        private TextView shenqing_date_content;
        private TextView shenqing_content_yiyuan;
        private TextView shenqing_content_keshi;
        private TextView shenqing_content_consult;
    }
}
