/*
 * Shows a splash screen, then after 3000 ms opens the guide screen on first launch or the main
 * screen otherwise. A delayed message to the handler makes the choice and closes the splash.
 * Pending messages are dropped in onDestroy, so leaving the splash early launches nothing.
 */
package com.valmetec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.ab.activity.AbActivity;
import com.valmetec.R;
import com.valmetec.util.Utils;

/**
 * 
 * 启动画面 3秒后跳转到引导页或主页面
 * 
 */
public class SplashActivity extends AbActivity {


	private static final int GO_HOME = 0;
	private static final int GO_GUIDE = 1;
	public	Activity activity;


	private Handler handler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GO_HOME:
				startActivity(MainFragmentActivity.class);
				
				break;
			case GO_GUIDE:
				startActivity(GuideActivity.class);
				break;
			}
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity=this;
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		init();
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(GO_HOME);
		handler.removeMessages(GO_GUIDE);
		super.onDestroy();
	}

	private void init() {
		// 首次启动进入引导页，否则进入主页
		boolean isFirst = Utils.isFirst(activity);
		if (isFirst) {
			handler.sendEmptyMessageDelayed(GO_GUIDE, 3000);

		} else {
			handler.sendEmptyMessageDelayed(GO_HOME, 3000);
		}

	}


	/**
	 * Overload that builds an explicit intent from the saved activity reference, used by the
	 * handler for both targets.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(activity, cls);
		startActivity(intent);
	}

}
