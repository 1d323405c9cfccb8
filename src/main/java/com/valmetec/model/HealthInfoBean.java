/*
 * Getter-only list entry for a health article. views and publish_time are strings, so parse them
 * before sorting or doing arithmetic.
 */
package com.valmetec.model;

/**
 * 健康资讯
 */
public class HealthInfoBean {
	private String id;
	private String title;
	private String views;// 阅读数
	private String publish_time;
	private String pic;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getViews() {
		return views;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public String getPic() {
		return pic;
	}
}
