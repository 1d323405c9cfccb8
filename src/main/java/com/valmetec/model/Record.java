/*
 * Mutable record of one check or visit: the disease, hospital, department and visit date, all kept
 * as strings. It can be built empty and filled through setters, or built in one call with all four
 * values. toString lists all four fields for logging.
 */
package com.valmetec.model;

/**
 * title:检查记录
 */
public class Record {
	private String disease_Name;//疾病名
	private String hospital_Name;//院名
	
	private String departments;//科室
	private String data;//就诊日期
	public Record(){}
	/**
	 * Arguments go in field order (disease, hospital, department, date); swapping two strings
	 * compiles but stores them in the wrong fields.
	 */
	public Record(String disease_Name,String hospital_Name,String departments,String data){
		this.disease_Name=disease_Name;
		this.hospital_Name=hospital_Name;
		this.departments=departments;
		this.data=data;
	}
	
	
	public String getDisease_Name() {
		return disease_Name;
	}
	public void setDisease_Name(String disease_Name) {
		this.disease_Name = disease_Name;
	}
	public String getHospital_Name() {
		return hospital_Name;
	}
	public void setHospital_Name(String hospital_Name) {
		this.hospital_Name = hospital_Name;
	}
	public String getDepartments() {
		return departments;
	}
	public void setDepartments(String departments) {
		this.departments = departments;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
	@Override
	public String toString() {
		return "Record [disease_Name=" + disease_Name + ", hospital_Name="
				+ hospital_Name + ", departments=" + departments + ", data="
				+ data + "]";
	}
	
	
	
}
