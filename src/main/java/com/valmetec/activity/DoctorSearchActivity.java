/*
 * Shows a list of recommended experts fetched from a server; tapping a row opens that expert's
 * page with uid and name, and the search bar opens a search screen. findViewById creates an empty
 * list and the adapter, then starts the request. On success the JSON "message" array is parsed
 * with Gson into Expert objects, appended to doctorList, and the adapter is attached. The inner
 * adapter reads doctorList directly, so the list, the adapter and the click handler share that one
 * list and its positions.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.Expert;
import com.valmetec.util.AppManager;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSearchActivity extends BaseActivity
{
	private DoctorAdapter adapter;
	private List<Expert> doctorList;
	private TitleBarView titleBar;
	private ListView doctor;
	private LinearLayout search;
	private String ceshi;
	@Override
	protected void findViewById() 
	{
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		doctor = (ListView) findViewById(R.id.hospital_left_lv);
		search = (LinearLayout) findViewById(R.id.hospital_ll_search);
		// Created before the request starts so both the success callback and the adapter have a
		// list to work with.
		doctorList=new ArrayList<Expert>();
		titleBar.setTitle("按名医查找");
		titleBar.setLeftImg(R.drawable.button_back);
		
		adapter = new DoctorAdapter(this);
		// The request is only started here; the adapter is attached later, inside the success
		// callback.
		getDoctorData();
		
		
		search.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(DoctorSearchActivity.this,
						SearchActivity.class);
				startActivity(intent);
			}
		});
		
		
		doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Intent intent = new Intent(DoctorSearchActivity.this,ExpertHomeOnlySpecActivity.class);
				// The row position indexes doctorList directly, which matches because the adapter
				// renders that same list in order.
				intent.putExtra("doctorUid", doctorList.get(position).getUid());
				intent.putExtra("doctorName", doctorList.get(position).getDoctor_name());
				startActivity(intent);
			}
		});
		
	}
	private void getDoctorData() 
	{
		String getDoctorUrl="https://mobileapi.medapp.example/mobile5/doctor_recommend";
		mAbhttpUtil.get(getDoctorUrl, new AbStringHttpResponseListener() 
		{
			
			@Override
			public void onSuccess(int statusCode, String content)
			{
				super.onSuccess(statusCode, content);
				if (content!=null&&content.length()!=0) 
				{
					try {
						JSONObject object=new JSONObject(content);
						// getJSONArray throws JSONException if "message" is missing or not an
						// array, and that is caught below without touching the list.
						if (object.getJSONArray("message")!=null) 
						{
							Gson gson=new Gson();
							// The anonymous TypeToken subclass keeps the generic type so Gson can
							// build an ArrayList of Expert rather than of plain maps.
							Type listType = new TypeToken<ArrayList<Expert>>(){}.getType();
							String docDataStr=object.getJSONArray("message").toString();
							ArrayList<Expert> datas=new ArrayList<Expert>();
							datas=gson.fromJson(docDataStr, listType);
							// Parsed experts are appended to whatever the list already holds
							// before the adapter is attached.
							doctorList.addAll(datas);
							if (doctorList!=null) 
							{
								doctor.setAdapter(adapter);
							}
							
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	@Override
	protected void loadViewLayout() 
	{
		setContentView(R.layout.activity_doctor_search);
	}

	@Override
	protected void setListener() 
	{
		titleBar.setLeftImgListener(new View.OnClickListener() 
		{
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) 
			{
				// The back arrow finishes this activity through the shared AppManager.
				AppManager.getAppManager().finishActivity(
						DoctorSearchActivity.this);
			}
		});
		
	}
	/**
	 * Renders doctorList rows and returns 0 rows or null items while the list reference is null.
	 */
	public class DoctorAdapter extends BaseAdapter 
	{
		private Context mContext;
		/**
		 * These fields hold the values of the row being built and are overwritten on each getView
		 * call.
		 */
		private String itemImageUrl;//头像
		private String itemName;//姓名
		private String itemPosition;//职称
		private String itemDepatName;//科室
		private String itemHosptName;//医院
		private String territory;//擅长


		public DoctorAdapter(Context mContext) 
		{
			this.mContext = mContext;
		}

		@Override
		public int getCount() 
		{
			return doctorList == null ? 0 : doctorList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return doctorList == null ? null : doctorList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder holder;
			
			// A new row view is inflated only when no recycled view is given; otherwise its
			// ViewHolder is taken from the tag.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = ViewUtils.inflaterView(mContext, null,
						R.layout.famous_expert_not_follow_item);
				holder.doctorIcon=(RoundImageView) convertView.findViewById(R.id.doctor_icon);
				holder.doctorName=(TextView) convertView.findViewById(R.id.doctor_name);
				holder.doctorDepartmentName=(TextView) convertView.findViewById(R.id.doctor_department);
				holder.doctorHospitalName=(TextView) convertView.findViewById(R.id.doctor_hospital);
				holder.reservationNumber=(TextView) convertView.findViewById(R.id.reservation_number);
				holder.doctorGood=(TextView) convertView.findViewById(R.id.doctor_good);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// A new downloader sized 50 by 50 is created for every row that gets bound.
			AbImageDownloader mAbImageDownloader=new AbImageDownloader(DoctorSearchActivity.this);
			mAbImageDownloader.setHeight(50);
			mAbImageDownloader.setWidth(50);
			itemImageUrl=doctorList.get(position).getPic();
			itemName=doctorList.get(position).getDoctor_name();
			itemPosition=doctorList.get(position).getClinical_title();
			itemDepatName=doctorList.get(position).getDepartment_title();
			itemHosptName=doctorList.get(position).getHospital_title();
			territory= doctorList.get(position).getTerritory();
			// The URL is stored as the tag and the launcher icon shown first, so a recycled row
			// shows the placeholder until the new image loads.
			holder.doctorIcon.setTag(itemImageUrl);
			holder.doctorIcon.setImageResource(R.drawable.ic_launcher);
			if(holder.doctorIcon.getTag()!=null&&holder.doctorIcon.getTag().equals(itemImageUrl))
			{
				holder.doctorIcon.setImageUrl(itemImageUrl, mAbImageDownloader);
			}
			holder.doctorName.setText(itemName);
			// Department and title are joined in brackets, so "Cardiology" and "Chief Physician"
			// display as "[Cardiology-Chief Physician]".
			holder.doctorDepartmentName.setText("["+itemDepatName+"-"+itemPosition+"]");
			holder.doctorHospitalName.setText(itemHosptName);
			holder.doctorGood.setText(territory);
			holder.reservationNumber.setText(doctorList.get(position).getReserve_count());
			if (itemPosition!=null) 
			{
				if ("".equals(itemPosition)) 
				{
					
				}
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so a recycled row skips repeated findViewById lookups.
		 */
		class ViewHolder 
		{
			private RoundImageView doctorIcon;
			private TextView doctorName;
			private TextView doctorDepartmentName;
			private TextView doctorHospitalName;
			private TextView doctorGood;
			private TextView reservationNumber;
			
		}
	}
	
	
	

}
