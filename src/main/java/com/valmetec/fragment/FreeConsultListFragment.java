/*
 * Fetches doctors for the signed-in user from a remote endpoint and shows them as a list; tapping
 * a row opens DoctorsHomeOnlySpecActivity with that doctor's uid and name. The request always uses
 * attention type "4". It is sent from onCreateView when the page is already visible, from
 * setUserVisibleHint once the view exists, and from pergerss. Each successful response is parsed
 * from its "message" array into Expert objects. That list replaces docList, and a new
 * DoctorAdapter is bound to the list view.
 */
package com.valmetec.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.DoctorsHomeOnlySpecActivity;
import com.valmetec.base.BaseFragment;
import com.valmetec.data.Constant;
import com.valmetec.model.Expert;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeConsultListFragment extends BaseFragment {
	private ListView notFollowListView;
	/**
	 * Id of the signed-in user that goes with every request; set in findViewById, and an empty
	 * string when Constant.userInfo is null.
	 */
	private String uid;

	@Override
	protected void findViewById(View v) {
		notFollowListView = (ListView) v
				.findViewById(R.id.list_famous_not_follow);

		if (Constant.userInfo == null) {
			uid = "";
		} else {
			uid = Constant.userInfo.getUid();
		}
	}

	@Override
	protected void loadViewLayout() {
	}

	@Override
	protected void setListener() {
		notFollowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.i("==FamousNotFollow", "==position:" + position);
				// The size check guards only the log line; the intent below reads docList at the
				// tapped position, which matches the adapter's rows because each load hands the
				// adapter the same list stored in docList.
				if (docList.size() > 0) {
					Log.i("==FNFF", "==" + docList.get(position).getUid());
				}

				Intent intent = new Intent(getActivity(),
						DoctorsHomeOnlySpecActivity.class);
				intent.putExtra("doctorUid", docList.get(position).getUid());
				intent.putExtra("doctorName", docList.get(position)
						.getDoctor_name());
				startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null,
				R.layout.fragment_famous_notfollow);
		// Must run before the load below so that uid and the list view are set. The request goes
		// out here only if the page is already visible; otherwise setUserVisibleHint sends it
		// later.
		findViewById(view);
		setListener();
		if (getUserVisibleHint()) {
			getDocterData("4", uid, "", "", "");
		}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before the view exists, onCreateView loads the list.
		if (getUserVisibleHint() && notFollowListView != null) {

			getDocterData("4", uid, "", "", "");
		}
	}

	/**
	 * Rows from the last successful load; replaced rather than appended on each response, and
	 * shared by reference with doctorAdapter.
	 */
	private List<Expert> docList = new ArrayList<Expert>();

	private DoctorAdapter doctorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sends a GET with the given filter values plus doctor_type "1"; for type "4" the parsed rows
	 * replace the list and its adapter. Every caller here passes type "4", the current uid and
	 * empty pnid, start and end.
	 */
	private void getDocterData(final String type, String uid, String pnid,
			String start, String end) {
		// The HTTP helper field is created from the application context on first use and reused
		// for later requests.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity().getApplication());
		}
		AbRequestParams params = new AbRequestParams();
		params.put("attention_type", type);
		params.put("uid", uid);
		params.put("pnid", pnid);
		params.put("doctor_type", "1");
		params.put("start", start);
		params.put("end", end);
		mAbhttpUtil.get(
				"http://api.example/index.php/user-attention/bydepartment?",
				params, new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// A null or empty body is ignored, leaving the previous list on screen.
						if (content != null && content.length() != 0) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								// getJSONArray throws JSONException when "message" is missing or
								// is not an array; that goes to the catch below and the list stays
								// unchanged.
								if (jsonObject.getJSONArray("message") != null) {
									Gson gson = new Gson();
									Type listType = new TypeToken<ArrayList<Expert>>() {
									}.getType();

									String docDataStr = jsonObject
											.getJSONArray("message").toString();
									// The array text is parsed here for the null check and parsed
									// again below for the list that is kept.
									if (gson.fromJson(docDataStr, listType) != null) {
										// Only type "4" results reach the screen; a new adapter is
										// built each time instead of notifying the old one.
										if ("4".equals(type)) {
											docList = gson.fromJson(
													docDataStr, listType);
											doctorAdapter = new DoctorAdapter(
													getActivity(), docList);

											notFollowListView
													.setAdapter(doctorAdapter);
										}

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}


	/**
	 * Reloads with the same arguments as the other load paths.
	 */
	@Override
	protected void pergerss() {

		getDocterData("4", uid, "", "", "");
	}

	/**
	 * Binds each Expert to a row showing an icon, name, department, hospital and clinical title.
	 */
	public class DoctorAdapter extends BaseAdapter {
		private Context mContext;
		private List<Expert> doctorList;
		/**
		 * Scratch values for the row being bound; every getView call overwrites them, so they hold
		 * only the most recent row.
		 */
		private String itemImageUrl;
		private String itemName;
		private String itemPosition;
		private String itemDepatName;
		private String itemHosptName;
		private String uid;

		public DoctorAdapter(Context context, List<Expert> list) {
			this.mContext = context;
			this.doctorList = list;
		}

		@Override
		public int getCount() {
			return doctorList.size();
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
			ViewHolder viewHolder = null;
			// A recycled row reuses the ViewHolder stored in its tag, so child lookups run only
			// when a new row is inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ViewUtils.inflaterView(mContext, null,
						R.layout.doctors_expert_not_follow_item);
				viewHolder.doctorIcon = (RoundImageView) convertView
						.findViewById(R.id.doctor_icon);
				viewHolder.doctorName = (TextView) convertView
						.findViewById(R.id.doctor_name);
				viewHolder.doctorDepartmentName = (TextView) convertView
						.findViewById(R.id.doctor_department);
				viewHolder.doctorHospitalName = (TextView) convertView
						.findViewById(R.id.doctor_hospital);
				viewHolder.doctorPosition = (TextView) convertView
						.findViewById(R.id.doctor_position);
				viewHolder.attention = (ImageButton) convertView
						.findViewById(R.id.doctor_add_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A fresh downloader is made for each bound row, sized 50 by 50 for the avatar.
			AbImageDownloader mAbImageDownloader = new AbImageDownloader(
					getActivity());
			mAbImageDownloader.setHeight(50);
			mAbImageDownloader.setWidth(50);

			itemImageUrl = doctorList.get(position)
					.getPic();
			itemName = doctorList.get(position).getDoctor_name();
			itemPosition = doctorList.get(position)
					.getClinical_title();
			itemDepatName = doctorList.get(position)
					.getDepartment_title();
			itemHosptName = doctorList.get(position)
					.getHospital_title();
			doctorList.get(position).getUid();

			// The placeholder is set before the URL is requested, so a recycled row drops the
			// previous doctor's picture.
			viewHolder.doctorIcon.setTag(itemImageUrl);
			viewHolder.doctorIcon.setImageResource(R.drawable.ic_launcher);
			if (viewHolder.doctorIcon.getTag() != null
					&& viewHolder.doctorIcon.getTag().equals(itemImageUrl)) {
				viewHolder.doctorIcon.setImageUrl(itemImageUrl,
						mAbImageDownloader);
			}
			viewHolder.doctorName.setText(itemName);
			viewHolder.doctorDepartmentName.setText(itemDepatName);
			viewHolder.doctorHospitalName.setText(itemHosptName);

			// A null or empty clinical title hides the title view; the other branch sets VISIBLE
			// again because a recycled row may have been hidden.
			if (itemPosition == null || "".equals(itemPosition)) {
				viewHolder.doctorPosition.setVisibility(View.GONE);
			} else {
				viewHolder.doctorPosition.setVisibility(View.VISIBLE);
				viewHolder.doctorPosition.setText(itemPosition);
			}

			return convertView;
		}

		/**
		 * Child views of one row, kept in the row's tag.
		 */
		class ViewHolder {
			private RoundImageView doctorIcon;
			private TextView doctorName;
			private TextView doctorDepartmentName;
			private TextView doctorHospitalName;
			private TextView doctorPosition;

			private ImageButton attention;
		}
	}
}
