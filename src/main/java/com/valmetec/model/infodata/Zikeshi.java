package com.valmetec.model.infodata;

import java.util.List;

/**
 * Holds a list of Children items behind a plain getter and setter.
 */
public class Zikeshi{
	
	List<Children> chilList;

	public List<Children> getChilList() {
		return chilList;
	}

	public void setChilList(List<Children> chilList) {
		this.chilList = chilList;
	}
}
