/*
 * Getter-only holder for a community's id, name and icon.
 */
package com.valmetec.model;

/**
 * 社区
 */
public class BBS {
	private String id;
	private String name;// 社区名称
	private String icon;// 社区图标

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
