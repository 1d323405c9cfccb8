/*
 * Shows a list of active doctors: on view creation it posts a request for the list, parses the
 * JSON reply with Gson into one shared list, and refreshes the list adapter. The adapter fills
 * each row from that list, including a round portrait loaded with Fresco. Tapping a row opens
 * DoctorsHomeOnlySpecActivity with that doctor's uid and name, taken from the same list at the
 * tapped position.
 */
package com.valmetec.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.DoctorsHomeOnlySpecActivity;
import com.valmetec.base.BaseFragment;
import com.valmetec.model.ActiveDoctorModel;
import com.valmetec.util.ViewUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDoctorsFragment extends BaseFragment {

	private static final String ACTIVIE_URL = "active_doctor";
	private ListView listView;
	private ActiveDoctorAdapter activeDoctorAdapter;
	/**
	 * Sent as the "start" field of the request.
	 */
	private int count = 0;
	/**
	 * Holds the "total" value from the latest reply; zero stops parsing and shows the empty-list
	 * toast.
	 */
	private int total;
	/**
	 * The one backing list for both the adapter and the click handler. It is only cleared and
	 * refilled, never replaced, so the adapter always reads the current contents.
	 */
	private ArrayList<ActiveDoctorModel> doctors = new ArrayList<ActiveDoctorModel>();

	@Override
	protected void pergerss() {

	}

	@Override
	protected void findViewById(View view) {
		listView = (ListView) view.findViewById(R.id.list_famous_not_follow);
		activeDoctorAdapter = new ActiveDoctorAdapter();
		listView.setAdapter(activeDoctorAdapter);

	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes doctors directly, because the list view gets its rows
				// only from the adapter, which reads this list.
				Intent intent = new Intent(getActivity(),
						DoctorsHomeOnlySpecActivity.class);
				intent.putExtra("doctorUid", doctors.get(position).getUid());
				intent.putExtra("doctorName",
						doctors.get(position).getDoctor_name());
				startActivity(intent);
			}

		});
	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_famous_notfollow, null);
		// Order matters: findViewById creates the adapter and setListener uses listView, both
		// before getData, whose reply calls notifyDataSetChanged on that adapter.
		findViewById(view);
		setListener();
		getData();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs pergerss only when the fragment becomes visible, not when it is hidden.
		if (isVisibleToUser) {
			pergerss();
		}
	}

	private void getData() {
		// 创建http处理对象

		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
		}

		// 创建请求参数
		AbRequestParams params = new AbRequestParams();

		// Both values go as strings; with count at 0 the body carries start "0" and end "10000".
		params.put("start", count + "");
		params.put("end", 10000 + "");
		// 创建一个实体监听对象

		mAbhttpUtil.post("http://api.example/mobile1/active_doctor", params, new AbStringHttpResponseListener() {
			// Belongs to this one request: onStart creates and shows it, and onFinish cancels it,
			// so onStart must run first.
			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在加载...");
				progressDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.cancel();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					// The reply is expected to look like {"total":2,"message":"[...]"}, where
					// message holds the doctor array as a string for Gson to parse.
					total = json.getInt("total");
					if(total==0){
						Toast.makeText(getActivity(), "无数据列表...", Toast.LENGTH_SHORT).show();
						// Returning here leaves the current list untouched and skips
						// super.onSuccess.
						return;
					}
					String jsonObject = json.getString("message");
					// 获取 JSONObject 对象内的数据
					Gson gson = new Gson();
					// The TypeToken keeps the ArrayList element type at runtime, which Gson needs
					// to build ActiveDoctorModel items instead of generic maps.
					java.lang.reflect.Type type = new TypeToken<ArrayList<ActiveDoctorModel>>() {
					}.getType();
					ArrayList<ActiveDoctorModel> datas = gson.fromJson(
							jsonObject, type);
					// Previous results are replaced by this response. The adapter and the item
					// click handler both index this same list, so a row position maps directly
					// to a doctor.
					doctors.clear();
					doctors.addAll(datas);
					activeDoctorAdapter.notifyDataSetChanged();;
				} catch (JSONException e) {
					// Only JSONException is caught; on such a failure the list and adapter stay as
					// they were.
					e.printStackTrace();
				}

				super.onSuccess(statusCode, content);
			}

		});
	}

	class ActiveDoctorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Each of these three methods falls back to an empty result when doctors is null.
			return doctors == null ? 0 : doctors.size();
		}

		@Override
		public Object getItem(int position) {
			return doctors == null ? null : doctors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return doctors == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHodler;
			// A new row is inflated and its child views are cached in a holder stored as the row's
			// tag. A recycled row reuses that holder, so each inflated row looks up its views only
			// once.
			if (convertView == null) {
				viewHodler = new ViewHolder();
				convertView = ViewUtils.inflaterView(getActivity(), null,
						R.layout.physican_active_doctor_item);
				viewHodler.tv_Name = (TextView) convertView
						.findViewById(R.id.doctor_name);
				viewHodler.tv_Hostpital = (TextView) convertView
						.findViewById(R.id.doctor_hospital);
				viewHodler.tv_qual = (TextView) convertView
						.findViewById(R.id.doctor_position);
				viewHodler.tv_depart = (TextView) convertView
						.findViewById(R.id.doctor_department);
				viewHodler.iv_pic = (SimpleDraweeView) convertView
						.findViewById(R.id.doctor_icon);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (ViewHolder) convertView.getTag();
			}

			viewHodler.tv_Name.setText(doctors.get(position).getDoctor_name());
			viewHodler.tv_Hostpital.setText(doctors.get(position).getTitle());
			viewHodler.tv_qual.setText(doctors.get(position)
					.getQualifications());
			viewHodler.tv_depart.setText(doctors.get(position).getKeshi());

			// The circular hierarchy is rebuilt on every bind, and the launcher icon serves as
			// placeholder, failure and retry image.
			RoundingParams roundingParams = RoundingParams.asCircle();

			// 使用建造者模式创建Fresco的圆形图片层级
			GenericDraweeHierarchy mDraweeHierarchy = GenericDraweeHierarchyBuilder
					.newInstance(getResources())
					.setPlaceholderImage(getResources().getDrawable(R.drawable.ic_launcher))
					.setFailureImage(getResources().getDrawable(R.drawable.ic_launcher))
					.setRetryImage(getResources().getDrawable(R.drawable.ic_launcher))
					.setRoundingParams(roundingParams)
					.build();

			// Passing the row's old controller lets Fresco reuse it when a recycled row is bound
			// to a new doctor's picture URI.
			DraweeController draweeController = Fresco.newDraweeControllerBuilder()
					.setOldController(viewHodler.iv_pic.getController())
					.setUri(Uri.parse(doctors.get(position).getPic()))
					.build();
			viewHodler.iv_pic.setController(draweeController);
			viewHodler.iv_pic.setHierarchy(mDraweeHierarchy);

			return convertView;
		}

	}

	/**
	 * Holds the child views of one inflated row, set once in getView and read back from the row's
	 * tag on reuse.
	 */
	class ViewHolder {
		private TextView tv_Name;
		private TextView tv_Hostpital;
		private TextView tv_qual;
		private TextView tv_depart;
		private SimpleDraweeView iv_pic;
	}

}
