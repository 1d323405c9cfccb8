/*
 * Base activity that registers each instance with AppManager on creation and gives subclasses a
 * shared AbHttpUtil. It then runs their layout, view lookup and listener hooks, and asks
 * AppManager to finish the activity on destroy and on back press.
 */
package com.valmetec.base;

import android.app.Activity;
import android.os.Bundle;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.valmetec.util.AppManager;

public abstract class BaseActivity extends AbActivity {
	public Activity activity;
	// 网络请求
	protected AbHttpUtil mAbhttpUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbhttpUtil = AbHttpUtil.getInstance(this);
		activity = this;
		AppManager.getAppManager().addActivity(activity);
		initView();
	}

	/**
	 * 初始化所有界面元素
	 */
	private void initView() {
		// Order matters: the layout must be loaded before views are looked up, and views must
		// exist before listeners are attached to them.
		loadViewLayout();
		findViewById();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppManager.getAppManager().finishActivity(activity);
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();
}
