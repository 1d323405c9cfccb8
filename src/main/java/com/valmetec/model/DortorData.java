/*
 * Serializable value object for an online doctor consultation, holding doctor, hospital, user and
 * problem text plus three int fields, with a no-argument constructor, an all-fields constructor
 * and a toString of every field.
 */
package com.valmetec.model;

import java.io.Serializable;

/*
 * 医生在线实体类
 */
public class DortorData implements Serializable {

	/**
	 * Fixed serial version; renaming fields or changing their types can make earlier serialized
	 * data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String doc_name;

	private String hospital_name;

	private String doc_pic;

	/**
	 * Held as an int, so fractional prices cannot be represented.
	 */
	private int con_price;

	private int phone;

	/**
	 * Kept as an int like the other numeric fields; this class does no conversion to or from
	 * calendar values.
	 */
	private int date;

	private String user_name;

	private String doc_record;

	private String user_sympton;

	private String problem;

	private String help;

	/**
	 * Leaves the strings null and the ints 0 until the setters run.
	 */
	public DortorData() {
		super();
	}

	/**
	 * Assigns all eleven arguments by position; the three int parameters sit between doc_pic and
	 * user_name, so a String cannot land in them, but the Strings can be swapped among themselves
	 * undetected.
	 */
	public DortorData(String doc_name, String hospital_name, String doc_pic,
			int con_price, int phone, int date, String user_name,
			String doc_record, String user_sympton, String problem, String help) {
		super();
		this.doc_name = doc_name;
		this.hospital_name = hospital_name;
		this.doc_pic = doc_pic;
		this.con_price = con_price;
		this.phone = phone;
		this.date = date;
		this.user_name = user_name;
		this.doc_record = doc_record;
		this.user_sympton = user_sympton;
		this.problem = problem;
		this.help = help;
	}

	public String getDoc_name() {
		return doc_name;
	}

	public void setDoc_name(String doc_name) {
		this.doc_name = doc_name;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public String getDoc_pic() {
		return doc_pic;
	}

	public void setDoc_pic(String doc_pic) {
		this.doc_pic = doc_pic;
	}

	public int getCon_price() {
		return con_price;
	}

	public void setCon_price(int con_price) {
		this.con_price = con_price;
	}

	public int getPhone() {
		return phone;
	}

	public void setPhone(int phone) {
		this.phone = phone;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getDoc_record() {
		return doc_record;
	}

	public void setDoc_record(String doc_record) {
		this.doc_record = doc_record;
	}

	public String getUser_sympton() {
		return user_sympton;
	}

	public void setUser_sympton(String user_sympton) {
		this.user_sympton = user_sympton;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * Lists every field by name, with ints in decimal and null strings as the text null.
	 */
	@Override
	public String toString() {
		return "DortorData [doc_name=" + doc_name + ", hospital_name="
				+ hospital_name + ", doc_pic=" + doc_pic + ", con_price="
				+ con_price + ", phone=" + phone + ", date=" + date
				+ ", user_name=" + user_name + ", doc_record=" + doc_record
				+ ", user_sympton=" + user_sympton + ", problem=" + problem
				+ ", help=" + help + "]";
	}

}
