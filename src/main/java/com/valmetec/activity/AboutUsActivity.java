/*
 * Shows a titled screen that loads a remote about page into a WebView. The WebView stays hidden
 * behind a loading view while the page loads, and is shown again when loading ends. The title
 * bar's left image closes the screen.
 */
package com.valmetec.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmetec.R;
import com.valmetec.base.BaseActivity;
import com.valmetec.view.LoadingDataView;
import com.valmetec.view.TitleBarView;

public class AboutUsActivity extends BaseActivity {
	
	private TitleBarView titlebar;  // 标题栏
	private WebView about_webView;  // 关于我们布局页面
	private LoadingDataView loadingDataView;  // 正在加载页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViewById() {
		titlebar = (TitleBarView)findViewById(R.id.titlebar);
		titlebar.setTitle(getResources().getString(R.string.aboutus));  // 关于我们
		loadingDataView = (LoadingDataView)findViewById(R.id.loadingData);
		about_webView = (WebView) findViewById(R.id.rule_webView);
		// The client is attached before loadUrl so that this first load's start and finish
		// callbacks reach MyWebViewClient, which swaps between the WebView and the loading view.
		about_webView.setWebViewClient(new MyWebViewClient());  // 设置监听器
		about_webView.loadUrl("http://mobileapi.doctorapp.example/mobile5/useragreement/about_us");  // 加载关于我们页面
	}

	// 加载空间布局
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.about_activity);
	}

	// 设置监听器
	@Override
	protected void setListener() {
		titlebar.setLeftImgListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**-----------------------------内部类-----------------------------*/
	public class MyWebViewClient extends WebViewClient {
		/**
		 * Fires for each page start in this WebView, so later navigations inside it also hide the
		 * page and show the loading message again.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			about_webView.setVisibility(View.GONE);  // web布局隐藏
			loadingDataView.setCommentMessage("正在加载");  // 正在加载
			loadingDataView.setStatus(0);  // 显示加载状态
		}
		
		/**
		 * This only reverses the visibility set in onPageStarted; the page content itself is left
		 * untouched.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingDataView.setStatus(2);  // 加载图标隐藏
			about_webView.setVisibility(View.VISIBLE);  // 显示关于我们界面
		}
	}
}
