/*
 * Spending record built only through its four-argument constructor; content is the only field that
 * can change afterwards.
 */
package com.valmetec.model;

/**
 * 消费明细
 */
public class Money_Cost {
	/**
	 * These codes differ from Bill.product_type, where 3 means video rather than general.
	 */
	private String bill_type;// 0 网络, 1 电话, 2 面对面, 3 通用, 4 体检, 5 视频
	private String pay_price;
	private String pay_time;
	private String content;

	public Money_Cost(String bill_type, String pay_price, String pay_time,
			String content) {
		this.bill_type = bill_type;
		this.pay_price = pay_price;
		this.pay_time = pay_time;
		this.content = content;
	}

	public String getBill_type() {
		return bill_type;
	}

	public String getPay_price() {
		return pay_price;
	}

	public String getPay_time() {
		return pay_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
