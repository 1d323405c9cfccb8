/*
 * Fragment listing recommended doctors for a disease. onCreateView inflates the layout, finds the
 * list and the no-data group, then registers a listener with DiseaListDetailActivity. When the
 * activity hands over a list of Expert objects, an empty list reveals the no-data group and a
 * non-empty one is bound through DoctorAdapter. The adapter fills each row through a recycled
 * ViewHolder and loads the avatar with an AbImageDownloader.
 */
package com.valmetec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.valmetec.R;
import com.valmetec.activity.DiseaListDetailActivity;
import com.valmetec.base.BaseFragment;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import java.util.List;

/**
 * 疾病详情推荐医生
 */

public class DiseaseDetailDoctorFragment extends BaseFragment {

	// listView的适配器
	private DoctorAdapter doctorAdapter;
	// 医生推荐的ListView
	private ListView doctorRecoListView;
	// 医生头像链接
	private String picUrl;
	// 医生姓名
	private String docName;
	/**
	 * Like the other per-doctor fields, this is overwritten by DoctorAdapter.getView for each row
	 * it binds, so it only reflects the last row drawn.
	 */
	private String clinicalTitle;
	// 科室名称
	private String depatName;
	// 医院名称
	private String hospName;
	// 图片下载器
	private AbImageDownloader mAbImageDownloader = null;
	private List<Expert> doctorList;
	//暂无数据的View
	private RelativeLayout noDataGroup;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_doctor_recommend);
		findViewById(view);
	    pergerss();
	    setListener();
		return view;
	}
	@Override
	protected void findViewById(View view) {
		//推荐医生的列表
		doctorRecoListView = (ListView) view.findViewById(R.id.doctor_recommend_listview);
		//暂无数据
		noDataGroup = (RelativeLayout) view.findViewById(R.id.no_data_group);
	}
	@Override
	protected void loadViewLayout() {
		
		
	}
	@Override
	protected void setListener() {
		
		
	}
	@Override
	protected void pergerss() {
		//调用父activity的方法去传递数据到doctor_recommend界面
		DiseaListDetailActivity.setDoctorReocFragment(new DiseaListDetailActivity.DoctorReocFragmentListener() {
			
			 @Override
		public void setOnDoctorReocFragment(List<Expert> doc) {
				// setVisibility(0) is View.VISIBLE. For an empty list no adapter is set, so the
				// ListView stays empty.
				if (doc.isEmpty()) {
					noDataGroup.setVisibility(0);
				} else {
					doctorAdapter = new DoctorAdapter(getActivity(), doc);
					//设置适配器
					doctorRecoListView.setAdapter(doctorAdapter);
				}
				
			}
		});
	
	}
	  //专家
	public class DoctorAdapter extends BaseAdapter {
		 
		 private Context mContext;
		 private List<Expert> doctorList;
		 /**
		  * Caches a row's child views so that a recycled convertView skips the findViewById
		  * lookups.
		  */
		 class ViewHolder {
			 //头像
			 private RoundImageView doctorRodImgView;
			 //是否已关注
			 private ImageView doctorAttentionIcon;
			 //姓名
			 private TextView doctorName;
			 //所属科室
			 private TextView doctorDepartmentName;
			 //医院名称
			 private TextView doctorHospitalName;
			 //专家职称
			 private TextView doctorPosition;
			  
		 }

		 public DoctorAdapter(Context acontext,List<Expert> adoctorList) {
			super();
		    this.mContext = acontext;
			this.doctorList = adoctorList;
	    }
		 
		@Override
		public int getCount() {
			// The count comes straight from the list given to the constructor, so that list must
			// not be null.
			return doctorList.size();
		}

		@Override
		public Object getItem(int position) {
			return doctorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no row is available to reuse: inflate one, resolve its
			// children once and store the holder in its tag. Otherwise read the holder back from
			// the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ViewUtils.inflaterView(mContext,
						null, R.layout.famous_expert_not_follow_item);
				holder.doctorRodImgView = (RoundImageView) convertView.findViewById(R.id.doctor_icon);
				holder.doctorAttentionIcon = (ImageView) convertView.findViewById(R.id.doctor_add_icon);
				holder.doctorName = (TextView) convertView.findViewById(R.id.doctor_name);
				holder.doctorDepartmentName = (TextView) convertView.findViewById(R.id.doctor_department);
				holder.doctorHospitalName = (TextView) convertView.findViewById(R.id.doctor_hospital);
				holder.doctorPosition = (TextView) convertView.findViewById(R.id.doctor_position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//获取头像链接
			picUrl = doctorList.get(position).getPic();
			//获取医生姓名
			docName = doctorList.get(position).getDoctor_name();
			clinicalTitle = doctorList.get(position).getClinical_title();
			//获取科室名称
			depatName = doctorList.get(position).getDepartment_title();
			//获取医院名称
			hospName = doctorList.get(position).getHospital_title();
			//图片下载器
			//头像
			mAbImageDownloader = new AbImageDownloader(mContext);
			// A new downloader is created for each row, sized 50 by 50, and it falls back to the
			// launcher icon for missing, loading and failed images.
			mAbImageDownloader.setHeight(50);
			mAbImageDownloader.setWidth(50);
			mAbImageDownloader.setNoImage(R.drawable.ic_launcher);
			mAbImageDownloader.setLoadingImage(R.drawable.ic_launcher);
			mAbImageDownloader.setErrorImage(R.drawable.ic_launcher);
			
				holder.doctorName.setText(docName);
				holder.doctorDepartmentName.setText(depatName);
				holder.doctorHospitalName.setText(hospName);
				// A null or empty title hides the position text with INVISIBLE, which keeps its
				// space in the row so the layout does not shift.
				if (clinicalTitle != null && !"".equals(clinicalTitle)) {
				    holder.doctorPosition.setText(doctorList.get(position).getClinical_title());
				    holder.doctorPosition.setVisibility(View.VISIBLE);
				} else {
					holder.doctorPosition.setVisibility(View.INVISIBLE);
				}
				// Without a URL the avatar is set to the launcher icon directly and the downloader
				// is skipped.
				if (picUrl != null && !"".equals(picUrl)) {
					holder.doctorRodImgView.setImageUrl(picUrl,mAbImageDownloader);
				} else {
					holder.doctorRodImgView.setImageResource(R.drawable.ic_launcher);
				}
				
				// The follow icon is always hidden in this list.
				holder.doctorAttentionIcon.setVisibility(View.INVISIBLE);
			 return convertView;
		}
		 
	}
}
