/*
 * Lists patients to choose from, each row showing the patient's name and a round avatar loaded
 * from the patient's picture URL. getView fills a ViewHolder kept in the row's tag. It then builds
 * a fresh AbImageDownloader for that row to fetch the avatar, with the app icon standing in while
 * loading, on error and when there is no image.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.valmetec.R;
import com.valmetec.model.Patient;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import java.io.Serializable;
import java.util.List;

public class ChoiceUserAdapter extends BaseAdapter {

    class ViewHolder {
        TextView consult_user;
        RoundImageView choice_user_img;
    }

    private Context context;
    private List<Patient> patientList;


    /**
     * Leaves both the context and the list null, so getCount reports zero rows.
     */
    public ChoiceUserAdapter() {
        super();
    }

    public ChoiceUserAdapter(Context context, List<Patient> patientList) {
        super();
        this.context = context;
        this.patientList = patientList;
    }

    @Override
    public int getCount() {
        return patientList != null && !patientList.isEmpty() ? patientList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // On a null or empty list this returns the boxed Integer 0 rather than a Patient, so
        // callers must check the type before casting.
        return patientList != null && !patientList.isEmpty() ? (Serializable) patientList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = ViewUtils.inflaterView(context, null, R.layout.phone_consult_choices_content);

        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            //获取初始化的Item布局中的控件。
            vh.consult_user = (TextView) view.findViewById(R.id.consult_user);
            vh.choice_user_img = (RoundImageView) view.findViewById(R.id.choice_user_img);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }
        // The downloader is created on each bind, so the size and placeholder settings below apply
        // only to this row's avatar.
        AbImageDownloader mAbImageDownloader = new AbImageDownloader(context);
        mAbImageDownloader.setHeight(50);
        mAbImageDownloader.setWidth(50);

        //设置无图、出错和加载中的默认图片
        mAbImageDownloader.setNoImage(R.drawable.ic_launcher);
        mAbImageDownloader.setErrorImage(R.drawable.ic_launcher);
        mAbImageDownloader.setLoadingImage(R.drawable.ic_launcher);


        // The same picture URL is passed to display here and again to setImageUrl below, each time
        // with this row's downloader.
        mAbImageDownloader.display(vh.choice_user_img,  patientList.get(position).getPic());


        // Name and picture are read by position, so position must be below getCount; a null list
        // is not guarded here.
        vh.consult_user.setText(patientList.get(position).getPatient_name());
        String picUrl = patientList.get(position).getPic();
        vh.choice_user_img  .setImageUrl(picUrl, mAbImageDownloader);
        return view;


    }

}
