package com.valmetec.model;

import android.content.Context;
import android.content.Intent;

/**
 * 更多模块
 */
public class MoreItem {
	private int leftIcon; // 左侧图标
	private String leftText;// 左侧文字
	private String rightText;// 右侧文字
	private int rightIcon; // 右侧图标
	private Intent intent; // 跳转意图

	public String getRightText() {
		return rightText;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public MoreItem() {
		super();
	}

	/**
	 * Only this constructor creates the Intent. The no-argument one leaves it null, so getIntent
	 * returns null until setToActivity is called.
	 */
	public MoreItem(int left, String leftText, String rightText, int right) {
		leftIcon = left;
		this.leftText = leftText;
		this.rightText = rightText;
		rightIcon = right;
		intent = new Intent();
	}

	/**
	 * @return the left
	 */
	public int getLeftIcon() {
		return leftIcon;
	}

	/**
	 * @param left
	 *            the left to set
	 */
	public void setLeftIcon(int left) {
		leftIcon = left;
	}

	/**
	 * @return the leftText
	 */
	public String getLeftText() {
		return leftText;
	}

	/**
	 * @param leftText
	 *            the leftText to set
	 */
	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	/**
	 * @return the right
	 */
	public int getRightIcon() {
		return rightIcon;
	}

	/**
	 * @param right
	 *            the right to set
	 */
	public void setRightIcon(int right) {
		rightIcon = right;
	}

	/**
	 * @return the intent
	 */
	public Intent getIntent() {
		return intent;
	}

	/**
	 * Creates the Intent on demand, so items built without one also work. Calling this again
	 * retargets the same Intent and keeps any extras already put on it.
	 */
	public void setToActivity(Context context, Class<?> cls) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(context, cls);
	}

}
