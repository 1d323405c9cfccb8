/*
 * Getter-only topic detail with its picture list; the counts are strings.
 */
package com.valmetec.model.bbs;

import java.util.ArrayList;

/**
 * 话题详情
 */
public class TopicMainModel {
	private String title;
	private String content;
	private ArrayList<String> pics;// 图片地址
	private String add_time;
	private String praise;// 点赞数
	private String comments_num;// 评论数
	/**
	 * A string compared against "1" with equals; it may be null if the data leaves it out.
	 */
	private String is_self;// "1" 自己的话题

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getPraise() {
		return praise;
	}

	public String getComments_num() {
		return comments_num;
	}

	public String getIs_self() {
		return is_self;
	}
}
