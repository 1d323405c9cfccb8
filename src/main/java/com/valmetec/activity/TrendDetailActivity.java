/*
 * Shows the full text of one doctor dynamic entry loaded from the server. Callers launch it with
 * "did", "dcaid" and an optional "image" extra. onCreate sends the two ids in a GET request. The
 * success callback parses the JSON body with Gson into a DynamicDetail and fills the title,
 * author, date and HTML body views. The image view is shown only when the "image" extra is
 * present. The view fields are looked up in findViewById and read later by that callback, so they
 * must be assigned before a response arrives.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sample.AbNetworkImageView;
import com.google.gson.Gson;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.model.DynamicDetail;
import com.valmetec.view.TitleBarView;

/**
 * 动态详情页
 *
 */
public class TrendDetailActivity extends BaseActivity {

    private TitleBarView titleBar;
    /**
     * Starts as an empty object and is replaced by the parsed result on success; an empty response
     * leaves it untouched.
     */
    private DynamicDetail dynamicDetail=new DynamicDetail();
    private TextView title;
    private TextView doctorName;
    private TextView addDate;
    private TextView contents;
    private AbNetworkImageView imageUrl;
    private  Handler handler ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler=new Handler();

        // When the screen is opened through showTrendDetailActivity, no extras are set, so both
        // ids arrive here as null.
        getDynamicDetail(getIntent().getStringExtra("did"), getIntent().getStringExtra("dcaid"));

    }

    @Override
    protected void findViewById() {
        title= (TextView) findViewById(R.id.detail_title);
        doctorName= (TextView) findViewById(R.id.detail_source_name);
        addDate= (TextView) findViewById(R.id.detail_source_date);
        contents= (TextView) findViewById(R.id.detail_body_text);
        imageUrl= (AbNetworkImageView) findViewById(R.id.detail_image);
        titleBar= (TitleBarView) findViewById(R.id.titleBar);
        // The left image closes the screen; the share icon on the right gets no listener here.
        titleBar.setTitle("动态详情");
        titleBar.setLeftImg(R.drawable.button_back);
        titleBar.setRightDrawable(R.drawable.nav_button_share);
        titleBar.setLeftImgListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_expert_trend_detail);
    }

    @Override
    protected void setListener() {

    }

    public static void showTrendDetailActivity(Context con){
        Intent intent=new Intent(con,TrendDetailActivity.class);
        con.startActivity(intent);
    }

    /**
     * A null image is stored as-is, and onSuccess then hides the image view.
     */
    public static void showTrendDetailActivityHasData(Context con,String did,String dcaid,String image){
        Intent intent=new Intent(con,TrendDetailActivity.class);
        intent.putExtra("did",did);
        intent.putExtra("dcaid",dcaid);
        intent.putExtra("image",image);
        con.startActivity(intent);
    }

    public void getDynamicDetail(String did,String dcaid){


        // The HTTP helper is created from the application context only when it is still null, so
        // an existing instance is reused.
        if(mAbhttpUtil==null) mAbhttpUtil = AbHttpUtil.getInstance(getApplication());

        AbRequestParams params = new AbRequestParams();
        params.put("did",did);
        params.put("dcaid", dcaid);
        mAbhttpUtil.get("http://mobileapi.app.example/mobile5/doctor_dynamic/detail?",params,new AbStringHttpResponseListener() {
            //获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                // A null or empty body skips every view update, so the layout keeps its default
                // text.
                if(content != null && content.length() != 0){

                    //将获得的数据赋值给显示界面上
                    Gson gson = new Gson();
                    dynamicDetail = gson.fromJson(content, DynamicDetail.class);

                    final AbImageDownloader mAbImageDownloader = new AbImageDownloader(getApplication());
                    // Downloaded images are requested at 50 by 50.
                    mAbImageDownloader.setHeight(50);
                    mAbImageDownloader.setWidth(50);
                    title.setText(dynamicDetail.getTitle());
                    doctorName.setText(dynamicDetail.getDoctorname());
                    addDate.setText(dynamicDetail.getAdd_date());
                    // The body is parsed as HTML so its markup is rendered as formatting rather
                    // than shown as literal tags.
                    contents.setText(Html.fromHtml(dynamicDetail.getContents()));
                    // Whether the image shows depends on the launch extra, not on anything in the
                    // response.
                    if(getIntent().getStringExtra("image")!=null){
                        imageUrl.setVisibility(View.VISIBLE);
                        imageUrl.setImageUrl(getIntent().getStringExtra("image"), mAbImageDownloader);
                    }

                    else  imageUrl.setVisibility(View.GONE);
                }
            }
        });
    }
}
