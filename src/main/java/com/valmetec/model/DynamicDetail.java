/*
 * Getter-only full news item. contents holds HTML markup, so it needs HTML rendering rather than
 * plain-text display.
 */
package com.valmetec.model;

/**
 * 医生动态详情
 */
public class DynamicDetail {
	private String title;
	private String doctorname;
	private String add_date;
	private String contents;// HTML

	public String getTitle() {
		return title;
	}

	public String getDoctorname() {
		return doctorname;
	}

	public String getAdd_date() {
		return add_date;
	}

	public String getContents() {
		return contents;
	}
}
