/*
 * Serializable holder for one treatment visit: the bill number, outpatient type (both its id and
 * its title), visit id, visit and admission dates, hospital and department names, up to three
 * pictures and the diagnosis text. Every field is a string reached only through a getter and a
 * setter, so any date or id parsing is left to the caller.
 */
package com.valmetec.model;

import java.io.Serializable;

/**
 * title:就诊记录
 */
public class TreatRecord implements Serializable {

	/**
	 * Fixed serial id keeps serialized instances readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7620435178023928252L;

	private String billno;// 就诊单号
	/**
	 * pmid_title and pmid describe the same outpatient type, the first as display text and the
	 * second as its id; they are set separately, so callers must keep them in step.
	 */
	private String pmid_title;// 门诊类型
	private String pmid;// 门诊类型Id
	private String pid;// 就诊ID
	private String visiting_time;// 就诊日期

	private String add_date;// 入院时间

	private String hospital_title;// 就诊医院
	private String department_title;// 就诊科室

	/**
	 * Three separate picture slots rather than a list, so at most three pictures can be held and
	 * any slot may be null.
	 */
	private String pic_one;// 图片1
	private String pic_two;// 图片2
	private String pic_three;// 图片3

	private String diagnosis;// 诊断信息

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}

	public String getPmid_title() {
		return pmid_title;
	}

	public void setPmid_title(String pmid_title) {
		this.pmid_title = pmid_title;
	}

	public String getPmid() {
		return pmid;
	}

	public void setPmid(String pmid) {
		this.pmid = pmid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getVisiting_time() {
		return visiting_time;
	}

	public void setVisiting_time(String visiting_time) {
		this.visiting_time = visiting_time;
	}

	public String getAdd_date() {
		return add_date;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	public String getHospital_title() {
		return hospital_title;
	}

	public void setHospital_title(String hospital_title) {
		this.hospital_title = hospital_title;
	}

	public String getDepartment_title() {
		return department_title;
	}

	public void setDepartment_title(String department_title) {
		this.department_title = department_title;
	}

	public String getPic_one() {
		return pic_one;
	}

	public void setPic_one(String pic_one) {
		this.pic_one = pic_one;
	}

	public String getPic_two() {
		return pic_two;
	}

	public void setPic_two(String pic_two) {
		this.pic_two = pic_two;
	}

	public String getPic_three() {
		return pic_three;
	}

	public void setPic_three(String pic_three) {
		this.pic_three = pic_three;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

}
