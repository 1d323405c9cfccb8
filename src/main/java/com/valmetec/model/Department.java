/*
 * Plain holder for one department: its title, pnid, parent id and is_parent flag, all strings.
 * title is also public, so it can be read or set directly as well as through the accessors.
 */
package com.valmetec.model;

public class Department {
	public String title;
	private String pnid;
	private String parent_id;
	private String is_parent;
	private String pnid_name;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPnid() {
		return pnid;
	}

	public void setPnid(String pnid) {
		this.pnid = pnid;
	}

	public String getPnid_name() {
		return pnid_name;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getIs_parent() {
		return is_parent;
	}

	public void setIs_parent(String is_parent) {
		this.is_parent = is_parent;
	}

	@Override
	public String toString() {
		// pnid_name is left out of this text, so two departments that differ only in pnid_name
		// print the same.
		return "Department [title=" + title + ", pnid=" + pnid
				+ ", parent_id=" + parent_id + ", is_parent=" + is_parent + "]";
	}

}
