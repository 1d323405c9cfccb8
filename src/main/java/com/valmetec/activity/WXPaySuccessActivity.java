/*
 * Confirmation screen shown after a WeChat payment succeeds. Its only interaction is the
 * check-order button. onClick calls getPayorder, which posts the bill number kept in
 * Constant.successPayBillo. It then immediately opens WXPersonalCenterOrderDetailActivity and
 * finishes this screen without waiting for the reply. The request callbacks show and remove a
 * progress dialog, and they toast when parsing or the connection fails.
 */
package com.valmetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.data.Constant;
import com.valmetec.model.PatientData;
import com.valmetec.model.infodata.UserInfo;
import com.valmetec.view.TitleBarView;

import org.json.JSONObject;

public class WXPaySuccessActivity extends BaseActivity implements View.OnClickListener{

    private TitleBarView titlebar;
    private PatientData patientData=new PatientData();
    private String billno;
    private String consult_clinical;
    private String type;
    private String icon;
    private String patient_name;
    private String date;
    private Button check_order;

    @Override
    protected void findViewById() {
        check_order= (Button) findViewById(R.id.check_order);
        titlebar= (TitleBarView) findViewById(R.id.phone_consult_titlebar);
        titlebar.setTitle("支付成功");

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_wxpay_success);
    }

    @Override
    protected void setListener() {
        check_order.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    public void getPayorder(){
        // The bill number is read from a static in Constant rather than from the intent, so it
        // must be set before the button is pressed; mAbhttpUtil is also expected to be non-null
        // here.
        String uid= Constant.successPayBillo;
        AbRequestParams params = new AbRequestParams();
        params.put("billno",uid);
        mAbhttpUtil.post("http://mobileapi.pay.example/mobile3/conorder/view_order",params,new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.i("uid", String.valueOf(content));
                if(content != null && content.length() != 0){
                    JSONObject obj;
                    try {
                        // A body that is not a JSON object ends up in the catch block, which shows
                        // the parse-failure toast and returns.
                        obj = new JSONObject(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(WXPaySuccessActivity.this, "数据解析失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed in onFinish below.
                showProgressDialog("正在登陆,请稍后...");
            }

            @Override
            public void onFinish() {
                super.onFinish();

                removeProgressDialog();

                UserInfo info = Constant.userInfo;

            }

            //获取数据失败会调用这里
            @Override
            public void onFailure(int statusCode, String content,Throwable error) {
                // A failed connection only shows a toast; nothing is retried.
                Toast.makeText(WXPaySuccessActivity.this, "连接服务器失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.check_order:
                // The request is only started here, so its callbacks may still run after the
                // detail screen opens and finish() is called.
                getPayorder();
                Intent intent=new Intent(v.getContext(),WXPersonalCenterOrderDetailActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
