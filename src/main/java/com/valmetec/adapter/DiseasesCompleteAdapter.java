/*
 * Shows a list of experts as rows holding a round portrait and the doctor's name. getView reads
 * the expert at the given position, sets the name and logs it. It then loads the portrait through
 * an AbImageDownloader made for that row, with the app icon as the loading, error and no-image
 * placeholder.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.valmetec.R;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import java.util.List;

public class DiseasesCompleteAdapter extends BaseAdapter {
    private Context context;
    private List<Expert> doctorList;
    //定义控件
    class ViewHolder {
        RoundImageView round_expert_icon;
        TextView expert_name;
    }
    public DiseasesCompleteAdapter(Context context, List<Expert> doctorList) {
        super();
        this.context = context;
        this.doctorList = doctorList;
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero rows. getItem, by contrast, reads the list directly and
        // needs a valid position on a non-null list.
        return doctorList != null && !doctorList.isEmpty() ? doctorList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return doctorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = ViewUtils.inflaterView(context, null, R.layout.activity_diseases_content);

        final ViewHolder vh;
        // A recycled row already carries its ViewHolder in the tag, so the lookups by id run only
        // for newly built rows.
        if (convertView == null) {
            vh = new ViewHolder();
            vh.round_expert_icon = (RoundImageView) view.findViewById(R.id.round_expert_icon);
            vh.expert_name = (TextView) view.findViewById(R.id.expert_name);

            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        // The picture URL is read once and used for both image calls below.
        String doc_pic = doctorList.get(position).getPic();
        AbImageDownloader mAbImageDownloader = new AbImageDownloader(context);
        mAbImageDownloader.setHeight(50);
        mAbImageDownloader.setWidth(50);

        //设置无图、出错和加载中的默认图片
        mAbImageDownloader.setNoImage(R.drawable.ic_launcher);
        mAbImageDownloader.setErrorImage(R.drawable.ic_launcher);
        mAbImageDownloader.setLoadingImage(R.drawable.ic_launcher);

        mAbImageDownloader.display(vh.round_expert_icon, doc_pic);



        vh.expert_name.setText(doctorList.get(position).getDoctor_name());
        // Each bind writes the doctor name to the log at error level under a fixed tag.
        Log.e("医生名字", "医生名字" + doctorList.get(position).getDoctor_name());
        vh.round_expert_icon.setImageUrl(doc_pic, mAbImageDownloader);



        return view;
    }

}
