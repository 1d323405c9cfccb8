/*
 * Shows the membership card usage rules as a web page with a fixed title and a fixed address.
 * MyWebViewClient keeps the WebView hidden and the loading view active while a page loads, then
 * reverses both when loading finishes.
 */
package com.valmetec.activity;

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
 * 会员卡使用细则
 */
public class MemberUseRuleActivity extends BaseActivity {
	private TitleBarView titleBar;
	private LoadingDataView loadingDataView;
	private WebView rule_webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViewById() {
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(getApplication());
		}
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle("会员卡使用细则");
		titleBar.setLeftImg(R.drawable.button_back);
		loadingDataView = (LoadingDataView) findViewById(R.id.loadingData);
		rule_webView = (WebView) findViewById(R.id.rule_webView);
		// The client must be in place before loadUrl, so that the first onPageStarted hides the
		// page.
		rule_webView.setWebViewClient(new MyWebViewClient());
		rule_webView.loadUrl("http://mobileapi.medical.example/mobile5/vipcenter/vipdetailed");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_member_use_rule);
	}

	@Override
	protected void setListener() {
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
			rule_webView.setVisibility(View.GONE);
			loadingDataView.setCommentMessage("正在加载");
			loadingDataView.setStatus(0);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The loading view changes state before the WebView is shown, so the two are never
			// visible in loading state at once.
			loadingDataView.setStatus(2);
			rule_webView.setVisibility(View.VISIBLE);
		}
	}
}
