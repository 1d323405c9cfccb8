/*
 * Bundles one topic item from three parts: the poster's user info, the main topic and a single
 * comment. It can be built empty and filled through setters, or built in one call with all three
 * parts.
 */
package com.valmetec.model.bbs;

/**
 * 
 * @攻略item
 * 
 */
public class ItemTopicDetail {
	private TopicUserInfoModel userInfo;
	/**
	 * The field and its accessors are spelled topicmMain; callers must use getTopicmMain and
	 * setTopicmMain as written.
	 */
	private TopicMainModel topicmMain;
	private TopicCommentModel comment;

	public TopicUserInfoModel getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(TopicUserInfoModel userInfo) {
		this.userInfo = userInfo;
	}

	public TopicMainModel getTopicmMain() {
		return topicmMain;
	}

	public void setTopicmMain(TopicMainModel topicmMain) {
		this.topicmMain = topicmMain;
	}

	public TopicCommentModel getComment() {
		return comment;
	}

	public void setComment(TopicCommentModel comment) {
		this.comment = comment;
	}

	@Override
	public String toString() {
		return "itemTopicDetail [userInfo=" + userInfo + ", topicmMain="
				+ topicmMain + ", comment=" + comment + "]";
	}

	/**
	 * Stores the three references as given, with no null checks.
	 */
	public ItemTopicDetail(TopicUserInfoModel userInfo, TopicMainModel topicmMain,
			TopicCommentModel comment) {
		super();
		this.userInfo = userInfo;
		this.topicmMain = topicmMain;
		this.comment = comment;
	}

	public ItemTopicDetail() {
		super();
	}
	

}
