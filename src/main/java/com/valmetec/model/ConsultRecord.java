/*
 * Serializable record of one consultation, holding its title, identifiers, several further String
 * fields and two date strings, each with a getter and setter.
 */
package com.valmetec.model;

import java.io.Serializable;

public class ConsultRecord  implements Serializable{
	/**
	 * Fixed serial version, so serialized instances stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 101L;
	//咨询标题
    private String   pmid_title;
    //咨询记录编号
    private String   pmid;
    //咨询资料编号
    private String   pid;
    private String   c2;
    private String   c3;
    private String   c4;
    private String   c5;
    private String   c7;
    //咨询时间
    private String   add_date;
    
    
    /**
     * Stored as a raw String; no parsing or format check happens here.
     */
    private String visiting_time;
	public String getVisiting_time() {
		return visiting_time;
	}
	public void setVisiting_time(String visiting_time) {
		this.visiting_time = visiting_time;
	}
	
	
	/**
	 * Leaves all fields null for setter-based filling.
	 */
	public ConsultRecord() {
		super();
	}
	/**
	 * Ten String arguments assigned by position in declaration order, ending with add_date and
	 * visiting_time, so swapped arguments compile silently.
	 */
	public ConsultRecord(String pmid_title, String pmid, String pid, String c2,
			String c3, String c4, String c5, String c7, String add_date,
			String visiting_time) {
		super();
		this.pmid_title = pmid_title;
		this.pmid = pmid;
		this.pid = pid;
		this.c2 = c2;
		this.c3 = c3;
		this.c4 = c4;
		this.c5 = c5;
		this.c7 = c7;
		this.add_date = add_date;
		this.visiting_time = visiting_time;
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
	public String getC2() {
		return c2;
	}
	public void setC2(String c2) {
		this.c2 = c2;
	}
	public String getC3() {
		return c3;
	}
	public void setC3(String c3) {
		this.c3 = c3;
	}
	public String getC4() {
		return c4;
	}
	public void setC4(String c4) {
		this.c4 = c4;
	}
	public String getC5() {
		return c5;
	}
	public void setC5(String c5) {
		this.c5 = c5;
	}
	public String getC7() {
		return c7;
	}
	public void setC7(String c7) {
		this.c7 = c7;
	}
	/**
	 * add_date is kept as the text it was given; callers must parse it themselves.
	 */
	public String getAdd_date() {
		return add_date;
	}
	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}
	
}
