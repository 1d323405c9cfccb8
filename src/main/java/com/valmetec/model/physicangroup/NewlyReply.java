/*
 * Plain data holder for one question entry, whose fields mirror the keys of the JSON sample below.
 * It carries the entry's ids, title, time and a "receive" value, all as strings, plus the embedded
 * Patient object. It is filled either through the seven-argument constructor or through the
 * no-argument constructor followed by setters. No field is checked, converted or parsed.
 */
package com.valmetec.model.physicangroup;

import com.valmetec.model.Patient;

public class NewlyReply {
	
	//"pfid":"3",
	//"uid":"1",
	//"pid":"3",
	//"question_title":"无法分清是否患上乳腺小叶增生还是增生病还是缺少相关知识的错误<br>无法分清是否患上乳腺小叶增生还是增生病还是",
	//"add_time":"3000/08/27 20:15:33",
	//"receive":"7",
	//"patient":{
	//"pid":"3",
	//"name":"...",
	//"pic":"/static/media/patient/1375943440.jpeg"
	//}
	
	private String pfid;
	/**
	 * Field names keep the exact keys of the sample, underscores included, so the getters and
	 * setters come out as getQuestion_title, setAdd_time and so on.
	 */
	private String uid;
	private String pid;
	private String question_title;
	/**
	 * Kept as the raw text in the form "yyyy/MM/dd HH:mm:ss" seen in the sample; nothing here
	 * parses or validates it.
	 */
	private String add_time;
	private String receive;
	private Patient patient;
	/**
	 * Stores each argument as given, with no null or format checks, so any null passed in is kept
	 * and returned by the getters.
	 */
	public NewlyReply(String pfid, String uid, String pid,
			String question_title, String add_time, String receive,
			Patient patient) {
		super();
		this.pfid = pfid;
		this.uid = uid;
		this.pid = pid;
		this.question_title = question_title;
		this.add_time = add_time;
		this.receive = receive;
		this.patient = patient;
	}
	/**
	 * Leaves every field null until the setters fill it in.
	 */
	public NewlyReply() {
		super();
	}
	public String getPfid() {
		return pfid;
	}
	public void setPfid(String pfid) {
		this.pfid = pfid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getQuestion_title() {
		return question_title;
	}
	public void setQuestion_title(String question_title) {
		this.question_title = question_title;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getReceive() {
		return receive;
	}
	public void setReceive(String receive) {
		this.receive = receive;
	}
	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	@Override
	public String toString() {
		// Concatenation turns a null field into the text "null", and the patient appears through
		// its own toString.
		return "NewlyReply [pfid=" + pfid + ", uid=" + uid + ", pid=" + pid
				+ ", question_title=" + question_title + ", add_time="
				+ add_time + ", receive=" + receive + ", patient=" + patient
				+ "]";
	}
	
}
