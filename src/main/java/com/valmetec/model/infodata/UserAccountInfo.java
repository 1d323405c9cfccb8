/*
 * Holds avatar, sex and birthday as strings and exposes them only through getters; nothing in this
 * class assigns them.
 */
package com.valmetec.model.infodata;

/**
 * 个人中心的账户信息
 */
public class UserAccountInfo {
	private String icon;// 头像
	private String sex;
	private String birthday;

	public String getIcon() {
		return icon;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}
}
