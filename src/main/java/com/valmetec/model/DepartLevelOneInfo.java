/*
 * Pairs a first-level department name with its list of second-level names; the list reference is
 * stored and returned as is, so changes made through it are shared.
 */
package com.valmetec.model;

import java.util.List;

public class DepartLevelOneInfo {
	private String levelOneDepartName;
	
	private List<String> levelTwoList;

	public String getLevelOneDepartName() {
		return levelOneDepartName;
	}

	public void setLevelOneDepartName(String levelOneDepartName) {
		this.levelOneDepartName = levelOneDepartName;
	}

	public List<String> getLevelTwoList() {
		return levelTwoList;
	}

	public void setLevelTwoList(List<String> levelTwoList) {
		this.levelTwoList = levelTwoList;
	}

}
