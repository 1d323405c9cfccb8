/*
 * Loads the current user's free-consultation list from the server and shows it in a ListView, with
 * a placeholder when it is empty and a loading view tracking the request. Creating the view and
 * resuming the fragment both post a request through getFreeConsultList, whose success handler
 * parses the JSON with Gson. The parsed list goes into the static mListBeans, and the same list
 * object is handed to a new FreeConsultAdapter. Tapping a row opens the details screen and clears
 * that shared list, so the next onResume finds it empty and loads again. The static
 * clearFreeConsultData empties it the same way from outside the fragment.
 */
package com.valmetec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.FreeConsultDetailsActivity;
import com.valmetec.base.BaseFragment;
import com.valmetec.data.Constant;
import com.valmetec.model.ChildrenBean;
import com.valmetec.model.FreeConsultListBean;
import com.valmetec.util.IdcardUtils;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.RoundImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalCenterFreeConsultFragment extends BaseFragment {
	private ListView freeConsultListview;
	private RelativeLayout noDataContent;
	private LoadingDataView loadingView;
	
	private AbHttpUtil mAbHttpUtil = null;
	private String userid;
	/**
	 * Static, so it outlives fragment instances and is shared with clearFreeConsultData. The
	 * adapter holds a reference to whichever list object was current when it was built. Clearing
	 * in place therefore empties the adapter too, while assigning a new list does not reach an
	 * adapter that is already set.
	 */
	private static List<FreeConsultListBean> mListBeans = new ArrayList<FreeConsultListBean>();
	
	private String url;
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is cleared when an item is opened, so reload on return
		if (mListBeans!=null && mListBeans.size()==0) {
			refresh();
		}
		
	}
	
	/**
	 * If Constant.userInfo is null, userid keeps its earlier value, which may still be null. The
	 * start and end range is sent empty.
	 */
	private void refresh() {
		if(Constant.userInfo!=null){
			userid=Constant.userInfo.getUid();
		}
		// Assigns a fresh empty list rather than clearing the old one, so until a response arrives
		// mListBeans is empty, while an adapter already set keeps showing the old object.
		mListBeans = new ArrayList<FreeConsultListBean>();
		url = "http://api.example/mobile1/free_consulta";
		AbRequestParams params = new AbRequestParams();
		params.put("userid", userid);
		params.put("start", "");
		params.put("end", "");
		getFreeConsultList(url, params);
	}

	/**
	 * Sends the same request as refresh but leaves mListBeans as it is. If the list is still empty
	 * when onResume runs right after this, refresh posts a second request as well.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = ViewUtils.inflaterView(getActivity(), null,R.layout.fragment_personal_center_free_consult);
		findViewById(view);
		setListener();
		
		if(Constant.userInfo!=null){
			userid=Constant.userInfo.getUid();
		}
		url = "http://api.example/mobile1/free_consulta";
		AbRequestParams params = new AbRequestParams();
		params.put("userid", userid);
		params.put("start", "");
		params.put("end", "");
		getFreeConsultList(url, params);

		return view;
	}

	@Override
	protected void findViewById(View view) {
		freeConsultListview = (ListView) view.findViewById(R.id.free_consult_listview);
		noDataContent = (RelativeLayout) view.findViewById(R.id.no_data_group);
		loadingView = (LoadingDataView)view.findViewById(R.id.order_loading_view);
	}

	@Override
	protected void pergerss() {

	}

	@Override
	protected void loadViewLayout() {

	}

	@Override
	protected void setListener() {
		freeConsultListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(getActivity(),FreeConsultDetailsActivity.class);
				// The position matches mListBeans because onSuccess gives the adapter the same
				// list object it stores in mListBeans.
				intent.putExtra("pfid", mListBeans.get(position).getMain().getPfid());
				startActivity(intent);
				// Runs after the pfid has been read and the intent sent. Clearing the shared list
				// and notifying drops the adapter's count to 0, which is what makes onResume
				// reload on return.
				mListBeans.clear();
				((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * 获取免费咨询列表数据
	 * @param url
	 * @param params
	 */
	public void getFreeConsultList(String url, AbRequestParams params) {
		// Created lazily on the first request and reused for later ones.
		if (null == mAbHttpUtil) {
			mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		}
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// isAdded guards getString and view access when the response arrives after the
				// fragment has detached.
				if(isAdded()){
					loadingView.setCommentMessage(getString(R.string.loading_data_label));
					loadingView.setStatus(0);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				Log.e("FreeConsultFragment", "=="+statusCode);

				// An empty body returns without touching the list or the no-data view; only
				// onFinish then updates the loading view.
				if (null == content || content.length() == 0)
					return;

				try {
					JSONObject object = new JSONObject(content);
					Gson gson = new Gson();
					List<FreeConsultListBean> listBeans = new ArrayList<FreeConsultListBean>();
					// getString throws if "total" is missing. The catch below absorbs that, so a
					// response without "total" leaves the list unchanged. The value is only
					// logged.
					if (!"".equals(object.getString("total"))) {
						String total = object.getString("total");
						Log.e("FreeConsultFragment", "total:" + total);
					}
					// optString gives "" when "message" is absent. In that case listBeans stays
					// empty and the no-data view is shown. Otherwise the message must hold a JSON
					// array that Gson maps to FreeConsultListBean items.
					String message = object.optString("message");
					if (!AbStrUtil.isEmpty(message)) {
						Type type = new TypeToken<ArrayList<FreeConsultListBean>>() {}.getType();
						listBeans = gson.fromJson(message, type);
					}
					// Each non-empty result replaces the shared list and installs a new adapter,
					// rather than updating the existing one.
					if (listBeans != null && listBeans.size() > 0) {
						noDataContent.setVisibility(View.GONE);
						mListBeans = listBeans;
						if (mListBeans != null) {
							FreeConsultAdapter adapter = new FreeConsultAdapter(getActivity(), mListBeans);
							freeConsultListview.setAdapter(adapter);
						}
					}else{
						noDataContent.setVisibility(View.VISIBLE);
					}
					
				} catch (Exception e) {
					// Any parse or view error is only printed, and the screen keeps whatever it
					// showed before.
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, String arg1, Throwable arg2) {
				// Status 1 with the exception's message. Status 0 is set in onStart and status 2
				// in onFinish.
				if(isAdded()){
					loadingView.setCommentMessage(arg2.getMessage());
					loadingView.setStatus(1);
				}
			}
			
			@Override
			public void onFinish() {
				// Runs once the request ends, whether it succeeded or failed, so status 2 follows
				// either 0 or 1.
				if(isAdded()){
					super.onFinish();
					loadingView.setStatus(2);
				}
			}

		});
	}

	/**
	 * Reads the list it is given by reference and never copies it, so clearing that list elsewhere
	 * changes getCount.
	 */
	public class FreeConsultAdapter extends BaseAdapter {
		private List<FreeConsultListBean> list;
		private Context mContext;

		public FreeConsultAdapter(Context mContext,List<FreeConsultListBean> list) {
			this.mContext = mContext;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are reused. The holder caches the child views on the row's tag so
			// findViewById runs only when a row is first inflated.
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = ViewUtils.inflaterView(mContext,null,R.layout.personal_center_free_consult_item);
				holder.patient_icon=(RoundImageView) convertView.findViewById(R.id.patient_icon);
				holder.patient_name = (TextView) convertView.findViewById(R.id.patient_name);
				holder.patient_age = (TextView) convertView.findViewById(R.id.patient_age);
				holder.consult_state = (TextView) convertView.findViewById(R.id.consult_state);
				holder.consult_textview = (TextView) convertView.findViewById(R.id.consult_textview);
				holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
				holder.doctor_depart = (TextView) convertView.findViewById(R.id.doctor_depart);
				holder.doctor_qual = (TextView) convertView.findViewById(R.id.doctor_qual);
				holder.reply_textview = (TextView) convertView.findViewById(R.id.reply_textview);
				holder.date_content = (TextView) convertView.findViewById(R.id.date_content);
				holder.patient_gender = (ImageView) convertView.findViewById(R.id.patient_gender);
				holder.check_order_btn = (TextView) convertView.findViewById(R.id.check_order_btn);
				holder.reply_content = (RelativeLayout) convertView.findViewById(R.id.reply_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The identity string is trimmed when non-empty and passed to
			// IdcardUtils.getAgeByIdCard. A null or empty value goes through unchanged.
			String age_value = list.get(position).getMain().getPatient().getIdentity();
			if(!AbStrUtil.isEmpty(age_value)){
				age_value = age_value.trim();
			}
			holder.patient_age.setText(IdcardUtils.getAgeByIdCard(age_value)+"岁");
			holder.date_content.setText(list.get(position).getMain().getAdd_time());
			// Sex "0" sets the woman icons and "1" the man icons. Any other value leaves whatever
			// a reused row already had.
			if("0".equals(list.get(position).getMain().getPatient().getSex())){
				holder.patient_gender.setBackgroundResource(R.drawable.consult_icon_woman);
				holder.patient_icon.defaultImage = R.drawable.favicon_lady;
			}else if("1".equals(list.get(position).getMain().getPatient().getSex())){
				holder.patient_gender.setBackgroundResource(R.drawable.consult_icon_man);
				holder.patient_icon.defaultImage = R.drawable.favicon_man;
			}
			// A new downloader is built for every getView call, and each one loads the avatar at
			// 50 by 50.
			AbImageDownloader mAbImageDownloader = new AbImageDownloader(getActivity());
			mAbImageDownloader.setHeight(50);
			mAbImageDownloader.setWidth(50);
			holder.patient_icon.setImageUrl(list.get(position).getMain().getPatient().getPic(),mAbImageDownloader);
			holder.patient_name.setText(list.get(position).getMain().getPatient().getPatient_name());
			
			// A consult counts as replied only if the main entry's is_reply is not "0" and no
			// child's is_reply is "0". For example, main "1" with children "1" and "0" gives 未回复
			// in orange.
			boolean is_reply = true;
			if("0".equals(list.get(position).getMain().getIs_reply())){
				is_reply = false;
			}
			if(list.get(position).getChildren()!=null){
				for(ChildrenBean bean:list.get(position).getChildren()){
					if("0".equals(bean.getIs_reply())){
						is_reply = false;
					}
				}
			}
			if(is_reply){
				holder.consult_state.setText("已回复");
				holder.consult_state.setTextColor(Color.parseColor("#747474"));
			}else{
				holder.consult_state.setText("未回复");
				holder.consult_state.setTextColor(Color.parseColor("#ef8004"));
			}
			
			// This overrides the reply label. Any is_evaluation other than "0", null included,
			// shows 已评价 in grey.
			boolean is_evaluation = true;
			if("0".equals(list.get(position).getMain().getIs_evaluation())){
				is_evaluation = false;
			}
			if(is_evaluation){
				holder.consult_state.setText("已评价");
				holder.consult_state.setTextColor(Color.parseColor("#747474"));
			}
			
			holder.consult_textview.setText(list.get(position).getMain().getQuestion_title());
			// With no main reply, the reply panel and button are hidden. Otherwise they are shown,
			// and the text comes from the main reply when children is empty, or from the first
			// child's reply. If the first child has no reply, the panel is hidden again. When
			// children is null the reply text is not set here.
			if(list.get(position).getMain().getReply()==null){
				holder.reply_content.setVisibility(View.GONE);
				holder.check_order_btn.setVisibility(View.GONE);
			}else{
				holder.reply_content.setVisibility(View.VISIBLE);
				holder.check_order_btn.setVisibility(View.VISIBLE);
				if(list.get(position).getMain().getDoctor()!=null){
					holder.doctor_name.setText(list.get(position).getMain().getDoctor().getDoctor_name()+"");
					holder.doctor_depart.setText(list.get(position).getMain().getDoctor().getKeshi());
					holder.doctor_qual.setText(list.get(position).getMain().getDoctor().getClinical_title());
				}else{
					holder.doctor_name.setText("");
					holder.doctor_depart.setText("");
					holder.doctor_qual.setText("");
				}
				
				if(list.get(position).getChildren()!=null){
					if(list.get(position).getChildren().size()==0){
						holder.reply_textview.setText(list.get(position).getMain().getReply().getContent());
					}else if(list.get(position).getChildren().get(0).getReply()==null){
						holder.reply_content.setVisibility(View.GONE);
						holder.check_order_btn.setVisibility(View.GONE);
					}else{
						holder.reply_textview.setText(list.get(position).getChildren().get(0).getReply().getContent());
					}
				}
			}
			
			// Applied last, so it wins over the visibility set above. Only the exact value "1"
			// hides the button.
			if("1".equals(list.get(position).getMain().getIs_evaluation())){
				holder.check_order_btn.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			private RoundImageView patient_icon;
			private TextView patient_name;
			private TextView patient_age;
			private TextView consult_state;
			private TextView consult_textview;
			private RelativeLayout reply_content;
			private TextView doctor_name;
			private TextView doctor_depart;
			private TextView doctor_qual;
			private TextView reply_textview;
			private TextView date_content;
			private TextView check_order_btn;
			private ImageView patient_gender;
		}
	}

	/**
	 * Empties the shared list in place, only when it has items. Because the current adapter holds
	 * this same object, its count becomes 0, and the next onResume triggers a reload.
	 */
	@SuppressWarnings("static-access")
	public static void clearFreeConsultData(){
		if (mListBeans != null && mListBeans.size()>0) {
			mListBeans.clear();
		}
	}
}
