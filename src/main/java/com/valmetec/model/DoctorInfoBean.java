/*
 * Getter-only doctor profile and price for a consultation page; every value is a string.
 */
package com.valmetec.model;

/**
 * 咨询页的医生信息及价格
 */
public class DoctorInfoBean {
	private String doctor_name;
	private String qualifications;// 职务
	private String title;// 医院
	private String keshi;// 科室
	private String pic;
	private String price;// 咨询价格, "0" 表示不支持该服务
	/**
	 * Several notes in one string, e.g. "a;b" holds two notes.
	 */
	private String note_info;// 服务说明, 以;分隔

	public String getDoctor_name() {
		return doctor_name;
	}

	public String getQualifications() {
		return qualifications;
	}

	public String getTitle() {
		return title;
	}

	public String getKeshi() {
		return keshi;
	}

	public String getPic() {
		return pic;
	}

	public String getPrice() {
		return price;
	}

	public String getNote_info() {
		return note_info;
	}
}
