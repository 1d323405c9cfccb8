/*
 * Binds a list of expert doctors to rows showing portrait, name, department with clinical title,
 * hospital, reservation count, specialty and an optional hospital-type badge. getView copies one
 * Expert's fields into instance fields, then writes them into the views held by a ViewHolder
 * stored on the row's tag. Those instance fields are scratch space overwritten on every bind, so
 * their values describe only the last row bound.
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

import java.util.ArrayList;

public class DoctorAdatper extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference. getCount and getItem treat null as empty, but getView reads it directly.
     */
    private ArrayList<Expert> docList;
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
     * Leaves the context and the list null, so the adapter reports zero rows.
     */
    public DoctorAdatper() {

    }

    public DoctorAdatper(Context mContext, ArrayList<Expert> docLists) {
        super();
        this.mContext = mContext;
        this.docList = docLists;
    }

    @Override
    public int getCount() {

        return docList == null ? 0 : docList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list itself is null; an out-of-range position still throws
        // from get.
        return docList == null ? null : docList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            //获取初始化的Item布局中的控件。
            convertView = ViewUtils.inflaterView(mContext, null,
                    R.layout.famous_expert_not_follow_item);
            holder.doctorIcon = (RoundImageView) convertView.findViewById(R.id.doctor_icon);
            holder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
            holder.doctorDepartmentName = (TextView) convertView.findViewById(R.id.doctor_department);
            holder.doctorHospitalName = (TextView) convertView.findViewById(R.id.doctor_hospital);
            holder.reservationNumber = (TextView) convertView.findViewById(R.id.reservation_number);
            holder.doctorGood = (TextView) convertView.findViewById(R.id.doctor_good);
            holder.hospitalType = (TextView) convertView.findViewById(R.id.hospital_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A fresh downloader per bind means its size settings apply only to this row's portrait.
        AbImageDownloader mAbImageDownloader = new AbImageDownloader(mContext);
        mAbImageDownloader.setHeight(50);
        mAbImageDownloader.setWidth(50);
        itemImageUrl = docList.get(position).getPic();
        itemName = docList.get(position).getDoctor_name();
        itemPosition = docList.get(position).getClinical_title();
        itemDepatName = docList.get(position).getKeshi();
        itemHosptName = docList.get(position).getHospital_title();
        territory = docList.get(position).getTerritory();
        reservationNumber = docList.get(position).getReserve_count();
        hospitalType = docList.get(position).getHospital_type();


        // The URL is stored as the icon's tag, and the app icon is set before loading, so a
        // recycled row drops the previous doctor's portrait before the new one is requested.
        holder.doctorIcon.setTag(itemImageUrl);
        //初始化显示图像
         holder.doctorIcon.setImageResource(R.drawable.ic_launcher);

        if (holder.doctorIcon.getTag() != null && holder.doctorIcon.getTag().equals(itemImageUrl)) {

            holder.doctorIcon.setImageUrl(itemImageUrl, mAbImageDownloader);

        }
        holder.doctorName.setText(itemName);
        // Department and title are combined in brackets. A keshi of "Cardiology" with a title of
        // "Chief" gives "[Cardiology-Chief]", while a null or empty keshi gives just "[Chief]".
        if (itemDepatName == null || "".equals(itemDepatName)) {
            holder.doctorDepartmentName.setText("[" + itemPosition + "]");
        }else {
            holder.doctorDepartmentName.setText("[" + itemDepatName + "-" + itemPosition + "]");
        }
        holder.reservationNumber.setText(reservationNumber);

        // Visibility is set in both branches because a recycled row keeps whatever state its last
        // bind left. INVISIBLE hides the badge but keeps its space in the layout.
        if (hospitalType == null || "".equals(hospitalType)){
            holder.hospitalType.setVisibility(View.INVISIBLE);
        }else {
            holder.hospitalType.setVisibility(View.VISIBLE);
            holder.hospitalType.setText(hospitalType);
            holder.hospitalType.setBackgroundResource(R.drawable.icon_three);
        }
        holder.doctorHospitalName.setText(itemHosptName);
        holder.doctorGood.setText(territory);

        return convertView;
    }

    /**
     * Caches the row's views so that findViewById runs once per inflated row instead of on every
     * bind.
     */
    class ViewHolder {
        private RoundImageView doctorIcon;
        private TextView doctorName;
        private TextView doctorDepartmentName;
        private TextView doctorHospitalName;
        private ImageButton attention;
        private TextView reservationNumber;
        private TextView doctorGood;
        private TextView hospitalType;
    }
}
