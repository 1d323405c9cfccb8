/*
 * Getter-only progress step: what happened and when, both as strings.
 */
package com.valmetec.model;

/**
 * 订单进度
 */
public class OrderBean {
	private String action;// 进度说明
	private String add_date;

	public String getAction() {
		return action;
	}

	public String getAdd_date() {
		return add_date;
	}
}
