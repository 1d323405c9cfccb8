/*
 * Getter-only list entry for one topic. It nests the poster's profile and a list of picture
 * addresses; counts and times are strings.
 */
package com.valmetec.model.bbs;

import java.util.ArrayList;

/**
 * 话题列表项
 */
public class BBSTopicItemModel {
	private String id;// 话题id
	private TopicUserInfoModel user;// 发帖人
	private String add_time;
	private String title;
	private String content;
	/**
	 * Stays null unless populated, so a topic without pictures may give null rather than an empty
	 * list.
	 */
	private ArrayList<String> pics;// 图片地址
	private String theme_name;// 所属社区
	private String praise;// 点赞数
	private String comment_num;// 评论数

	public String getId() {
		return id;
	}

	public TopicUserInfoModel getUser() {
		return user;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public String getPraise() {
		return praise;
	}

	public String getComment_num() {
		return comment_num;
	}
}
