/*
 * Full view of one topic: the poster's user info, the topic itself and its list of comments. The
 * list is an ArrayList held by reference, so the constructor, getter and setter all share the same
 * list object with the caller.
 */
package com.valmetec.model.bbs;

import java.util.ArrayList;

public class TopicDetailModel {

	private TopicUserInfoModel userinfo;
	private TopicMainModel topic;
	private ArrayList<TopicCommentModel> comment_list;

	public TopicDetailModel(TopicUserInfoModel userinfo,
			TopicMainModel topic,
			ArrayList<TopicCommentModel> comment_list) {
		super();
		this.userinfo = userinfo;
		this.topic = topic;
		// The list is stored as passed, not copied, so later changes to it by the caller show up
		// in this model.
		this.comment_list = comment_list;
	}
	
	
	
	public TopicUserInfoModel getUserinfo() {
		return userinfo;
	}



	public void setUserinfo(TopicUserInfoModel userinfo) {
		this.userinfo = userinfo;
	}



	public TopicMainModel getTopic() {
		return topic;
	}



	public void setTopic(TopicMainModel topic) {
		this.topic = topic;
	}



	public ArrayList<TopicCommentModel> getComment_list() {
		return comment_list;
	}



	public void setComment_list(ArrayList<TopicCommentModel> comment_list) {
		this.comment_list = comment_list;
	}



	@Override
	public String toString() {
		return "TopicDetailModel [userinfo=" + userinfo + ", topic=" + topic
				+ ", comment_list=" + comment_list + "]";
	}



	public TopicDetailModel() {
	}

}
