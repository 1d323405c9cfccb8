/*
 * Shows disease titles as a one-line list whose data can be swapped at runtime. changData replaces
 * the list and notifies observers, after which the list view asks getCount and getView again.
 * getView casts each item to Disease, so any list given must hold Disease objects.
 */
package com.valmetec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmetec.R;
import com.valmetec.model.Disease;
import com.valmetec.util.ViewUtils;

import java.util.List;

public class FragmentDisExpertAdapter extends BaseAdapter {
    private Context context;
    private List<?> mDiseaseList;
    //定义控件
    class ViewHolder {
        TextView title;
    }
    /**
     * Leaves the context and the list null; getCount reports zero rows.
     */
    public FragmentDisExpertAdapter() {
        super();

    }

    public FragmentDisExpertAdapter(Context context, List<?> diseaseList) {
        super();
        this.context = context;
        this.mDiseaseList = diseaseList;
    }
    /**
     * 通过notifydatachange刷新方式来为listview更换数据
     *
     * @param diseaseList
     */
    public void changData(List<?> diseaseList) {
        //更换它的数据源
        this.mDiseaseList = diseaseList;
        // Without this call the list view keeps drawing from its cached count and rows.
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mDiseaseList != null && !mDiseaseList.isEmpty() ? mDiseaseList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // For a null or empty list this returns the boxed Integer 0, not a Disease.
        return mDiseaseList != null && !mDiseaseList.isEmpty() ? mDiseaseList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = ViewUtils.inflaterView(context, null, R.layout.fragment_search_disease);

        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            //获取初始化的Item布局中的控件。
            vh.title = (TextView) view.findViewById(R.id.fragment_text_disease);
            // The holder rides on the row as its tag, so a recycled convertView skips the lookup
            // by id.
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }
        vh.title.setText(((Disease)mDiseaseList.get(position)).getTitle());
        return view;
    }

}
