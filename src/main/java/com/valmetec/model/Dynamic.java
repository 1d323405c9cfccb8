/*
 * Getter-only summary of one doctor news item: id, title, picture and date.
 */
package com.valmetec.model;

/**
 * 医生动态
 */
public class Dynamic {
	private String dcaid;// 动态id
	private String title;
	private String pic;
	private String add_date;

	public String getDcaid() {
		return dcaid;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}

	public String getAdd_date() {
		return add_date;
	}
}
