package com.valmetec.avchat.widgets;

import android.view.View;

/**
 * 开关监听接口
 * 
 */
public interface ToggleListener {
	/**
	 * 关闭
	 * 
	 * @param view
	 */
	void toggleOff(View view);

	/**
	 * 打开
	 * 
	 * @param view
	 */
	void toggleOn(View view);

	/**
	 * 禁用
	 * 
	 * @param view
	 */
	void toggleDisable(View view);
}
