/*
 * Shows a signed-in user's patients as a horizontal strip of avatars and, below it, the visit
 * records of the selected patient, loading both over HTTP. getUserPatient fills the static patient
 * list, binds a PatientAdapter and posts a what=1 message to mHandle. The handler then loads
 * records either for the first patient or, after the choice screen returns, for the patient whose
 * id came back in back_pid. getUserRecord refills the static record list in place and rebinds a
 * RecordAdapter, and a request counter drops replies that a newer call has superseded. Tapping an
 * avatar moves the selection and reloads records, while tapping a record opens its detail screen
 * together with mPatient.
 */
package com.valmetec.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.view.sample.AbNetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.activity.BaseDataActivity;
import com.valmetec.activity.PersonalCenterRecordDetailActivity;
import com.valmetec.activity.PhoneChoiceUserActivity;
import com.valmetec.base.BaseFragment;
import com.valmetec.data.Constant;
import com.valmetec.listsuite.HorizontalListView;
import com.valmetec.model.Patient;
import com.valmetec.model.TreatRecord;
import com.valmetec.util.IdcardUtils;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.RoundImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalRecordFragment extends BaseFragment {

    /**
     * Request code passed to startActivityForResult for the patient-choice screen;
     * onActivityResult does not compare it and reacts to any RESULT_OK.
     */
    private static final int SKIPCODE = 99;
    private RecordAdapter recordAdapter;
    /**
     * Static, so the records outlive any one fragment instance. Each RecordAdapter wraps this same
     * list object, so clearing or refilling it changes what the list view shows once the adapter
     * is notified.
     */
    private static List<TreatRecord> recorddata = new ArrayList<TreatRecord>();
    private PatientAdapter patientAdapter;
    /**
     * Stays null until the first non-empty patient response, which replaces it with a newly parsed
     * list. Because it is static, a later instance can start with patients left by an earlier one
     * unless clearData or onCreateView empties it.
     */
    private static List<Patient> patientdata = null;
    /**
     * userId is copied from Constant.userInfo in onCreateView and onResume, and pid holds the
     * patient id delivered by a what=1 message.
     */
    private String userId, pid, start, getTotal;
    private HorizontalListView userManageHorlistview;
    private ImageView  userManageIcon, addNewRecord;
    private ListView myRecordListview;
    private AbHttpUtil mAbHttpUtil = null;
    private View heiLine;
    //没有数据时显示内容
    private RelativeLayout noDataContent;
    private LoadingDataView loadingView;
    /**
     * Last "total" string from a record response; "0" shows the no-data group and anything else
     * hides it.
     */
    private String total;
    /**
     * Patient id returned by the choice screen. Once it is set, every later what=1 message selects
     * that patient instead of the first one.
     */
    private String back_pid = null;
    /**
     * Created in onCreateView; patient loading and avatar taps post messages to it.
     */
    private Handler mHandle;
    /**
     * Patient sent along to the record detail screen and to BaseDataActivity; it is set from
     * what=1 and what=2 messages or from a back_pid match.
     */
    private Patient mPatient;
    // 选中的患者位置（默认第一个）
    private int mPosition = 0;
    @Override
    protected void pergerss() {

    }

    /**
     * Uses the patients already cached in the static list when there are any, so only the records
     * are refetched. If no patients are cached, it reloads them from the server instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Constant.userInfo != null) {
            userId = Constant.userInfo.getUid();
        }
        if (patientdata == null || patientdata.size() == 0) {
            getUserPatient(userId);
        } else {
            if (recorddata != null) {
                recorddata.clear();
            }
            // Keeps the remembered position inside the list when it has shrunk: for example, with
            // mPosition 3 and two patients, the first patient is used.
            if (mPosition >= patientdata.size()) {
                mPosition = 0;
            }
            getUserRecord(patientdata.get(mPosition).getPid(), "", "");
        }

        // Redraws the avatar strip so the highlight follows mSelect.
        if (patientAdapter != null) {
            patientAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists are static, so anything left from an earlier instance is cleared here before
        // a fresh patient request.
        View view = ViewUtils.inflaterView(getActivity(), null, R.layout.fragment_my_record);
        findViewById(view);
        setListener();
        if (Constant.userInfo != null) {
            userId = Constant.userInfo.getUid();
        }
        // Without a user id no request is made, and the strip and list stay empty.
        if (userId != null && !"".equals(userId)) {
            if (recorddata != null && recorddata.size() > 0) {
                recorddata.clear();
            } else {
                // With no records to show, the divider above the record list is hidden.
                heiLine.setVisibility(View.GONE);
            }
            if (patientdata != null && patientdata.size() > 0) {
                patientdata.clear();
            }
            if(patientAdapter !=null){
            	patientAdapter.notifyDataSetChanged();
            }
            getUserPatient(userId);
        }
        // Message 1 arrives after patients load and message 2 after an avatar tap. Both carry the
        // patient in the Bundle as a Serializable.
        mHandle = new Handler() {

                @Override
                public void handleMessage(android.os.Message msg) {

                    if (msg.what == 1) {
                        // No choice-screen result yet: take the first patient from the message and
                        // load their records.
                        if (back_pid == null) {
                            pid = msg.getData().getString("pid");
                            mPatient = (Patient) msg.getData().getSerializable("patient_first"); 
                            getUserRecord(pid, "", "");
                        } else {
                            if (recorddata != null) {
                                recorddata.clear();
                            }
                            if(patientdata!=null){
                            	// Looks for the returned id among the patients and moves the
                            	// selection and mPatient to the match. If nothing matches, the
                            	// selection stays as it was, but records are still requested for
                            	// back_pid.
                            	for(int i = 0; i<patientdata.size();i++){
                                    if(back_pid.equals(patientdata.get(i).getPid())){
                                        mSelect = i;
                                        mPosition = i;
                                        mPatient = patientdata.get(i);
                                        patientAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            getUserRecord(back_pid,"","");
                        }

                    }

                    // The avatar click has already requested records, so this branch only
                    // remembers which patient is now selected.
                    if(msg.what == 2){
                        mPatient = (Patient) msg.getData().getSerializable("patient");
                    }

                }

            };
        return view;
    }

    @Override
    protected void loadViewLayout() {

    }

    @Override
    protected void findViewById(View view) {
        // Binds the views from the inflated layout; setListener and the adapters rely on these
        // fields being set first.
        userManageHorlistview = (HorizontalListView) view.findViewById(R.id.user_manage_horlistview);
        userManageIcon = (ImageView) view.findViewById(R.id.user_manage_icon);
        addNewRecord = (ImageView) view.findViewById(R.id.add_new_record);
        myRecordListview = (ListView) view.findViewById(R.id.my_record_listview);
        heiLine = view.findViewById(R.id.hei_line);
        noDataContent = (RelativeLayout) view.findViewById(R.id.no_data_group);
        loadingView = (LoadingDataView) view.findViewById(R.id.order_loading_view);
    }

    @Override
    protected void setListener() {
        // The position indexes recorddata directly, which works because the bound RecordAdapter
        // wraps that same list.
        myRecordListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bun = new Bundle();
                bun.putSerializable("record", recorddata.get(position));
                bun.putSerializable("patient",mPatient);
                PersonalCenterRecordDetailActivity.showPersonalCenterRecordActivity(getActivity(), bun);
            }
        });
        userManageIcon.setOnClickListener(listener);
        addNewRecord.setOnClickListener(listener);
    }

    /**
     * The user-management icon opens the patient-choice screen for a result with addPatientType
     * "0". The add button opens BaseDataActivity with the selected patient's pid, picture and
     * name.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_manage_icon:
                    Intent intent = new Intent(getActivity(),
                            PhoneChoiceUserActivity.class);
                    intent.putExtra("addPatientType", "0");
                    startActivityForResult(intent,SKIPCODE);
                    break;
                case R.id.add_new_record:
                	// Null means no patient response has arrived yet, so the user gets a toast
                	// asking them to add a patient in user management. An empty list passes this
                	// check, and then nothing opens unless mPatient is set.
                	if(patientdata == null){
                		//没有患者
                		Toast.makeText(getActivity(), "请在用户管理中添加患者", Toast.LENGTH_LONG).show();
                	}else{
                		Intent intent2 = new Intent(getActivity(), BaseDataActivity.class);
                        if (mPatient != null) {
                            intent2.putExtra("pid", mPatient.getPid());
                            intent2.putExtra("imgurl", mPatient.getPic());
                            intent2.putExtra("name", mPatient.getPatient_name());
                            startActivity(intent2);
                        }
                	}
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 就诊记录adapter
     */
    public class RecordAdapter extends BaseAdapter {

        /**
         * The initial empty list is replaced by the constructor argument.
         */
        private List<TreatRecord> recordList = new ArrayList<TreatRecord>();
        private Context mContext;

        /**
         * Stores the caller's list reference without copying it, so later changes to recorddata
         * show up here.
         */
        public RecordAdapter(Context context, List<TreatRecord> list) {
            this.mContext = context;
            this.recordList = list;
        }

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder kept in the view tag. Each call builds its own
         * image downloader, sized 50 by 50.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ViewUtils.inflaterView(getActivity(), null,
                        R.layout.personal_center_record_item);
                holder.record_name = (TextView) convertView
                        .findViewById(R.id.record_name);
                holder.hospital_name = (TextView) convertView
                        .findViewById(R.id.hospital_name);
                holder.department_name = (TextView) convertView
                        .findViewById(R.id.department_name);
                holder.date_text = (TextView) convertView
                        .findViewById(R.id.date_text);
                holder.record_image_1 = (AbNetworkImageView) convertView
                        .findViewById(R.id.record_image_1);
                holder.record_image_2 = (AbNetworkImageView) convertView
                        .findViewById(R.id.record_image_2);
                holder.record_image_3 = (AbNetworkImageView) convertView
                        .findViewById(R.id.record_image_3);
                holder.record_image_4 = (AbNetworkImageView) convertView
                        .findViewById(R.id.record_image_4);
                holder.image_group = (LinearLayout) convertView
                        .findViewById(R.id.image_group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AbImageDownloader mAbImageDownloader = new AbImageDownloader(
                    getActivity());
            mAbImageDownloader.setHeight(50);
            mAbImageDownloader.setWidth(50);
            holder.record_name.setText(recordList.get(position).getPmid_title());
            holder.hospital_name.setText(recordList.get(position)
                    .getHospital_title());
            holder.department_name.setText(recordList.get(position)
                    .getDepartment_title());
            holder.date_text.setText(recordList.get(position).getVisiting_time());

            // The three picture fields are joined into one comma-separated string. Null becomes
            // "", and a non-empty first or second field gets a trailing comma. For example, "a",
            // "b" and "" join to "a,b,", which splits into two URLs because split drops trailing
            // empty parts.
            String pic1 = recordList.get(position).getPic_one() == null ? "" : recordList.get(position).getPic_one();
            String pic2 = recordList.get(position).getPic_two() == null ? "" : recordList.get(position).getPic_two();
            String pic3 = recordList.get(position).getPic_three() == null ? "" : recordList.get(position).getPic_three();
            if (!"".equals(pic1) && pic1 != null) {
                pic1 += ",";
            }
            if (!"".equals(pic2) && pic2 != null) {
                pic2 += ",";
            }
            // When all three fields are empty, "".split returns one empty element. The length is
            // then 1, so the first slot is given an empty URL.
            String[] str = getRecordPic(pic1 + pic2 + pic3);
            // Slots beyond the number of URLs get a null URL. A field that itself holds commas can
            // give more than three parts, and only the first four are shown.
            if (str.length > 0) {
                if (str.length == 1) {
                    holder.record_image_1.setImageUrl(str[0], mAbImageDownloader);
                    holder.record_image_2.setImageUrl(null, mAbImageDownloader);
                    holder.record_image_3.setImageUrl(null, mAbImageDownloader);
                    holder.record_image_4.setImageUrl(null, mAbImageDownloader);
                } else if (str.length == 2) {
                    holder.record_image_1.setImageUrl(str[0], mAbImageDownloader);
                    holder.record_image_2.setImageUrl(str[1], mAbImageDownloader);
                    holder.record_image_3.setImageUrl(null, mAbImageDownloader);
                    holder.record_image_4.setImageUrl(null, mAbImageDownloader);
                } else if (str.length == 3) {
                    holder.record_image_1.setImageUrl(str[0], mAbImageDownloader);
                    holder.record_image_2.setImageUrl(str[1], mAbImageDownloader);
                    holder.record_image_3.setImageUrl(str[2], mAbImageDownloader);
                    holder.record_image_4.setImageUrl(null, mAbImageDownloader);
                } else if (str.length > 3) {
                    holder.record_image_1.setImageUrl(str[0], mAbImageDownloader);
                    holder.record_image_2.setImageUrl(str[1], mAbImageDownloader);
                    holder.record_image_3.setImageUrl(str[2], mAbImageDownloader);
                    holder.record_image_4.setImageUrl(str[3], mAbImageDownloader);
                }
            }
            return convertView;
        }

        /**
         * Caches the row's views so they are looked up only once per inflated row.
         */
        class ViewHolder {
            private TextView record_name, hospital_name, department_name,
                    date_text;
            private AbNetworkImageView record_image_1, record_image_2,
                    record_image_3, record_image_4;
            private LinearLayout image_group;
        }
    }

    /**
     * 联系人头像adapter
     */
    public class PatientAdapter extends BaseAdapter {

        /**
         * The initial empty list is replaced by the constructor argument.
         */
        private List<Patient> patientList = new ArrayList<Patient>();
        private Context mContext;

        /**
         * Keeps the caller's list reference, which is the static patientdata when built in
         * getUserPatient.
         */
        public PatientAdapter(Context context, List<Patient> list) {
            this.mContext = context;
            this.patientList = list;
        }

        /**
         * Redraws only when the selection actually changes, so tapping the current avatar again
         * does not redraw the strip.
         */
        public void changeSelected(int position) {
            if (position != mSelect) {
                mSelect = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return patientList.size();
        }

        @Override
        public Object getItem(int position) {
            return patientList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Picks a placeholder avatar from the sex and age that IdcardUtils derives from the
         * patient's identity number. It loads the remote picture only when the picture field
         * matches a URL pattern.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ViewUtils.inflaterView(getActivity(), null,
                        R.layout.personal_center_record_user_manage_item);
                holder.usericon_name = (TextView) convertView
                        .findViewById(R.id.usericon_name);
                holder.user_selected = (ImageView) convertView
                        .findViewById(R.id.user_selected);
                holder.user_dark = (RoundImageView) convertView
                        .findViewById(R.id.user_dark);
                holder.user_icon = (RoundImageView) convertView
                        .findViewById(R.id.user_icon_1);
                holder.group = (RelativeLayout) convertView.findViewById(R.id.group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
			AbImageDownloader mAbImageDownloader = new AbImageDownloader(getActivity());
			mAbImageDownloader.setHeight(50);
			mAbImageDownloader.setWidth(50);
			holder.usericon_name.setText(patientList.get(position).getPatient_name());
			// When the identity number is empty, the defaults (age 0, sex "M") give the boy icon.
			int age = 0;
			String user_sex = "M";
			if (patientList == null || AbStrUtil.isEmpty(patientList.get(position).getIdentity())) {
			} else {
				String idCard = patientList.get(position).getIdentity().trim();
				age = IdcardUtils.getAgeByIdCard(idCard);
				user_sex = IdcardUtils.getGenderByIdCard(idCard);
			}
			int resId;
			// Under 16 gets a child icon, 16 to 54 an adult icon, and 55 or over an older icon.
			// For example, a female aged 30 gets favicon_lady.
			if ("M".equals(user_sex)) {
				if(age < 16){
					resId = R.drawable.favicon_boy;
				}else if (age < 55) {
					resId = R.drawable.favicon_man;
				} else {
					resId = R.drawable.favicon_old_man;
				}
			} else {
				if(age < 16){
					resId = R.drawable.favicon_girl;
				}else if (age < 55) {
					resId = R.drawable.favicon_lady;
				} else {
					resId = R.drawable.favicon_old_lady;
				}
			}

			// The same placeholder is used for missing, failed and in-progress images, and as the
			// round view's default.
			mAbImageDownloader.setNoImage(resId);
			mAbImageDownloader.setErrorImage(resId);
			mAbImageDownloader.setLoadingImage(resId);
			holder.user_icon.defaultImage = resId;

			// Any other picture value, including null, shows the local placeholder drawable.
			if (patientList.get(position).getPic() != null
					&& patientList.get(position).getPic().matches("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
				String imagesmall = patientList.get(position).getPic();
				holder.user_icon.setImageUrl(imagesmall, mAbImageDownloader);
			} else {
				holder.user_icon.setImageDrawable(getResources().getDrawable(resId));
			}
            // Clears the records and requests the tapped patient's records, remembers the position
            // for onResume, and moves the highlight. It then posts what=2 so the handler updates
            // mPatient. It indexes the static patientdata, which is the list this adapter was
            // built over.
            holder.group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recorddata.size() > 0) {
                        recorddata.clear();
                    }
                    getUserRecord(patientdata.get(position).getPid(), "", "");
                    mPosition = position;
                    changeSelected(position);
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle b = new Bundle();
                    b.putSerializable("patient",patientdata.get(position));
                    msg.setData(b);
                    mHandle.sendMessage(msg);
                }
            });
            // The highlighted avatar shows the selected marker and hides the dark overlay; all
            // others show the overlay.
            if (mSelect == position) {
                holder.user_selected.setVisibility(View.VISIBLE);
                holder.user_dark.setVisibility(View.INVISIBLE);
            } else {
                holder.user_selected.setVisibility(View.GONE);
                holder.user_dark.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView usericon_name;
            private RelativeLayout group;
            private ImageView user_selected;
            private RoundImageView user_dark;
            private RoundImageView user_icon;
        }
    }

    /**
     * Index of the highlighted avatar, shared by PatientAdapter and the handler; mPosition mirrors
     * it for onResume.
     */
    private int mSelect = 0;
    /**
     * Incremented on every getUserRecord call so that only the newest reply is applied.
     */
    private int mRecordRequest = 0;

    /**
     * 获取患者的就诊记录
     */
    public void getUserRecord(String id, String sdate, final String edate) {
        // The HTTP helper is created lazily and shared by both request methods.
        if (mAbHttpUtil == null) {
            mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        }
        AbRequestParams params = new AbRequestParams();
        params.put("patient_id", id);
        // All callers shown pass empty strings for both dates.
        params.put("start", sdate);
        params.put("end", edate);
        // Each call captures its own number. Example: tap patient A (request 1), then B (request
        // 2); if A's reply arrives last, 1 != 2, so it is ignored and the list keeps B's records.
        final int request = ++mRecordRequest;

        mAbHttpUtil.post("http://api.example/mobile1/consult/record_list", params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                if (request != mRecordRequest) {
                    return;
                }
                // Renames short keys in the raw JSON to the TreatRecord field names, so Gson fills
                // the pictures, hospital, department and diagnosis.
                String reText = content.replace("\"c4\"", "\"pic_one\"")
                        .replace("\"c5\"", "\"pic_two\"")
                        .replace("\"c7\"", "\"pic_three\"")
                        .replace("\"c2\"", "\"hospital_title\"")
                        .replace("\"c3\"", "\"department_title\"")
                        .replace("\"c13\"", "\"diagnosis\"");
                Log.e("PersonCenterFragment", "==就诊记录reText" + reText.length());
                if (content != null && content.length() != 0) {
                    try {
                        JSONObject rs = new JSONObject(reText);
                        if (rs.getString("total") != null) {
                            total = rs.getString("total");
                            if(!"0".equals(total)){
                            	noDataContent.setVisibility(View.GONE);
                            } else {
                            	noDataContent.setVisibility(View.VISIBLE);
                            }
                        }
                        // getJSONArray throws JSONException when "message" is missing or not an
                        // array. That exception is caught below and leaves the current records
                        // untouched.
                        if (rs.getJSONArray("message") != null) {
                            String jsonStr = rs.getString("message");
                            Type listType = new TypeToken<ArrayList<TreatRecord>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<TreatRecord> list = gson.fromJson(jsonStr, listType);

                            // The divider is shown only when at least one record came back.
                            if (list.size() > 0) {
                                heiLine.setVisibility(View.VISIBLE);
                            } else {
                                heiLine.setVisibility(View.GONE);
                            }

                            // Refills the shared static list in place and binds a new adapter over
                            // it on every reply.
                            recorddata.clear();
                            recorddata.addAll(list);
                            recordAdapter = new RecordAdapter(getActivity(), recorddata);
                            myRecordListview.setAdapter(recordAdapter);
                            recordAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {
            	// The isAdded checks keep getString and the loading view from being used after the
            	// fragment has been detached.
            	if(isAdded()){
            		loadingView.setCommentMessage(getString(R.string.loading_data_label));
            		loadingView.setStatus(0);
            	}
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
            	if(isAdded()){
            		// Shows the error's message on the loading view with status 1.
            		loadingView.setCommentMessage(error.getMessage());
            		loadingView.setStatus(1);
            	}
            }

			@Override
			public void onFinish() {
				super.onFinish();
				if(isAdded()){
					loadingView.setStatus(2);
				}
			}
        });
    }

    /**
     * 获取用户下的患者
     */
    public void getUserPatient(String id) {
        if (mAbHttpUtil == null) {
            mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
        }
        AbRequestParams params = new AbRequestParams();
        params.put("userid", id);

        mAbHttpUtil.post("http://api.example/mobile1//consult/patient", params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        Log.e("PersonCenterFragment", "==用户下的患者" + statusCode);
                        if (content != null && content.length() != 0) {
                            try {
                                JSONObject rs = new JSONObject(content);
                                // The length check guarantees that index 0 exists for the message
                                // built below.
                                if (rs.getJSONArray("message").length() > 0) {
                                    String jsonStr = rs.getString("message");
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<ArrayList<Patient>>() {
                                    }.getType();
                                    patientdata = new ArrayList<Patient>();
                                    patientdata = gson.fromJson(jsonStr, listType);
                                    
                                    // The records for the chosen patient are loaded by the handler
                                    // rather than here, so the back_pid choice is made in one
                                    // place.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    Bundle in = new Bundle();
                                    in.putSerializable("patient_first", patientdata.get(0));
                                    in.putString("pid", patientdata.get(0).getPid());
                                    msg.setData(in);
                                    mHandle.sendMessage(msg);

                                    patientAdapter = new PatientAdapter(getActivity(), patientdata);
                                    userManageHorlistview.setAdapter(patientAdapter);
                                    patientAdapter.notifyDataSetChanged();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                    }
                });
    }

    public String[] getRecordPic(String pic) {
        // String.split drops trailing empty parts but keeps leading and middle ones, so ",a" gives
        // two parts and "a," gives one.
        return pic.split(",");
    }

    //清空静态数据
    public static void clearData(){
        if(patientdata!=null && patientdata.size()>0){
            patientdata.clear();
        }
        if(recorddata!=null && recorddata.size()>0){
            recorddata.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes are ignored. On RESULT_OK the patients are refetched and the returned
        // owner id is kept in back_pid. The what=1 handler reads back_pid later, when that reply
        // arrives, so it already holds the returned id.
        if(resultCode==Activity.RESULT_OK){
            getUserPatient(userId);
            back_pid = data.getStringExtra("ownerId");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
