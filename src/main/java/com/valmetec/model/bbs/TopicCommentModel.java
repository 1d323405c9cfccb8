/*
 * Getter-only comment record. is_self equal to "1" marks the current user's own comment, and id
 * identifies the comment.
 */
package com.valmetec.model.bbs;

/**
 * 话题评论
 */
public class TopicCommentModel {
	private String id;// 评论id
	private String nick_name;
	private String my_pic;
	private String comment_time;
	private String comment_content;
	private String is_self;// "1" 自己的评论

	public String getId() {
		return id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getMy_pic() {
		return my_pic;
	}

	public String getComment_time() {
		return comment_time;
	}

	public String getComment_content() {
		return comment_content;
	}

	public String getIs_self() {
		return is_self;
	}
}
