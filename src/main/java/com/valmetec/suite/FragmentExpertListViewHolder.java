/*
 * Holder for one doctor row in the search results, with public fields for the avatar, name,
 * department and hospital views. The fields start null and are filled by whatever code creates the
 * holder.
 */
package com.valmetec.suite;

import android.widget.TextView;

import com.valmetec.view.Holder;
import com.valmetec.view.RoundImageView;

public class FragmentExpertListViewHolder extends Holder{
	/**
	 * 搜索医生头像
	 */
	public RoundImageView search_confirm_doc_img;
	
	/**
	 * 搜索医生姓名
	 */
	public TextView search_confirm_doc_name;
	
	/**
	 * 搜索要预约的医生 
	 */
	public TextView search_confirm_department;
	
	/**
	 * 医生所在医院
	 */
	public TextView search_confirm_doc_hospital;
}
