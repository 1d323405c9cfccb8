/*
 * Wraps a single bill number string, set by the constructor, with no setter afterwards.
 */
package com.valmetec.model;

public class EventBillno {
	
	private String billno;
	public EventBillno(String mbillno){
		billno=mbillno;
	}
	public String getBillno(){
		return billno;
	}
}
