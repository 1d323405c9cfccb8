package com.valmetec.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ab.http.AbHttpUtil;

/**
 * Fragment的基类。子类在自己的onCreateView中加载布局，并按需调用下面的各个方法。
 */
public abstract class BaseFragment extends Fragment {
	// 网络请求，子类第一次使用时创建
	protected AbHttpUtil mAbhttpUtil;

	/**
	 * 加载布局
	 */
	protected abstract void loadViewLayout();

	/**
	 * 从加载的布局中找到控件
	 */
	protected abstract void findViewById(View view);

	/**
	 * 设置控件的监听
	 */
	protected abstract void setListener();

	/**
	 * 加载数据
	 */
	protected abstract void pergerss();
}
