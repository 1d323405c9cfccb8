package com.valmetec.model;

/**
 * Public fields with no accessors, read and written directly by callers. All of them start null.
 */
public class PatientQuestion {
	public String patientid;// 用户id
	public String consult;// 扩展问题
	public String type;// 问题类型
	public String pmid;// 病历id
	public String main_disease;// 主要疾病
	public String others_disease;// 其他疾病
	public String mQuestionInfo;// 问题描述
}
