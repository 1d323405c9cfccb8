/*
 * Getter-only holder that pairs a banner image with the page it opens; both are strings.
 */
package com.valmetec.model;

/**
 * 首页广告图
 */
public class BannerBean {
	private String image_path;// 图片地址
	private String url;// 点击打开的网页

	public String getImage_path() {
		return image_path;
	}

	public String getUrl() {
		return url;
	}
}
