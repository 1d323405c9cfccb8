/*
 * Shows the user agreement as a web page loaded from the server, with a title bar whose back image
 * closes the screen. The page load is tracked by MyWebViewClient, which hides the WebView and
 * shows the LoadingDataView status while loading, then reverses this when the page finishes.
 * showRule is the entry point used by the sign-up screen.
 */
package com.valmetec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.http.AbHttpUtil;
import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.TitleBarView;

/**
 * @Description:用户协议
 */
public class RuleActivity extends BaseActivity{
	
	private TitleBarView titleBar;
	private LoadingDataView loadingDataView;  //加载数据显示页面
	private WebView rule_webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void findViewById() {
		// The HTTP helper is fetched here although this screen loads its page through the WebView.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		titleBar = (TitleBarView)findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.reg_rule_title));
		titleBar.setLeftImg(R.drawable.button_back);
		loadingDataView = (LoadingDataView)findViewById(R.id.loadingData);
		rule_webView = (WebView)findViewById(R.id.rule_webView);
		// The client is attached before loadUrl so that the first page's start and finish
		// callbacks reach MyWebViewClient.
		rule_webView.setWebViewClient(new MyWebViewClient());
		rule_webView.loadUrl("http://mobileapi.health-service.example/mobile5/useragreement");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_rule);
	}

	@Override
	protected void setListener() {
		// titleBar is assigned in findViewById, so that method must run before this one.
		titleBar.setLeftImgListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RuleActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * @fuction 跳转到RuleActivity
	 */
	public static void showRule(Context con){
		Intent intent = new Intent(con , RuleActivity.class);
		con.startActivity(intent);
	}
	
	
	private class MyWebViewClient extends WebViewClient{
		//开始加载
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The WebView stays hidden until onPageFinished makes it visible again, and status 0
			// is set on the loading view in the meantime.
			rule_webView.setVisibility(View.GONE);
			loadingDataView.setCommentMessage("正在加载");
			loadingDataView.setStatus(0);
		}
		//加载完成
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Status 2 is set before the WebView is shown again, and this runs for every page that
			// finishes loading, not only the first.
			loadingDataView.setStatus(2);
			rule_webView.setVisibility(View.VISIBLE);
		}
	}
}
