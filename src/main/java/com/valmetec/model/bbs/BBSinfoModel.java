/*
 * Getter-only community header data. The topic and member counts are strings, so parse them before
 * any arithmetic.
 */
package com.valmetec.model.bbs;

/**
 * 社区详情
 */
public class BBSinfoModel {
	private String name;
	private String number_item;// 话题数
	private String number_people;// 成员数
	private String icon;

	public String getName() {
		return name;
	}

	public String getNumber_item() {
		return number_item;
	}

	public String getNumber_people() {
		return number_people;
	}

	public String getIcon() {
		return icon;
	}
}
