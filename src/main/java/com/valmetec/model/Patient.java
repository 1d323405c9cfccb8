/*
 * Getter-only patient record. Serializable lets it travel as a whole object, and the fixed
 * serialVersionUID keeps serialized forms readable across compatible class changes.
 */
package com.valmetec.model;

import java.io.Serializable;

/**
 * 就诊人
 */
public class Patient implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pid;// 就诊人id
	private String patient_name;
	/**
	 * Age is a string, so parse it before any numeric comparison.
	 */
	private String age;
	private String sex;// "1" 男, "0" 女
	private String identity;// 身份证号
	private String is_use;// "1" 可用, "0" 不可用
	private String pic;// 头像

	public String getPid() {
		return pid;
	}

	public String getPatient_name() {
		return patient_name;
	}

	public String getAge() {
		return age;
	}

	public String getSex() {
		return sex;
	}

	public String getIdentity() {
		return identity;
	}

	public String getIs_use() {
		return is_use;
	}

	public String getPic() {
		return pic;
	}
}
