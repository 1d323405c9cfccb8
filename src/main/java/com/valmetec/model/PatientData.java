package com.valmetec.model;

import java.io.Serializable;

/**
 * 就诊资料（病历）
 */
public class PatientData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String pmid;// 就诊记录id
	public String pmid_title;// 病历标题
	public String pid;// 就诊人id
	public String patient_name;
	public String c1;// 就诊日期
	public String c2;// 就诊医院
	public String c3;// 就诊科室
	public String c13;// 诊断
	public String c9;// 症状
	public String question;// 希望得到的帮助
	public String c4;// 检查单图片, 以逗号分隔
	public String c5;// 病例图片, 以逗号分隔
	public String c7;// 其他文件图片, 以逗号分隔
}
