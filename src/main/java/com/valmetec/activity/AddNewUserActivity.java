/*
 * Lets the user create a patient record or edit an existing one, then sends it to the server. The
 * intent extra addPatientType picks the mode in onCreate. "0" creates a patient without an ID card
 * number and hides that row. "1" and "4" create a patient who needs a valid ID card number, and
 * "3" edits a patient, filling the form from intent extras. The save button checks the form in a
 * fixed order and calls addPatientToServer, whose response listener either shows a success dialog
 * that closes the screen or allows saving again.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.util.IdcardUtils;
import com.valmetec.util.ViewUtils;
import com.valmetec.view.TitleBarView;

import org.json.JSONObject;

public class AddNewUserActivity extends BaseActivity implements OnClickListener {
    private String name;
    private String age;
    private String sex;
    private String idCard;
    /**
     * Server id of the patient being edited; it is only filled in mode "3" and is sent as
     * patient_id.
     */
    private String id;
    private EditText patient_name;
    private TextView patient_sex;
    private EditText patient_age;
    private Button btn_choice_sex1;
    private Button btn_choice_sex2;
    private Button btn_choice_cancle;
    private TitleBarView titleBar;
    private RelativeLayout patient_sex_rl;
    /**
     * Sex-choice popup, created by the first showPopMenuPhoto call and reused by later calls.
     */
    private PopupWindow mpopupWindowChiocePhoto;
    private TextView save;
    private EditText patient_idCard;
    private RelativeLayout patient_idCard_rl;
    private Intent intent;

    private String addPatientType; // 0 表示不需要身份证验证

    /**
     * Blocks duplicate submissions. It is cleared as soon as a request is sent and set back to
     * true on every outcome except state 202, so extra taps while a request is pending, or after
     * success, send nothing.
     */
    private Boolean add = true;
    /**
     * Message shown in the success dialog; onCreate switches it to the edit wording in mode "3".
     */
    private String success = "新建患者成功";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on super.onCreate having already inflated the layout and bound the view fields,
        // since titleBar and the inputs are used right below.
        addPatientType = this.getIntent().getStringExtra("addPatientType");
        if (addPatientType.equals("0") || addPatientType.equals("1")
                || addPatientType.equals("4")) {
            titleBar.setTitle("新建患者");
            if (addPatientType.equals("0")) {
                patient_idCard_rl.setVisibility(View.GONE);
            }
        } else if (addPatientType.equals("3")) {
            titleBar.setTitle("编辑患者");
            success = "编辑患者成功";
            // Edit mode fills the form from extras. The sex text is used as it arrives, and
            // addPatientToServer sends patient_sex only when that text matches one of the two
            // choice strings.
            name = this.getIntent().getStringExtra("patient_name");
            age = this.getIntent().getStringExtra("patient_age");
            sex = this.getIntent().getStringExtra("patient_sex");
            idCard = this.getIntent().getStringExtra("patient_idCard");
            id = this.getIntent().getStringExtra("patient_id");
            patient_name.setText(name);
            patient_age.setText(age);
            patient_sex.setText(sex);
            // An absent or empty ID card extra leaves the field blank, but in this mode the save
            // button still requires a valid number before sending.
            if (idCard != null && idCard.length() != 0) {
                patient_idCard.setText(idCard);
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        // Handles only the three popup buttons wired in showPopMenuPhoto. Each one dismisses the
        // popup and writes the choice into patient_sex, which the save checks and
        // addPatientToServer later read back as text.
        switch (arg0.getId()) {
        case R.id.choice_sex_1: // 男
            mpopupWindowChiocePhoto.dismiss();
            patient_sex.setText("男");
            break;
        case R.id.choice_sex_2: // 女
            mpopupWindowChiocePhoto.dismiss();
            patient_sex.setText("女");
            break;
        case R.id.choice_sex_cancle:
            mpopupWindowChiocePhoto.dismiss();
            // Cancelling restores the placeholder text, and the save checks treat that text as no
            // sex chosen.
            patient_sex.setText("必填");
            break;
        }
    }

    @Override
    protected void findViewById() {
        patient_name = (EditText) findViewById(R.id.add_patient_name2);
        patient_sex_rl = (RelativeLayout) findViewById(R.id.add_patient_sex);
        patient_sex = (TextView) findViewById(R.id.add_patient_sex2);
        patient_age = (EditText) findViewById(R.id.add_patient_age2);
        patient_idCard = (EditText) findViewById(R.id.add_patient_idCard2);
        patient_idCard_rl = (RelativeLayout) findViewById(R.id.add_patient_idCard);
        save = (TextView) findViewById(R.id.add_user_save);
        titleBar = (TitleBarView) findViewById(R.id.add_patient_titlebar);
        // Default title; onCreate replaces it for modes "0", "1", "3" and "4", so any other mode
        // keeps this one.
        titleBar.setTitle("新建患者");
        titleBar.setLeftImg(R.drawable.button_back);
        titleBar.setLeftImgListener(new OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                finish();
            }
        });
        save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checks run in order and only the first failure is shown: name present, name 2 to
                // 6 characters, sex chosen, age present, age from 0 to 150 inclusive, then the ID
                // card rules for the mode. For example, a 7-character name stops at the length
                // check, and age 151 stops at the range check while 150 passes.
                if (patient_name.getText().toString().length() == 0
                        || patient_name.getText().toString() == null) {
                    showToast("姓名不能为空");
                } else if (patient_name.getText().toString().length() < 2
                        || patient_name.getText().toString().length() > 6) {
                    showToast("姓名应为2到6个字");
                } else if (patient_sex.getText().length() == 0
                        || patient_sex.getText() == null
                        || patient_sex.getText().equals("必填")) {
                    showToast("性别不能为空");
                } else if (patient_age.getText().toString().length() == 0
                        || patient_sex.getText().toString() == null) {
                    showToast("年龄不能为空");
                } else if (Integer.parseInt(patient_age.getText().toString()) > 150
                        || Integer
                                .parseInt(patient_age.getText().toString()) < 0) {
                    showToast("请输入正常的年龄值");
                } else if (addPatientType.equals("1")
                        || addPatientType.equals("3")
                        || addPatientType.equals("4")) {
                    // Modes that need an ID card require it to be non-empty and to pass
                    // IdcardUtils.validateCard before anything is sent.
                    if (patient_idCard.getText().toString().length() == 0
                            || patient_idCard.getText().toString() == null) {
                        showToast("身份证号不能为空");
                    } else if (!IdcardUtils.validateCard(patient_idCard
                            .getText().toString())) {
                        showToast("你输入的身份证不合法");
                    } else {
                        // Sends only when no request is already in flight, then blocks further
                        // sends until the response listener allows them again.
                        if (add) {
                            addPatientToServer();
                            add = false;
                        }
                    }
                } else if (addPatientType.equals("0")) {
                    if (add) {
                        addPatientToServer();
                        add = false;
                    }
                } else {
                    // Any mode other than "0", "1", "3" or "4" never reaches the server.
                    showToast("传参异常");
                }
            }
        });
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_add_new_user);
    }

    @Override
    protected void setListener() {
        // Tapping the sex row opens the choice popup instead of a text input.
        patient_sex_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showPopMenuPhoto();
            }
        });
    }

    /**
     * 新增患者到服务器
     * */
    public void addPatientToServer() {
        // Builds the form parameters from the current mode and inputs. type is "0" only for the
        // no-ID-card mode, and edit mode adds patient_id so the request refers to that record.
        AbRequestParams params = new AbRequestParams();
        params.put("uid", Constant.userInfo.getUid());
        if (addPatientType.equals("1") || addPatientType.equals("4")) {
            params.put("type", "1");
            params.put("patient_itentity", patient_idCard.getText().toString());
        } else if (addPatientType.equals("0")) {
            params.put("type", "0");
            params.put("patient_itentity", "");
        } else if (addPatientType.equals("3")) {
            params.put("type", "1");
            params.put("patient_itentity", patient_idCard.getText().toString());
            params.put("patient_id", id);
        }
        params.put("patient_name", patient_name.getText().toString());
        // Maps the displayed choice to the server code: the male text gives "1", the female text
        // gives "0", and any other text leaves patient_sex out of the request.
        if (patient_sex.getText().equals("男")) {
            params.put("patient_sex", "1");
        } else if (patient_sex.getText().equals("女")) {
            params.put("patient_sex", "0");
        }
        params.put("patient_age", patient_age.getText().toString());
        // The uid and cookie both come from the shared Constant.userInfo, so it must be set before
        // saving.
        params.put("cookie", Constant.userInfo.getCookie());

        mAbhttpUtil.post("http://api.example/mobile5/consult/addpatient?", params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onSuccess(int statusCode,
                            final String content) {
                        // An empty response body counts as a failure and allows saving again.
                        if (content != null && content.length() != 0) {
                            try {
                                JSONObject object = new JSONObject(content);
                                int state = object.getInt("state");
                                // State 202 means success: the form is cleared and a dialog with
                                // the success message is shown. add stays false, so save does
                                // nothing more while the dialog's button is pending; that button
                                // finishes the activity.
                                if (state == 202) {
                                    patient_name.setText(null);
                                    patient_age.setText(null);
                                    patient_sex.setText(null);
                                    new AlertDialog.Builder(AddNewUserActivity.this)
                                            .setMessage(success)
                                            // 设置内容
                                            .setPositiveButton(
                                                    "确定",// 设置确定按钮
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int arg1) {
                                                            AddNewUserActivity.this.finish();
                                                        }

                                                    }).create()// 创建
                                            .show();
                                } else if (state == -406) { // 身份证号已经存在
                                    showToast("身份证号已存在");
                                    add = true;
                                } else if (state == -202) { // 姓名不能为空
                                    showToast("姓名不能为空");
                                    add = true;
                                } else if (state == -1001) { // 非法操作
                                    showToast("非法操作");
                                    add = true;
                                } else {
                                    // Any other state code falls back to a general failure toast
                                    // and allows saving again.
                                    showToast("添加失败");
                                    add = true;
                                }
                            } catch (Exception e) {
                                // A body that is not JSON, or that has no integer state, ends here
                                // and also allows saving again.
                                showToast("添加失败");
                                add = true;
                            }
                        } else {
                            showToast("添加失败");
                            add = true;
                        }
                    }

                    @Override
                    public void onStart() {
                        // 开始执行前
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        // 完成后调用，失败，成功，都要调
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode,
                            String content, Throwable error) {
                        // Network or HTTP failures show no message but allow saving again, so the
                        // user can tap save once more.
                        add = true;
                    }
                });
    }

    /**
     * 展示popWindow
     * */
    private void showPopMenuPhoto() {
        // The popup content is inflated again on each show, so the three buttons and their
        // listeners are bound anew every time.
        View view = ViewUtils.inflaterView(getApplicationContext(), null,
                R.layout.activity_choice_sex);
        btn_choice_sex1 = (Button) view.findViewById(R.id.choice_sex_1);
        btn_choice_sex2 = (Button) view.findViewById(R.id.choice_sex_2);
        btn_choice_cancle = (Button) view.findViewById(R.id.choice_sex_cancle);
        btn_choice_sex1.setOnClickListener(this);
        btn_choice_sex2.setOnClickListener(this);
        btn_choice_cancle.setOnClickListener(this);
        // The content fills the screen, so a tap on the backdrop outside the buttons dismisses the
        // popup without changing the sex text.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopupWindowChiocePhoto.dismiss();
            }
        });
        // 对popWindow添加动画
        view.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.fade_in));
        RelativeLayout linear_choice_edit_user = (RelativeLayout) view
                .findViewById(R.id.line);
        linear_choice_edit_user.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.push_bottom_in));
        // The PopupWindow is created once with full-screen size, focus and outside touch enabled,
        // then reused with each new content view.
        if (mpopupWindowChiocePhoto == null) {
            mpopupWindowChiocePhoto = new PopupWindow(this);// 设置popupWindow对象
            mpopupWindowChiocePhoto.setWidth(LayoutParams.MATCH_PARENT);
            mpopupWindowChiocePhoto.setHeight(LayoutParams.MATCH_PARENT);
            // 设置背景
            mpopupWindowChiocePhoto.setBackgroundDrawable(new BitmapDrawable());
            mpopupWindowChiocePhoto.setFocusable(true);
            mpopupWindowChiocePhoto.setOutsideTouchable(true);
        }
        mpopupWindowChiocePhoto.setContentView(view);
        // 输入法弹出时调整界面大小
        mpopupWindowChiocePhoto
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // titleBar serves only as the anchor view that gives the window; Gravity.BOTTOM places the
        // popup content at the bottom of the screen.
        mpopupWindowChiocePhoto.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
        mpopupWindowChiocePhoto.update();
    }
}
