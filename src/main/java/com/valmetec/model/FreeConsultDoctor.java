/*
 * Holds one doctor's data as eight String fields, filled either by the full constructor or by
 * setters after the empty constructor, and read back through getters. It is embedded as the doctor
 * member of FreeConsultMain and MainBean, whose toString output includes this class's toString.
 */
package com.valmetec.model;

public class FreeConsultDoctor {
	private String uid;
	private String hid;
	private String hdid;
	private String doctor_name;
	private String clinical_title;
	private String keshi;
	private String pic;
	private String department_title;
	/**
	 * Arguments map to fields by position; all eight are String, so a swapped pair compiles
	 * without warning.
	 */
	public FreeConsultDoctor(String uid, String hid, String hdid,
			String doctor_name, String clinical_title, String keshi,
			String pic, String department_title) {
		super();
		this.uid = uid;
		this.hid = hid;
		this.hdid = hdid;
		this.doctor_name = doctor_name;
		this.clinical_title = clinical_title;
		this.keshi = keshi;
		this.pic = pic;
		this.department_title = department_title;
	}
	public FreeConsultDoctor(){
		super();
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getHid() {
		return hid;
	}
	public void setHid(String hid) {
		this.hid = hid;
	}
	public String getHdid() {
		return hdid;
	}
	public void setHdid(String hdid) {
		this.hdid = hdid;
	}
	public String getDoctor_name() {
		return doctor_name;
	}
	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}
	public String getClinical_title() {
		return clinical_title;
	}
	public void setClinical_title(String clinical_title) {
		this.clinical_title = clinical_title;
	}
	public String getKeshi() {
		return keshi;
	}
	public void setKeshi(String keshi) {
		this.keshi = keshi;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getDepartment_title() {
		return department_title;
	}
	public void setDepartment_title(String department_title) {
		this.department_title = department_title;
	}
	@Override
	public String toString() {
		// Lists the fields in declaration order. An instance from the empty constructor prints
		// null for all eight, e.g. "FreeConsultDoctor [uid=null, hid=null, ...
		// department_title=null]".
		return "FreeConsultDoctor [uid=" + uid + ", hid=" + hid + ", hdid="
				+ hdid + ", doctor_name=" + doctor_name + ", clinical_title="
				+ clinical_title + ", keshi=" + keshi + ", pic=" + pic
				+ ", department_title=" + department_title + "]";
	}
	
	
	
	
}
