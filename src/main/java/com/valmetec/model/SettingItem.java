/*
 * Mutable row for a settings list. itemId and checked can be set but have no getters, while
 * leftIcon and title can also be read back.
 */
package com.valmetec.model;

/**
 * 设置项
 */
public class SettingItem {
	private int itemId;
	private int leftIcon;// 左侧图标
	private String title;
	private boolean checked;

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getLeftIcon() {
		return leftIcon;
	}

	public void setLeftIcon(int leftIcon) {
		this.leftIcon = leftIcon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
