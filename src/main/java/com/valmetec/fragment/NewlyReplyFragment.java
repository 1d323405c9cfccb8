/*
 * Loads the latest replies with a single POST for rows 0 to 1000 and shows a progress dialog while
 * the request runs. The response's "list" field is parsed with Gson into NewlyReply objects. They
 * refill datas, which backs an adapter created once in findViewById. Each row masks the patient
 * name to its first character, shows age and gender, and loads the patient picture when one is
 * present. The data is fetched once per onCreateView.
 */
package com.valmetec.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseFragment;
import com.valmetec.model.physicangroup.NewlyReply;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.RoundImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewlyReplyFragment extends BaseFragment {
	private ListView listView;
	/**
	 * Row count from the last response; zero stops the update.
	 */
	private int total;
	private static final String NEWLY_URL = "latest_reply";
	/**
	 * Backing list for the adapter; it stays one instance and is refilled in place, so the adapter
	 * always reads the same list.
	 */
	private ArrayList<NewlyReply> datas = new ArrayList<NewlyReply>();

	private NewlyReplyListAdapter newlyReplyListAdapter;

	@Override
	protected void findViewById(View v) {
		listView = (ListView) v.findViewById(R.id.list_famous_not_follow);
		// The adapter is attached empty before any data arrives; later loads only call
		// notifyDataSetChanged.
		newlyReplyListAdapter = new NewlyReplyListAdapter();
		listView.setAdapter(newlyReplyListAdapter);
	}

	@Override
	protected void loadViewLayout() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void pergerss() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_famous_notfollow, null);
		findViewById(view);

		// One request per onCreateView; nothing else here reloads the list.
		getData();

		return view;
	}

	private void getData() {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getActivity());
		}

		AbRequestParams params = new AbRequestParams();
		params.put("start", "0");
		params.put("end", "1000");
		mAbhttpUtil.post("http://mobileapi.example/mobile1/" + NEWLY_URL, params,
				new AbStringHttpResponseListener() {
					
					// Dialog owned by this listener; created in onStart and cancelled in onFinish,
					// so onFinish relies on onStart having run first.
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
							// getInt throws JSONException if "total" is missing; that is caught
							// below and datas stays unchanged.
							total = json.getInt("total");
							// With no rows a short toast is shown and datas keeps its earlier
							// contents.
							if (total == 0) {
								Toast.makeText(getActivity(), "无数据列表...",
										Toast.LENGTH_SHORT).show();
								return;
							}
							
							
							String string = json.getString("list");
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<NewlyReply>>() {
							}.getType();

							ArrayList<NewlyReply> lists = gson.fromJson(
									string, type);
							// Cleared and refilled instead of reassigned, so the adapter's
							// reference stays valid.
							datas.clear();
							datas.addAll(lists);
							
							newlyReplyListAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						super.onSuccess(statusCode, content);
					}

				});

	}

	class NewlyReplyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = ViewUtils.inflaterView(getActivity(), null,
						R.layout.newly_reply_list_item);

				viewHolder.patient_pic = (RoundImageView) view
						.findViewById(R.id.free_consult_details_ic);
				viewHolder.patient_name = (TextView) view
						.findViewById(R.id.free_consult_details_name);
				viewHolder.patient_age = (TextView) view
						.findViewById(R.id.free_consult_details_age);
				viewHolder.patient_gender = (TextView) view
						.findViewById(R.id.free_consult_details_gender);
				viewHolder.patient_time = (TextView) view
						.findViewById(R.id.free_consult_details_time);
				viewHolder.patient_content = (TextView) view
						.findViewById(R.id.free_consult_details_textview);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// Only the first character of the patient name is shown
			String patientName = datas.get(position).getPatient().getPatient_name()+"";
			// For example "Zhang" becomes "Z**"; an empty name stays empty.
			if(patientName.length() >= 1){
				patientName = patientName.substring(0, 1) + "**";
			}
			viewHolder.patient_name.setText(patientName);
			// Age defaults to "0" when the patient has none, then a suffix is appended.
			String age = "0";
			if(datas.get(position).getPatient().getAge() != null){
				age = datas.get(position).getPatient().getAge();
			}
			viewHolder.patient_age.setText(age+"岁");
			viewHolder.patient_content.setText(
					datas.get(position).getQuestion_title() + "");
			viewHolder.patient_time.setText(datas.get(position).getReceive() + "");
			// Sex code "1" picks one label and any other value picks the other; getSex must not
			// return null here.
			String gender = datas.get(position).getPatient().getSex().equals("1") ? "男": "女";
			viewHolder.patient_gender.setText(gender);
			
			// The picture is requested only for a non-empty URL, with a new 200 by 200 downloader
			// each time.
			if (!TextUtils.isEmpty(datas.get(position).getPatient().getPic())) {
				AbImageDownloader mAbImageDownloader = new AbImageDownloader(
						getActivity());
				mAbImageDownloader.setHeight(200);
				mAbImageDownloader.setWidth(200);
				viewHolder.patient_pic.setImageUrl(datas.get(position).getPatient().getPic(), mAbImageDownloader);
			}
			return view;
		}

		/**
		 * Child views of one row, stored in the row's tag so recycled rows skip the lookups.
		 */
		class ViewHolder {
			private RoundImageView patient_pic;
			private TextView patient_name;
			private TextView patient_age;
			private TextView patient_gender;
			private TextView patient_time;
			private TextView patient_content;
		}
	}

}
