package com.valmetec.model.consult;

import com.valmetec.model.Reply;

/**
 * Same post fields as ConsultMain, but public and without patient or expert data; the only nested
 * object is the Reply.
 */
public class ConsultChildren {
	public String pid;//问题ID
	public String parent_id;//父进程Id，0 
	public String uid;//用户Id，提问者
	public String pfid;//主键Id
	public String add_time;
	public String doctor_uid;//专家Id
	public String type;//问题类型
	public String is_reply;
	public String times;
	public String question_title;
	public String view;//阅读次数
	public String user_view;//是否查看
	
	
	public String operator_id;//处理人Id
	public String audit_time;//审核时间
	public String state;//状态 “0”表示未支付 “1”表示已支付
	public String settlement_id;//结算编号
	public String is_settlement;//是否结算
	public String receive;//领取
	
	
	public Reply reply;
}
