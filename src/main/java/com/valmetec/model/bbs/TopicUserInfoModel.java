/*
 * Getter-only poster profile nested in each topic entry: nickname, phone number and avatar.
 */
package com.valmetec.model.bbs;

/**
 * 发帖人
 */
public class TopicUserInfoModel {
	private String nick_name;
	private String mobile;
	private String my_pic;// 头像

	public String getNick_name() {
		return nick_name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMy_pic() {
		return my_pic;
	}
}
