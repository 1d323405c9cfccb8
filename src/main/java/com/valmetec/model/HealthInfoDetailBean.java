/*
 * Getter-only full health article. content is HTML, while title, source, publish_time and views
 * are plain strings.
 */
package com.valmetec.model;

/**
 * 健康资讯详情
 */
public class HealthInfoDetailBean {
	private String title;
	private String source;// 来源
	private String publish_time;
	private String views;// 阅读数
	private String content;// HTML

	public String getTitle() {
		return title;
	}

	public String getSource() {
		return source;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public String getViews() {
		return views;
	}

	public String getContent() {
		return content;
	}
}
