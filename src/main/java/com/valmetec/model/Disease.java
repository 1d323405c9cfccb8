/*
 * Mutable pair of a disease id and name, each with a getter and setter.
 */
package com.valmetec.model;

/**
 * 疾病
 */
public class Disease {
	private String did;// 疾病id
	private String title;// 疾病名称

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
