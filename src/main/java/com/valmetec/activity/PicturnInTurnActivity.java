/*
 * Shows a web page in a WebView under a title bar whose back image closes the screen. The intent's
 * type picks the source. "0" sets the title and asks the server for the page address through
 * getUrl, while any other value loads the intent's url directly. MyWebViewClient is attached in
 * findViewById, so loads on either path hide the WebView and show the loading view until the page
 * finishes.
 */
package com.valmetec.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.TitleBarView;

import org.json.JSONException;
import org.json.JSONObject;

public class PicturnInTurnActivity extends BaseActivity {

    private TitleBarView titlebar;
    private WebView about_webView;
    private LoadingDataView loadingDataView;
    private String url="";
    private String memberUrl="";
    private String type="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById();
        // Extras are read after findViewById because both branches use titlebar and about_webView.
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        if(type.equals("0")){
            titlebar.setTitle("会员介绍");
            getUrl();
        }else{
            // Same WebView setup as getUrl's success path, before loading the address from the
            // intent.
            about_webView.getSettings().setJavaScriptEnabled(true);
            about_webView.requestFocus();
            about_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            about_webView.loadUrl(url);
        }

    }

    @Override
    protected void findViewById() {
        titlebar = (TitleBarView) findViewById(R.id.titlebar_picture);
        titlebar.setTitle("");
        loadingDataView = (LoadingDataView) findViewById(R.id.loadingData_picture);
        about_webView = (WebView) findViewById(R.id.rule_webView_picture);
        // Attached before any load starts, so the loading callbacks fire on both paths.
        about_webView.setWebViewClient(new MyWebViewClient());
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_picture_in_turn);
    }

    @Override
    protected void setListener() {
        titlebar.setLeftImgListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Posts with no parameters and loads the returned member_url. A response without that key
     * throws JSONException, which is caught and leaves the page unloaded. A request failure shows
     * a toast.
     */
    protected void getUrl(){
        AbRequestParams params=new AbRequestParams();
        mAbhttpUtil.post("http://api.example/mobile5/active/member_introduces?", params, new AbStringHttpResponseListener() {

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jo = new JSONObject(content);
                    memberUrl = jo.getString("member_url");
                    about_webView.getSettings().setJavaScriptEnabled(true);
                    about_webView.requestFocus();
                    about_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    about_webView.loadUrl(memberUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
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
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                Toast.makeText(PicturnInTurnActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        public MyWebViewClient() {
            super();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The WebView stays hidden while the page loads and the loading view is put in status
            // 0.
            about_webView.setVisibility(View.GONE);
            loadingDataView.setCommentMessage("正在加载");
            loadingDataView.setStatus(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // When loading finishes, the loading view goes to status 2 and the WebView is shown
            // again.
            loadingDataView.setStatus(2);
            about_webView.setVisibility(View.VISIBLE);
        }

    }

}
