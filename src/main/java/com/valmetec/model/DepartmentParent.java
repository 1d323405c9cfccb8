/*
 * Holds a top-level department and its sub-departments. Only title and departList can be read
 * back; pnid, parent_id and is_parent have setters but no getters.
 */
package com.valmetec.model;

import java.util.List;

/**
 * 一级科室，含其下的科室
 */
public class DepartmentParent {
	private String pnid;
	private String title;// 科室名称
	private String parent_id;
	private String is_parent;
	/**
	 * Stays null until setDepartList runs.
	 */
	private List<Department> departList;// 下级科室

	public void setPnid(String pnid) {
		this.pnid = pnid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setIs_parent(String is_parent) {
		this.is_parent = is_parent;
	}

	public List<Department> getDepartList() {
		return departList;
	}

	public void setDepartList(List<Department> departList) {
		this.departList = departList;
	}
}
