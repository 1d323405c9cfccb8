/*
 * Shows one doctor's home page: a header with photo, name, title, hospital and department, a row
 * of three tabs, and a pager holding three fragments. onCreate reads the doctor id from the intent
 * and queues a doctor request. The reply is parsed into an Expert, which fills the header and is
 * passed to the fragments through two static listener fields that they register. A second copy of
 * the tab row is shown or hidden by FloatView callbacks, and the three selected methods style both
 * rows alike, whether the tab was tapped or the page swiped.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.fragment.ExpertDiseaseCaseFragment;
import com.valmetec.fragment.ExpertSpecialityFragment;
import com.valmetec.fragment.ExpertTrendsFragment;
import com.valmetec.model.Dynamic;
import com.valmetec.model.Expert;
import com.valmetec.util.AppManager;
import com.valmetec.view.FloatView;
import com.valmetec.view.MeasureViewPage;
import com.valmetec.view.RoundImageView;
import com.valmetec.view.TitleBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家首页
 */
public class ExpertHomeFloatViewActivity extends BaseActivity {

    private List<RadioButton> RadioButtonList;
    private RadioGroup expertRadioGroup;
    private FragmentManager fragmentManager;
    private RadioButton soecialityRadioBtn;
    private RadioButton tendsRadioBtn; // 动态
    private RadioButton caseRadioBtn; // 病历
    private ImageView rbtnView1; // 专业能力
    private ImageView rbtnView2; // 行医动态
    private ImageView rbtnView3; // 病例
    private MeasureViewPage fragmentExpertContent;
    private FragmentPagerAdapter pagerAdapter;
    private RadioButton[] buttons = null;
    /**
     * Page fragments in tab order. The adapter serves positions 0 to 2 from this list, so its
     * order must match the setCurrentItem values and the onPageSelected switch.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private RoundImageView doctorIcon;
    private TextView doctorName;
    private TextView doctorPosition;//职位
    private TextView doctorHospital;//医院
    private TextView doctorDepartment;//科室
    private Button expert_btnNetowrk; // 网络咨询
    private Button expert_btnPhone; // 电话咨询
    private Button expert_btnFace; // 面对面咨询

    /**
     * Static, so one registration is shared by every instance of this activity. getDoctorHome
     * calls both listeners directly, so each must be set before a doctor reply arrives.
     */
    public static SpecialitlyFragmentListener specialitlyFragmentListener;
    public static DynamicFragmentListener dynamicFragmentListener;

    /**
     * Copies of the tab row inside radioBtnGroupStay. Every select method styles them the same way
     * as the inline row, so the two rows always agree.
     */
    private RadioButton soecialityRadioBtnStay;
    private RadioButton tendsRadioBtnStay; // 动态
    private RadioButton caseRadioBtnStay; // 病历
    private ImageView rbtnViewStay1; // 专业能力
    private ImageView rbtnViewStay2; // 行医动态
    private ImageView rbtnViewStay3; // 病例

    private TitleBarView titleBar;
    private FloatView floatView;
    /**
     * Starts as an empty Expert and is replaced by the parsed doctor on a successful reply, so it
     * is not null before the request finishes.
     */
    private Expert doctor = new Expert();
    /**
     * Sent as the uid query parameter. It is an empty string when Constant.userInfo is null.
     */
    private String uid;

    /**
     * 传递专家首页头部 参数
     */
    public interface SpecialitlyFragmentListener {
        /**
         * Receives the parsed doctor, synchronously, inside the success callback of getDoctorHome.
         */
        public void setOnSpecialitly(Expert expert);
    }

    public static void setSpecialitlyFragmentListener(SpecialitlyFragmentListener listener) {
        // Overwrites any earlier listener, so only the latest registration is called.
        specialitlyFragmentListener = listener;
    }

    /**
     * 传递专家动态参数
     */
    public interface DynamicFragmentListener {
        /**
         * getDoctorHome calls this with a null list and only the doctor filled in.
         */
        public void setOnDynamic(List<Dynamic> dynamics, Expert expert);
    }

    public static void setDynamicFragmentListener(DynamicFragmentListener listener) {
        dynamicFragmentListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fragmentExpertContent and floatView are used just below, so the view fields must already
        // be set when super.onCreate returns.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent. The value is passed on unchanged
        // as the did parameter.
        String doctorUid = intent.getStringExtra("doctorUid");
        if (Constant.userInfo == null) {
            uid = "";
        } else {
            uid = Constant.userInfo.getUid();
        }
        //获取医生首页: asked once the pager has laid out its pages, whose fragments take the answer
        fragmentExpertContent.post(new Runnable() {
            @Override
            public void run() {
                getDoctorHome(uid, doctorUid);
            }
        });

        // The first argument is the inline tab row and the second is the scroll view it lives in.
        // The listener swaps between the inline row and the stay row.
        floatView.setStayView(findViewById(R.id.radioBtnGroup), (ScrollView) findViewById(R.id.scrollview), new FloatView.StayViewListener() {

            @Override
            public void onStayViewShow() {
                findViewById(R.id.radioBtnGroupStay).setVisibility(View.VISIBLE); // 显示抓住的view

                // The row is hidden from a worker thread only through mHandler, so the visibility
                // change still runs on the main thread, one message later. Thread.sleep blocks the
                // current thread for 4 ms before the worker starts.
                MyThread myThread = new MyThread();
                Thread thread = new Thread(myThread);
                try {
                    Thread.sleep(4);
                    thread.start();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStayViewGone() {
                // Undoes both steps of onStayViewShow: it hides the stay row and makes the inline
                // row visible again after the handler set it INVISIBLE. INVISIBLE keeps the row's
                // space in the layout, so the content below does not jump.
                findViewById(R.id.radioBtnGroupStay).setVisibility(View.GONE);

                findViewById(R.id.fragment_radiogroup).setVisibility(View.VISIBLE);

            }

        });

        // initData attaches the adapter. Until it runs, the pager has no pages.
        initFragment();
        initData();
    }

    public class MyThread implements Runnable {
        @Override
        public void run() {
            // Sends what = 1, the only code mHandler acts on.
            Message msg = Message.obtain();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created as a field during construction, so it is bound to the main looper and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                findViewById(R.id.fragment_radiogroup).setVisibility(View.INVISIBLE);
            }
        }
    };

    private void initData() {
        fragmentList.add(new ExpertSpecialityFragment());
        fragmentList.add(new ExpertTrendsFragment());
        fragmentList.add(new ExpertDiseaseCaseFragment());

        // getItem returns the same instances each time from fragmentList. It does not build new
        // fragments.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

        };
        fragmentExpertContent.setAdapter(pagerAdapter);
    }


    /**
     * 初始化Fragment
     */
    private void initFragment() {

        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void findViewById() {
        expert_btnNetowrk = (Button) findViewById(R.id.btn_consult_network);
        expert_btnPhone = (Button) findViewById(R.id.btn_consult_phone);
        expert_btnFace = (Button) findViewById(R.id.btn_consult_face);


        expertRadioGroup = (RadioGroup) findViewById(R.id.fragment_radiogroup);
        soecialityRadioBtn = (RadioButton) findViewById(R.id.expert_home_speciality);
        tendsRadioBtn = (RadioButton) findViewById(R.id.expert_home_trends);
        caseRadioBtn = (RadioButton) findViewById(R.id.expert_home_disease_case);
        rbtnView1 = (ImageView) findViewById(R.id.btn_line1);
        rbtnView2 = (ImageView) findViewById(R.id.btn_line2);
        rbtnView3 = (ImageView) findViewById(R.id.btn_line3);
        fragmentExpertContent = (MeasureViewPage) findViewById(R.id.fragment_expert_viewpager);
        doctorIcon = (RoundImageView) findViewById(R.id.doctor_icon);
        doctorName = (TextView) findViewById(R.id.doctor_name);
        doctorPosition = (TextView) findViewById(R.id.doctor_position);
        doctorHospital = (TextView) findViewById(R.id.doctor_hospital);
        doctorDepartment = (TextView) findViewById(R.id.doctor_department);

        soecialityRadioBtnStay = (RadioButton) findViewById(R.id.expert_home_speciality_stay);
        tendsRadioBtnStay = (RadioButton) findViewById(R.id.expert_home_trends_stay);
        caseRadioBtnStay = (RadioButton) findViewById(R.id.expert_home_disease_case_stay);
        rbtnViewStay1 = (ImageView) findViewById(R.id.btn_line1_stay);
        rbtnViewStay2 = (ImageView) findViewById(R.id.btn_line2_stay);
        rbtnViewStay3 = (ImageView) findViewById(R.id.btn_line3_stay);

        floatView = (FloatView) findViewById(R.id.refreshview);


        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitle("医生姓名");
        titleBar.setLeftImg(R.drawable.button_back);
        titleBar.setRightDrawable(R.drawable.nav_button_share);
    }


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_expert_home_add_floatview);
    }

    @Override
    protected void setListener() {
        // One shared listener serves all nine buttons and dispatches on the view id.
        expert_btnNetowrk.setOnClickListener(listener);
        expert_btnPhone.setOnClickListener(listener);
        expert_btnFace.setOnClickListener(listener);
        soecialityRadioBtn.setOnClickListener(listener);
        tendsRadioBtn.setOnClickListener(listener);
        caseRadioBtn.setOnClickListener(listener);
        soecialityRadioBtnStay.setOnClickListener(listener);
        tendsRadioBtnStay.setOnClickListener(listener);
        caseRadioBtnStay.setOnClickListener(listener);
        fragmentExpertContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Keeps the highlight in step when the user swipes. Positions other than 0 to 2
                // are ignored.
                switch (arg0) {
                    case 0:
                        selectedSoeciality();
                        break;
                    case 1:
                        selectedTrends();
                        break;
                    case 2:
                        selectedCase();
                        break;


                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        titleBar.setLeftImgListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 点击事件处理
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        // Reused by both consultation cases. Each click assigns a new Intent before starting it.
        private Intent intent;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The tabs are restyled first and the pager moves second. When the page actually
                // changes, setCurrentItem also fires onPageSelected, which applies the same
                // styling again.
                case R.id.expert_home_speciality:
                    selectedSoeciality();
                    fragmentExpertContent.setCurrentItem(0);
                    break;

                case R.id.expert_home_trends:
                    selectedTrends();
                    fragmentExpertContent.setCurrentItem(1);
                    break;

                case R.id.expert_home_disease_case:
                    selectedCase();
                    fragmentExpertContent.setCurrentItem(2);
                    break;

                case R.id.btn_consult_network:
                    // Starts the network consultation screen, then calls finishActivity on the
                    // shared AppManager.
                    intent = new Intent(ExpertHomeFloatViewActivity.this, NetworkConsultActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.btn_consult_phone:
                    // Shows a toast before opening the phone consultation screen.
                    Toast.makeText(getApplicationContext(), "电话咨询", Toast.LENGTH_SHORT).show();
                    intent = new Intent(ExpertHomeFloatViewActivity.this, PhoneConsultActivity.class);
                    startActivity(intent);
                    AppManager.getAppManager().finishActivity();
                    break;
                case R.id.expert_home_speciality_stay:
                    selectedSoeciality();
                    fragmentExpertContent.setCurrentItem(0);
                    break;

                case R.id.expert_home_trends_stay:
                    selectedTrends();
                    fragmentExpertContent.setCurrentItem(1);
                    break;

                case R.id.expert_home_disease_case_stay:
                    selectedCase();
                    fragmentExpertContent.setCurrentItem(2);
                    break;
            }
        }

    };

    /**
     * 处理 选中专业能力
     */
    private void selectedSoeciality() {
        // The chosen tab gets the highlight text colour and the highlight underline, and the other
        // two get the plain pair. The same is done for the stay row. Adding a tab means editing
        // all three select methods.
        soecialityRadioBtn.setTextColor(0xFF00907F);
        rbtnView1.setBackgroundColor(0xFF00A693);
        tendsRadioBtn.setTextColor(0xFF747474);
        rbtnView2.setBackgroundColor(0xFFEDEDED);
        caseRadioBtn.setTextColor(0xFF747474);
        rbtnView3.setBackgroundColor(0xFFEDEDED);

        soecialityRadioBtnStay.setTextColor(0xFF00907F);
        rbtnViewStay1.setBackgroundColor(0xFF00A693);
        tendsRadioBtnStay.setTextColor(0xFF747474);
        rbtnViewStay2.setBackgroundColor(0xFFEDEDED);
        caseRadioBtnStay.setTextColor(0xFF747474);
        rbtnViewStay3.setBackgroundColor(0xFFEDEDED);
    }

    /**
     * 处理 选中行医动态
     */
    private void selectedTrends() {
        // Same pattern as selectedSoeciality, with the second tab highlighted on both rows.
        soecialityRadioBtn.setTextColor(0xFF747474);
        rbtnView1.setBackgroundColor(0xFFEDEDED);
        tendsRadioBtn.setTextColor(0xFF00907F);
        rbtnView2.setBackgroundColor(0xFF00A693);
        caseRadioBtn.setTextColor(0xFF747474);
        rbtnView3.setBackgroundColor(0xFFEDEDED);

        soecialityRadioBtnStay.setTextColor(0xFF747474);
        rbtnViewStay1.setBackgroundColor(0xFFEDEDED);
        tendsRadioBtnStay.setTextColor(0xFF00907F);
        rbtnViewStay2.setBackgroundColor(0xFF00A693);
        caseRadioBtnStay.setTextColor(0xFF747474);
        rbtnViewStay3.setBackgroundColor(0xFFEDEDED);
    }

    /**
     * 处理 选中病例
     */
    private void selectedCase() {
        // Same pattern, with the third tab highlighted on both rows.
        soecialityRadioBtn.setTextColor(0xFF747474);
        rbtnView1.setBackgroundColor(0xFFEDEDED);
        tendsRadioBtn.setTextColor(0xFF747474);
        rbtnView2.setBackgroundColor(0xFFEDEDED);
        caseRadioBtn.setTextColor(0xFF00907F);
        rbtnView3.setBackgroundColor(0xFF00A693);

        soecialityRadioBtnStay.setTextColor(0xFF747474);
        rbtnViewStay1.setBackgroundColor(0xFFEDEDED);
        tendsRadioBtnStay.setTextColor(0xFF747474);
        rbtnViewStay2.setBackgroundColor(0xFFEDEDED);
        caseRadioBtnStay.setTextColor(0xFF00907F);
        rbtnViewStay3.setBackgroundColor(0xFF00A693);
    }


    /**
     * 医生首页
     *
     * @param uid 用户id
     * @param did 医生id
     */
    public void getDoctorHome(String uid, String did) {
        // The HTTP helper is created on first use from the application context and reused by later
        // requests.
        if (mAbhttpUtil == null) {
            mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
        }
        final AbRequestParams params = new AbRequestParams();
        params.put("uid", uid);
        params.put("did", did);
        mAbhttpUtil.get("http://api.medical-app.example/mobile5/doctor?", params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                if (content != null && content.length() != 0) {
                    // Renames the keys so Gson fills the hospital_title and department_title
                    // fields. For example, {"hospital" : "A"} becomes {"hospital_title":"A"}. The
                    // pattern matches anywhere in the raw text, including nested objects.
                    String contentRe = content.replaceAll("\"hospital\"\\s*:", "\"hospital_title\":").replaceAll("\"department\"\\s*:", "\"department_title\":");
                    try {
                        JSONObject object = new JSONObject(contentRe);
                        JSONObject messageObject = null;
                        // getJSONObject throws a JSONException when message is missing or is not
                        // an object. The catch below logs it, and the header keeps its placeholder
                        // values.
                        if ((messageObject = object.getJSONObject("message")) != null) {
                            // The message object is read back as raw text so Gson can map it onto
                            // Expert.
                            String jsonStr = object.getString("message");
                            Expert doctorInfo = new Expert();
                            Gson gson = new Gson();
                            doctorInfo = gson.fromJson(jsonStr, Expert.class);
                            doctor = doctorInfo;
                            // The downloader is sized to 50 by 50 and used only for the round
                            // doctor icon.
                            AbImageDownloader mAbImageDownloader = new AbImageDownloader(ExpertHomeFloatViewActivity.this.getApplication());
                            mAbImageDownloader.setHeight(50);
                            mAbImageDownloader.setWidth(50);//设置缩略图宽度
                            // Both listeners are called right here in the network callback, so
                            // each fragment must have registered before this point.
                            specialitlyFragmentListener.setOnSpecialitly(doctorInfo);
                            dynamicFragmentListener.setOnDynamic(null, doctorInfo);
                            titleBar.setTitle(doctorInfo.getDoctor_name());
                            doctorIcon.setImageUrl(doctorInfo.getPic(), mAbImageDownloader);
                            doctorName.setText(doctorInfo.getDoctor_name());

                            // Null or empty clinical titles hide the position view, and VISIBLE
                            // restores it on a later reply. Department and hospital are set
                            // whatever their values.
                            if (doctorInfo.getClinical_title() == null || "".equals(doctorInfo.getClinical_title())) {
                                doctorPosition.setVisibility(View.GONE);
                            } else {
                                doctorPosition.setVisibility(View.VISIBLE);
                                doctorPosition.setText(doctorInfo.getClinical_title());
                            }
                            doctorDepartment.setText(doctorInfo.getDepartment_title());
                            doctorHospital.setText(doctorInfo.getHospital_title());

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
                // Any failure only shows a toast. The header and the fragments receive nothing.
                Toast.makeText(getApplicationContext(), "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();

            }

        });
    }

    /**
     * 医生动态
     *
     * @param did 医生id
     */
    public void getDoctorDynamic(String did) {
        if (mAbhttpUtil == null) {
            mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
        }
        AbRequestParams params = new AbRequestParams();

        // Only the doctor id is sent. This request has no uid.
        params.put("did", did);

        mAbhttpUtil.get("http://api.medical-app.example/mobile5/doctor_dynamic?", params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                if (content != null && content.length() != 0) {
                    List<Dynamic> dyn = new ArrayList<Dynamic>();
                    Type listType = new TypeToken<ArrayList<Dynamic>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // The whole body is read as a JSON array of Dynamic objects. A body that is
                    // not an array makes Gson throw JsonSyntaxException, which this callback does
                    // not catch.
                    dyn = gson.fromJson(content, listType);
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
                // Same failure toast as getDoctorHome.
                Toast.makeText(getApplicationContext(), "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();

            }

        });
    }
}
