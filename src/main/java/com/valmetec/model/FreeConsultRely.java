/*
 * Holds one reply as seven String fields, with a full constructor, an empty constructor, accessors
 * and toString. It is nested as reply inside FreeConsultChildren, FreeConsultMain and MainBean.
 */
package com.valmetec.model;

public class FreeConsultRely {
	private String pfrid;
	/**
	 * Separate from the pfid of any record that nests this reply; nothing in these classes keeps
	 * the two equal, so callers set both.
	 */
	private String pfid;
	private String doctor_uid;
	private String add_time;
	private String state;
	private String content;
	private String type;
	
	public FreeConsultRely(String pfrid, String pfid, String doctor_uid,
			String add_time, String state, String content, String type) {
		super();
		this.pfrid = pfrid;
		this.pfid = pfid;
		this.doctor_uid = doctor_uid;
		this.add_time = add_time;
		this.state = state;
		this.content = content;
		this.type = type;
	}
	public FreeConsultRely(){
		super();
	}
	public String getPfrid() {
		return pfrid;
	}
	public void setPfrid(String pfrid) {
		this.pfrid = pfrid;
	}
	public String getPfid() {
		return pfid;
	}
	public void setPfid(String pfid) {
		this.pfid = pfid;
	}
	public String getDoctor_uid() {
		return doctor_uid;
	}
	public void setDoctor_uid(String doctor_uid) {
		this.doctor_uid = doctor_uid;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public String toString() {
		// With only content "ok" set, the output is "FreeConsultRely [pfrid=null, pfid=null,
		// doctor_uid=null, add_time=null, state=null, content=ok, type=null]".
		return "FreeConsultRely [pfrid=" + pfrid + ", pfid=" + pfid
				+ ", doctor_uid=" + doctor_uid + ", add_time=" + add_time
				+ ", state=" + state + ", content=" + content + ", type="
				+ type + "]";
	}
	
	
}
