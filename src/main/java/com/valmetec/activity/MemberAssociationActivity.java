/*
 * Shows the membership charter page in a WebView, with a loading view in front of it while the
 * page loads. The activity's own WebViewClient keeps navigation inside the WebView. It hides the
 * page when a load starts and shows it again when the load finishes.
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

public class MemberAssociationActivity extends BaseActivity {
	private TitleBarView titleBar;
	private LoadingDataView loadingDataView;
	private WebView rule_webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void findViewById() {
		// Gets the shared HTTP helper if the base activity has not set one yet.
		if (mAbhttpUtil == null) {
			mAbhttpUtil = AbHttpUtil.getInstance(this.getApplication());
		}
		titleBar = (TitleBarView) this.findViewById(R.id.titlebar);
		titleBar.setTitle("会员章程");
		titleBar.setLeftImg(R.drawable.button_back);
		loadingDataView=(LoadingDataView)this.findViewById(R.id.loadingData);
		rule_webView =(WebView)this.findViewById(R.id.rule_webView);
		// Without a custom WebViewClient the page callbacks below would not fire, so the loading
		// view would never be switched.
		rule_webView.setWebViewClient(new MyWebViewClient());
		rule_webView.loadUrl("http://mobileapi.vipclinic.example/mobile5/vipcenter/vipway");
	}
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// This runs for every navigation, including links tapped inside the page, so each new
			// load hides the WebView again.
			rule_webView.setVisibility(View.GONE);
			loadingDataView.setCommentMessage("正在加载");
			// Status 0 is set together with the "loading" message. onPageFinished moves the view
			// to status 2.
			loadingDataView.setStatus(0);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The loading view gets status 2 before the WebView is made visible again.
			loadingDataView.setStatus(2);
			rule_webView.setVisibility(View.VISIBLE);
		}

	}
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_member_association);
	}

	@Override
	protected void setListener() {
		titleBar.setLeftImgListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MemberAssociationActivity.this.finish();
			}
		});
	}
}
