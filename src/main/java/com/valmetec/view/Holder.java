/*
 * Base holder that carries one flag, false by default, marking whether scroll events need
 * handling.
 */
package com.valmetec.view;

public class Holder {
	private boolean needTreateEventOnScroll = false;
	
	public void setNeedTreateEventOnScroll(boolean needTreateEventOnScroll){
		this.needTreateEventOnScroll = needTreateEventOnScroll ;
	}
	
	public boolean getNeedTreateEventOnScroll(){
		return this.needTreateEventOnScroll;
	}
}
