/*
 * Shows one doctor's profile page, fetched by a single GET request when the activity is created.
 * onCreate takes the doctor id from the launching intent and the current user's uid, if one is
 * logged in, and passes both to getDoctorHome. The response listener parses the JSON "message"
 * object into an Expert, stores it in doctor, and fills the avatar, name, title, hospital,
 * department and the two HTML text blocks. A progress dialog covers the request from start to
 * finish. intentClass later forwards the stored doctor's uid to another screen.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.Expert;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个医生的Home页面
 */
public class DoctorsHomeOnlySpecActivity extends BaseActivity {


    @SuppressWarnings("unused")
    private Bundle bundle;
    private TitleBarView titleBar;
    private RoundImageView doctorIcon;
    private TextView doctorName;
    private TextView doctorPosition;
    private TextView doctorHospital;
    private TextView doctorDepartment;
    private TextView territoryContent;
    private TextView introduceContent;
    private String uid;
    /**
     * Holds the last fetched profile and starts as an empty Expert, so intentClass reads this
     * placeholder until a successful response replaces it.
     */
    private Expert doctor = new Expert();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String doctorUid = this.getIntent().getStringExtra("doctorUid");
        // With no logged-in user the request still goes out, with an empty uid parameter.
        if (Constant.userInfo == null) {
            uid = "";
        } else {
            uid = Constant.userInfo.getUid();
        }

        // The request runs asynchronously, and its success handler writes to the view fields, so
        // those fields must be assigned before the response is delivered.
        getDoctorHome(uid, doctorUid);
    }

    @Override
    protected void findViewById() {

        doctorIcon = (RoundImageView) findViewById(R.id.doctor_icon);
        doctorName = (TextView) findViewById(R.id.doctor_name);
        doctorPosition = (TextView) findViewById(R.id.doctor_position);
        doctorHospital = (TextView) findViewById(R.id.doctor_hospital);
        doctorDepartment = (TextView) findViewById(R.id.doctor_department);
        territoryContent = (TextView) findViewById(R.id.territory_content);
        introduceContent = (TextView) findViewById(R.id.introduce_content);
        titleBar = (TitleBarView) findViewById(R.id.titleBar);// 初始化标题

        // The title comes straight from the intent's "doctorName" extra, so it shows before the
        // profile loads.
        titleBar.setTitle(this.getIntent().getStringExtra("doctorName"));
        titleBar.setLeftImg(R.drawable.button_back);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_doctor_home_only_one);
    }

    @Override
    protected void setListener() {
        titleBar.setLeftImgListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Starts the given activity with the stored doctor's uid and the consult type string as
     * extras.
     */
    public void intentClass(Class<?> clazz, String type) {
        Intent intent = new Intent(DoctorsHomeOnlySpecActivity.this, clazz);
        intent.putExtra("uid", doctor.getUid());
        intent.putExtra("consultType", type);
        startActivity(intent);

    }

    /**
     * 获取医生个人主页数据
     */
    public void getDoctorHome(String uid, String did) {
        // Reuses the inherited HTTP helper when it is already set and creates it only on first
        // use.
        if (mAbhttpUtil == null) {
            mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
        }
        AbRequestParams params = new AbRequestParams();
        params.put("uid", uid);
        params.put("did", did);
        mAbhttpUtil.get("https://mobileapi.clinic-app.example/mobile5/doctor?",
                params, new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        if (content != null && content.length() != 0) {
                            // Renames the server's "hospital" and "department" keys anywhere in
                            // the text so Gson fills Expert's *_title fields; for example
                            // "hospital" : "X" becomes "hospital_title":"X".
                            content = content.replaceAll("\"hospital\"\\s*:", "\"hospital_title\":").replaceAll("\"department\"\\s*:", "\"department_title\":");
                            try {
                                JSONObject object = new JSONObject(content);
                                // getJSONObject throws JSONException when "message" is missing or
                                // is not an object, and the catch below only logs it, leaving the
                                // views unfilled.
                                if (object.getJSONObject("message") != null) {
                                    // Takes the message object back as a string so Gson can map it
                                    // onto Expert.
                                    String jsonStr = object.getString("message");
                                    Expert doctorInfo = new Expert();
                                    Gson gson = new Gson();
                                    doctorInfo = gson.fromJson(jsonStr, Expert.class);
                                    DoctorsHomeOnlySpecActivity.this.doctor = doctorInfo;
                                    // 加载图像
                                    AbImageDownloader mAbImageDownloader = new AbImageDownloader(getApplication());
                                    // The downloader is sized to 50 by 50 for the round avatar.
                                    mAbImageDownloader.setHeight(50);
                                    mAbImageDownloader.setWidth(50);
                                    doctorIcon.setImageUrl(doctorInfo.getPic(), mAbImageDownloader);
                                    doctorName.setText(doctorInfo.getDoctor_name());
                                    // A null or empty clinical title hides the position view
                                    // entirely rather than leaving a blank gap.
                                    if (doctorInfo.getClinical_title() != null && !"".equals(doctorInfo.getClinical_title())) {
                                        doctorPosition.setVisibility(View.VISIBLE);
                                        doctorPosition.setText(doctorInfo.getClinical_title());
                                    } else {
                                        doctorPosition.setVisibility(View.GONE);
                                    }
                                    doctorDepartment.setText(doctorInfo.getDepartment_title());
                                    doctorHospital.setText(doctorInfo.getHospital_title());
                                    // Territory and introduction arrive as HTML markup and are
                                    // rendered with Html.fromHtml, while a null value becomes an
                                    // empty string.
                                    territoryContent.setText(doctorInfo.getTerritory() == null ? "" : Html.fromHtml(doctorInfo.getTerritory()));
                                    introduceContent.setText(doctorInfo.getIntroduce() == null ? "" : Html.fromHtml(doctorInfo.getIntroduce()));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    @Override
                    public void onStart() {
                        super.onStart();
                        // Paired with onFinish, which removes this dialog whether the request
                        // succeeds or fails.
                        showProgressDialog(getResources().getString(R.string.loading_data_label));
                    }


                    @Override
                    public void onFinish() {
                        super.onFinish();
                        removeProgressDialog();
                    }


                    @Override
                    public void onFailure(int statusCode, String content,
                            Throwable error) {
                        // Network or HTTP failure only shows a toast, and the page keeps whatever
                        // it already displays.
                        Toast.makeText(getApplicationContext(), "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
