/*
 * Mutable record of one consultation post: ids linking it to the asking user, the expert, the
 * question and the parent post, plus type, reply, view, audit, payment and settlement fields.
 * Every scalar is a string, so checks such as the main-post test compare text, e.g.
 * "0".equals(getParent_id()), not numbers. Besides the scalars it carries three linked objects:
 * the reply, the patient data and the expert. Getters and setters only copy references; nothing
 * here checks the values.
 */
package com.valmetec.model.consult;

import com.valmetec.model.Expert;
import com.valmetec.model.PatientData;
import com.valmetec.model.Reply;

public class ConsultMain{
	/**
	 * pfid identifies this single post, while pid is shared by every post of the same question, so
	 * group by pid and pick a post by pfid.
	 */
	private String pfid;//主键Id
	private String uid;//用户Id
	private String pid;//问题ID ，同一问题的所有帖子Id都相同！！！
	private String add_time;
	private String doctor_uid;//专家Id
	private String type;//问题类型
	private String is_reply;
	private String times;
	/**
	 * parent_id is a string, so a test against 0 must compare the text "0"; a null value is
	 * neither a main post nor a child.
	 */
	private String parent_id;//父进程ID  主帖 的为 0
	private String question_title;
	private String view;//阅读次数
	private String user_view;//是否查看
	
	
	private String operator_id;//处理人Id
	private String audit_time;//审核时间
	/**
	 * Payment state is text, so compare with "0" or "1", not as a number.
	 */
	private String state;//状态 “0”表示未支付 “1”表示已支付
	private String settlement_id;//结算编号
	private String is_settlement;//是否结算
	private String receive;//领取
	
	
	private Reply mReply;
	private PatientData mPatientData;//如果父进程ID  为0 则有此数据
	/**
	 * mExpert is not one of the plain text fields; the caller fills it, and it stays null until
	 * setmExpert is called.
	 */
	private Expert mExpert; //（付费专家回复）Reply回复上的专家信息，自定义的数据
	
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
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getDoctor_uid() {
		return doctor_uid;
	}
	public void setDoctor_uid(String doctor_uid) {
		this.doctor_uid = doctor_uid;
	}
	public String getIs_reply() {
		return is_reply;
	}
	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUser_view() {
		return user_view;
	}
	public void setUser_view(String user_view) {
		this.user_view = user_view;
	}
	public String getView() {
		return view;
	}
	public void setView(String view) {
		this.view = view;
	}
	public String getQuestion_title() {
		return question_title;
	}
	public void setQuestion_title(String question_title) {
		this.question_title = question_title;
	}
	public String getOperator_id() {
		return operator_id;
	}
	public void setOperator_id(String operator_id) {
		this.operator_id = operator_id;
	}
	public String getAudit_time() {
		return audit_time;
	}
	public void setAudit_time(String audit_time) {
		this.audit_time = audit_time;
	}
	public String getParent_id() {
		return parent_id;
	}
	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}
	public String getSettlement_id() {
		return settlement_id;
	}
	public void setSettlement_id(String settlement_id) {
		this.settlement_id = settlement_id;
	}
	public String getIs_settlement() {
		return is_settlement;
	}
	public void setIs_settlement(String is_settlement) {
		this.is_settlement = is_settlement;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getReceive() {
		return receive;
	}
	public void setReceive(String receive) {
		this.receive = receive;
	}
	/**
	 * Accessor names keep the m prefix of their fields, e.g. getmReply and setmReply for mReply.
	 */
	public Reply getmReply() {
		return mReply;
	}
	public void setmReply(Reply mReply) {
		this.mReply = mReply;
	}
	public PatientData getmPatientData() {
		return mPatientData;
	}
	public void setmPatientData(PatientData mPatientData) {
		this.mPatientData = mPatientData;
	}
	public Expert getmExpert() {
		return mExpert;
	}
	public void setmExpert(Expert mExpert) {
		this.mExpert = mExpert;
	}
	
}
