/*
 * Mutable name and page address for one member service, each with a getter and setter.
 */
package com.valmetec.model;

/**
 * 会员服务
 */
public class MemberServiceContent {
	private String name;
	private String url;// 服务介绍的网页

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
