/*
 * Wraps one bill number string like EventBillno, but also lets it be replaced later through a
 * setter.
 */
package com.valmetec.model;

public class EventBillnoBean {

	private String billno;
	
	public EventBillnoBean(String billno) {
		super();
		this.billno = billno;
	}
	public String getBillno() {
		return billno;
	}
	public void setBillno(String billno) {
		this.billno = billno;
	}
	
}
