/*
 * Mutable coupon record with a getter and setter for each of its four string fields.
 */
package com.valmetec.model;

/**
 * 优惠券
 */
public class TicketDate {
	private String id;
	/**
	 * Face value as a string; parse it before comparing it with an order price.
	 */
	private String price;// 面额
	private String range;// 使用范围
	private String time;// 使用期限

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
