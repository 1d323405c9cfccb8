/*
 * Binds expert doctors to the famous_expert_not_follow_item row layout: portrait, name, bracketed
 * department and title, hospital, specialty, reservation count and a hospital-type badge. getView
 * copies one Expert's fields into instance fields, then writes them into views cached in a
 * ViewHolder on the row's tag. Those fields are overwritten on every bind, so they reflect only
 * the most recently bound row.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.valmetec.R;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import java.io.Serializable;
import java.util.List;

public class FragmentDocExpertAdapter extends BaseAdapter {

    private Context context;

    private List<Expert> mExpertList;
    private String itemImageUrl;
    private String itemName;
    private String itemPosition;
    private String itemDepatName;
    private String itemHosptName;
    private String uid;
    private String territory;
    private String reservationNumber;
    private String hospitalType;


    /**
     * Leaves the context and the list null, so getCount reports zero rows.
     */
    public FragmentDocExpertAdapter() {
        super();
    }

    /**
     * The cast to List<Expert> is unchecked and not verified at runtime. A list holding other
     * types fails only when getView reads an item as an Expert, with ClassCastException.
     */
    public FragmentDocExpertAdapter(Context context, List<?> expertList) {
        super();
        this.context = context;
        this.mExpertList = (List<Expert>) expertList;
    }

    @Override
    public int getCount() {
        return mExpertList != null && !mExpertList.isEmpty() ? mExpertList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed Integer 0 rather than an Expert when the list is null or empty.
        return mExpertList != null && !mExpertList.isEmpty() ? (Serializable) mExpertList.get(position) : 0;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder holder = null;
        if(convertView == null){
            // The views are looked up only for a newly inflated row; a recycled row brings its
            // holder back through getTag.
            holder = new ViewHolder();
            //获取初始化的Item布局中的控件。
            convertView = ViewUtils.inflaterView(context, null, R.layout.famous_expert_not_follow_item);
            holder.doctorIcon = (RoundImageView) convertView.findViewById(R.id.doctor_icon);
            holder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
            holder.doctorDepartmentName = (TextView) convertView.findViewById(R.id.doctor_department);
            holder.doctorHospitalName = (TextView) convertView.findViewById(R.id.doctor_hospital);
            holder.reservationNumber = (TextView) convertView.findViewById(R.id.reservation_number);
            holder.doctorGood = (TextView) convertView.findViewById(R.id.doctor_good);
            holder.hospitalType = (TextView) convertView.findViewById(R.id.hospital_type);

            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The downloader is built on each bind, so its size settings apply only to this row's
        // portrait.
        AbImageDownloader mAbImageDownloader = new AbImageDownloader(context);
        mAbImageDownloader.setHeight(50);
        mAbImageDownloader.setWidth(50);

        itemImageUrl = mExpertList.get(position).getPic();
        itemName = mExpertList.get(position).getDoctor_name();
        itemPosition = mExpertList.get(position).getClinical_title();
        // Department comes from getDepartment_title here, whereas DoctorAdatper reads getKeshi.
        itemDepatName = mExpertList.get(position).getDepartment_title();
        itemHosptName = mExpertList.get(position).getHospital_title();
        territory = mExpertList.get(position).getTerritory();
        reservationNumber = mExpertList.get(position).getReserve_count();
        hospitalType = mExpertList.get(position).getHospital_type();

        // The URL goes into the icon's tag, and the app icon is shown first so a recycled row
        // drops the previous portrait before the new one is requested.
        holder.doctorIcon.setTag(itemImageUrl);
        //初始化显示图像
        holder.doctorIcon.setImageResource(R.drawable.ic_launcher);
        if(holder.doctorIcon.getTag()!=null && holder.doctorIcon.getTag().equals(itemImageUrl)){

            holder.doctorIcon.setImageUrl(itemImageUrl, mAbImageDownloader);

        }
        holder.doctorName.setText(itemName);


        holder.doctorDepartmentName.setText("["+itemDepatName+"-"+itemPosition+"]");
        holder.doctorHospitalName.setText(itemHosptName);
        holder.doctorGood.setText(territory);

        // A department of "Surgery" with a title of "Professor" gives "[Surgery-Professor]"; a
        // null or empty department gives just "[Professor]".
        if (itemDepatName == null || "".equals(itemDepatName)){
            holder.doctorDepartmentName.setText("[" + itemPosition + "]");
        }else {
            holder.doctorDepartmentName.setText("[" + itemDepatName + "-" + itemPosition + "]");
        }

        // The reservation count is shown as the string the Expert returns, without formatting.
        holder.reservationNumber.setText(reservationNumber);

        // The badge text and background are shown for a non-empty hospital type and cleared otherwise.
        if (hospitalType != null && !"".equals(hospitalType)){
            holder.hospitalType.setText(hospitalType);
            holder.hospitalType.setBackgroundResource(R.drawable.icon_three);
        } else {
            // Clearing both the text and the background matters because a recycled row would
            // otherwise keep the badge of the row it last showed.
            holder.hospitalType.setText("");
            holder.hospitalType.setBackgroundResource(0);
        }

        if (itemPosition != null)
            if ("".equals(itemPosition)){

            }
        return convertView;
    }

    /**
     * Caches the row's views so that findViewById runs once per inflated row.
     */
    class ViewHolder{
        private  RoundImageView doctorIcon;
        private  TextView doctorName;
        private  TextView doctorDepartmentName;
        private  TextView doctorHospitalName;
        private  ImageButton attention;
        private TextView reservationNumber;
        private TextView doctorGood;

        private TextView hospitalType;

    }
}
