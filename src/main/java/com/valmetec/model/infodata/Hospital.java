/*
 * Plain holder for a hospital record: an id string and a display title, set and read through
 * getters and setters with no checks.
 */
package com.valmetec.model.infodata;

/**
 * 医院
 */
public class Hospital {
	private String hid;// 医院id
	private String title;// 医院名称

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
