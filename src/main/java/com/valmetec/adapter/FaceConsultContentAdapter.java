/*
 * Lists doctors as rows showing portrait, name and hospital name taken from DortorData items.
 * Views are found once per inflated row and kept in a ViewHolder on the row's tag. Every bind then
 * reads that holder back from the tag, fills the text fields and hands the portrait URL to the
 * Universal Image Loader singleton.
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

import java.io.Serializable;
import java.util.List;

public class FaceConsultContentAdapter extends BaseAdapter {
    private Context mContext;
    private List<DortorData> mFaceList;

    public FaceConsultContentAdapter(Context context, List<DortorData> faceList) {
        super();
        mContext = context;
        mFaceList = faceList;
    }

    @Override
    public int getCount() {
        return mFaceList != null && !mFaceList.isEmpty() ? mFaceList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed Integer 0 instead of an item when the list is null or empty.
        return mFaceList != null && !mFaceList.isEmpty() ? (Serializable) mFaceList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Only a null convertView is inflated; a recycled row already carries its holder in the
        // tag, which the read below relies on.
        if (convertView == null) {
            ViewHolder vh = new ViewHolder();
            view = ViewUtils.inflaterView(mContext, null, R.layout.activity_face_consult);
            //获取初始化的Item布局中的控件。
            vh.face_doctor_icon = (ImageView) view.findViewById(R.id.face_doctor_icon);
            vh.doctor_name = (TextView) view.findViewById(R.id.doctor_name);
            vh.doctor_hospital = (TextView) view.findViewById(R.id.doctor_hospital);
            vh.doctor_department = (TextView) view.findViewById(R.id.doctor_department);

            view.setTag(vh);
        } else {
            view = convertView;
            ViewHolder vh = (ViewHolder) view.getTag();
        }
        // DortorData has no department, so that view keeps the layout's text.
        ViewHolder vh = (ViewHolder) view.getTag();
        // Position must be within the list; the null check in getCount does not guard this read.
        DortorData doctor = mFaceList.get(position);
        vh.doctor_name.setText(doctor.getDoc_name());
        vh.doctor_hospital.setText(doctor.getHospital_name());
        // Universal Image Loader requires its singleton to be configured with init before
        // displayImage is called.
        ImageLoader.getInstance().displayImage(doctor.getDoc_pic(), vh.face_doctor_icon);
        return view;
    }

    class ViewHolder {
        ImageView face_doctor_icon;
        TextView doctor_name;
        TextView doctor_hospital;
        TextView doctor_department;
    }
}
