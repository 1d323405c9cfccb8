/*
 * Turns a list of FreeConsultItem entries into rows for a consultation detail list. The entry at
 * position 0 is drawn as a header with age and gender, and every later entry is drawn as an
 * indented reply without them. getView reuses recycled rows through a ViewHolder stored as the
 * view's tag, then fills the name, time, content and avatar from the item at that position. The
 * name text takes one of two colours chosen by isDoctor. Avatars are fetched through
 * AbImageDownloader at 50 by 50, or fall back to the app icon.
 */
package com.valmetec.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.valmetec.R;
import com.valmetec.activity.FreeConsultDetailsActivity;
import com.valmetec.model.FreeConsultItem;
import com.valmetec.view.RoundImageView;

import java.util.ArrayList;

public class FreeConsultDetailsListAdapter extends BaseAdapter {

	/**
	 * Caches the six child views of one inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		private RoundImageView patient_pic;												//头像	
		private TextView patient_name;													//患者姓名
		private TextView patient_age;													//患者年龄
		private ImageView patient_gender;												//性别	 
		private TextView patient_time;													//咨询时间
		private TextView patient_content;												//咨询内容	
	}
	
	private LayoutInflater inflater;
	/**
	 * Held as the caller's own list, not a copy; getCount and getView read it live, so outside
	 * changes to it should be followed by notifyDataSetChanged.
	 */
	private ArrayList<FreeConsultItem> consults;
	/**
	 * Kept only as the context handed to each AbImageDownloader built in getView.
	 */
	private FreeConsultDetailsActivity content;	
	
	public FreeConsultDetailsListAdapter(ArrayList<FreeConsultItem> consults ,FreeConsultDetailsActivity freeConsultDetailsActivity) {
		this.consults = consults;
		this.content = freeConsultDetailsActivity;
		this.inflater = LayoutInflater.from(freeConsultDetailsActivity);		
	}
	
	@Override
	public int getCount() {
		return consults.size();	
	}

	@Override
	public Object getItem(int position) {
		return consults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids do not stay with an item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			// Inflated with a null parent, so the root layout params from the XML are not applied
			// against the list.
			convertView = inflater.inflate(R.layout.activity_free_consult_details_list_item, null);
			viewHolder.patient_pic = (RoundImageView) convertView.findViewById(R.id.free_consult_details_ic);
			viewHolder.patient_name = (TextView) convertView.findViewById(R.id.free_consult_details_name);
			viewHolder.patient_age = (TextView) convertView.findViewById(R.id.free_consult_details_age);
			viewHolder.patient_gender = (ImageView) convertView.findViewById(R.id.free_consult_details_gender);
			viewHolder.patient_time = (TextView) convertView.findViewById(R.id.free_consult_details_time);
			viewHolder.patient_content = (TextView) convertView.findViewById(R.id.free_consult_details_textview);
						
			// The holder travels with the view, and the else branch reads it back when the list
			// hands this view in again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Position 0 is the header entry; a recycled view may have been either kind, so each
		// branch sets the visibility of age and gender itself.
		if (position == 0) {
		
			if (consults.get(position).getAge() != null ) {
				viewHolder.patient_age.setVisibility(View.VISIBLE);
				// An age of 30 shows as "30岁"; a null age hides the field with INVISIBLE rather
				// than GONE, so its space stays in the layout.
				viewHolder.patient_age.setText(consults.get(position).getAge() + "岁");								
			} else {
				viewHolder.patient_age.setVisibility(View.INVISIBLE);
			}
			
			if (consults.get(position).getName() != null ) {	
				if (consults.get(position).isDoctor()) {
					// The colour is set on every bind along with the text, because a reused row
					// keeps whatever colour it was last given.
					viewHolder.patient_name.setTextColor(Color.parseColor("#00907f"));
				} else {
					viewHolder.patient_name.setTextColor(Color.parseColor("#747474"));
				}					
				viewHolder.patient_name.setText(consults.get(position).getName());
			} else {
				viewHolder.patient_name.setText("");
			}
			if (consults.get(position).getTime() != null ) {					
				viewHolder.patient_time.setText(consults.get(position).getTime());
			} else {
				viewHolder.patient_time.setText("");
			}				
			if (consults.get(position).getContent() != null ) {					
				// The cast requires the content view to sit in a RelativeLayout; leftMargin is in
				// pixels, 10 here against 100 for later rows, which indents replies relative to
				// the header.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.patient_content.getLayoutParams();
				params.leftMargin = 10;
				viewHolder.patient_content.setLayoutParams(params);
				viewHolder.patient_content.setText(consults.get(position).getContent());
			} else {
				viewHolder.patient_content.setText("");
			}		
			viewHolder.patient_gender.setVisibility(View.VISIBLE);
			// getSexImageUrl supplies a drawable resource id rather than a URL, since
			// setImageResource takes one.
			viewHolder.patient_gender.setImageResource(consults.get(position).getSexImageUrl());
			if (consults.get(position).getImage_url() != null) {
				// A new downloader is created on each bind and asks for a 50 by 50 image.
				AbImageDownloader mAbImageDownloader = new AbImageDownloader(content);
				mAbImageDownloader.setWidth(50);
				mAbImageDownloader.setHeight(50);
				viewHolder.patient_pic.setImageUrl(consults.get(position).getImage_url(), mAbImageDownloader);
			} else {
				// Without an image URL the launcher icon is set, which also replaces any avatar
				// left on a reused row.
				viewHolder.patient_pic.setImageResource(R.drawable.ic_launcher);
			}				
		} else {
			// Later rows hide age and gender while keeping their space, then repeat the header's
			// filling with a wider content margin.
			viewHolder.patient_age.setVisibility(View.INVISIBLE);
			viewHolder.patient_gender.setVisibility(View.INVISIBLE);

			if (consults.get(position).getName() != null ) {	
				if (consults.get(position).isDoctor()) {
					viewHolder.patient_name.setTextColor(Color.parseColor("#00907f"));
				} else {
					viewHolder.patient_name.setTextColor(Color.parseColor("#747474"));
				}					
				viewHolder.patient_name.setText(consults.get(position).getName());
			} else {
				viewHolder.patient_name.setText("");
			}
			if (consults.get(position).getTime() != null ) {					
				viewHolder.patient_time.setText(consults.get(position).getTime());
			} else {
				viewHolder.patient_time.setText("");
			}					
			if (consults.get(position).getContent() != null ) {					
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.patient_content.getLayoutParams();
				params.leftMargin = 100;
				viewHolder.patient_content.setLayoutParams(params);
				viewHolder.patient_content.setText(consults.get(position).getContent());
			} else {
				viewHolder.patient_content.setText("");
			}				
			if (consults.get(position).getImage_url() != null) {
				AbImageDownloader mAbImageDownloader = new AbImageDownloader(content);
				mAbImageDownloader.setWidth(50);
				mAbImageDownloader.setHeight(50);
				viewHolder.patient_pic.setImageUrl(consults.get(position).getImage_url(), mAbImageDownloader);
			} else {
				viewHolder.patient_pic.setImageResource(R.drawable.ic_launcher);
			}	
		}		
		return convertView;
	}

}
