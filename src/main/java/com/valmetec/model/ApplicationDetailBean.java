/*
 * Wraps a single application record and reuses the list's DataBean type.
 */
package com.valmetec.model;

/**
 * 申请单详情
 */
public class ApplicationDetailBean {
	private ApplicationBean.DataBean data;

	public ApplicationBean.DataBean getData() {
		return data;
	}
}
