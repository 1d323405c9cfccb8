/*
 * Backend stand-in for the app's server, which can't be had: the forum and health news paths
 * (health_info, mobile1 community and topic). Communities, members, topics with
 * their comments, praises, reports and uploaded photos live in the data ("communities",
 * "community_members", "topics", "topic_reports"); texts holding one of "sensitive_words" are
 * refused.
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.valmetec.standin.StandIn.now;
import static com.valmetec.standin.StandIn.number;
import static com.valmetec.standin.StandIn.page;
import static com.valmetec.standin.StandIn.status;

final class ForumRoutes {

	private final StandIn s;

	ForumRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile5/health_info/top", r -> news("top"));
		s.on("/mobile5/health_info/diet", r -> news("diet"));
		s.on("/mobile5/health_info/detail", this::newsDetail);
		s.on("/mobile1/topic/top_item", this::topItems);
		s.on("/mobile1/community/hot_community", this::hotCommunities);
		s.on("/mobile1/community/all_community", this::allCommunities);
		s.on("/mobile1/community/community_detail", this::communityDetail);
		s.on("/mobile1/community/state", this::joinState);
		s.on("/mobile1/topic", this::communityTopics);
		s.on("/mobile1/community/join", this::join);
		s.on("/mobile1/topic/details", this::topicDetails);
		s.on("/mobile1/topic/praise", this::praise);
		s.on("/mobile1/topic/add_comment", this::comment);
		s.on("/mobile1/topic/report", this::report);
		s.on("/mobile1/topic/del", this::delete);
		s.on("/mobile1/topic/release", this::release);
		s.on("/mobile1/upload_img", this::upload);
	}

	/** The news of one category, newest first; status is the string "1", total a string. */
	private Object news(String category) {
		JsonArray list = new JsonArray();
		for (JsonElement n : s.list("health_news")) {
			if (category.equals(StandIn.str(n, "category"))) {
				JsonObject item = new JsonObject();
				for (String key : new String[] {"id", "title", "views", "publish_time", "pic"}) {
					item.addProperty(key, StandIn.str(n, key));
				}
				list.add(item);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", String.valueOf(list.size()));
		data.add("list", list);
		JsonObject o = status("1");
		o.add("data", data);
		return o;
	}

	/** One article by id, counting the reading; status "0" when there is none. */
	private Object newsDetail(Request r) {
		JsonObject n = s.find("health_news", "id", r.param("id"));
		if (n == null) {
			return status("0");
		}
		n.addProperty("views", String.valueOf(number(StandIn.str(n, "views")) + 1));
		JsonObject data = new JsonObject();
		for (String key : new String[] {"title", "source", "publish_time", "views", "content"}) {
			data.addProperty(key, StandIn.str(n, key));
		}
		JsonObject o = status("1");
		o.add("data", data);
		return o;
	}

	/** The topics marked top, newest first, a page of start/end. */
	private Object topItems(Request r) {
		List<JsonObject> top = new ArrayList<JsonObject>();
		for (JsonObject t : s.newestFirst("topics")) {
			if ("1".equals(StandIn.str(t, "top"))) {
				top.add(t);
			}
		}
		JsonObject o = status("1");
		o.addProperty("total", top.size());
		o.add("list", items(page(top, r)));
		return o;
	}

	/** The communities marked hot. */
	private Object hotCommunities(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement c : s.list("communities")) {
			if ("1".equals(StandIn.str(c, "hot"))) {
				list.add(community(c));
			}
		}
		JsonObject o = status("1");
		o.add("list", list);
		return o;
	}

	/** All communities, a page of start/end; an empty page is a null list (no more data). */
	private Object allCommunities(Request r) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement c : s.list("communities")) {
			all.add(c.getAsJsonObject());
		}
		JsonArray list = new JsonArray();
		for (JsonObject c : page(all, r)) {
			list.add(community(c));
		}
		JsonObject o = status("1");
		o.addProperty("total", all.size());
		o.add("list", list.size() == 0 ? JsonNull.INSTANCE : list);
		// As text: Gson's writer would leave the null list out.
		return o.toString();
	}

	/** Name, icon and the counts of topics and members; status "0" for an unknown id. */
	private Object communityDetail(Request r) {
		String id = r.param("id");
		if (empty(id)) {
			return status("-1");
		}
		JsonObject c = s.find("communities", "id", id);
		if (c == null) {
			return status("0");
		}
		int topics = 0;
		for (JsonElement t : s.list("topics")) {
			topics += id.equals(StandIn.str(t, "theme_id")) ? 1 : 0;
		}
		int people = 0;
		for (JsonElement m : s.list("community_members")) {
			people += id.equals(StandIn.str(m, "id")) ? 1 : 0;
		}
		JsonObject data = new JsonObject();
		data.addProperty("name", StandIn.str(c, "name"));
		data.addProperty("number_item", String.valueOf(topics));
		data.addProperty("number_people", String.valueOf(people));
		data.addProperty("icon", StandIn.str(c, "icon"));
		JsonObject o = status("1");
		o.add("data", data);
		return o;
	}

	/** community/state: 1 when uid has joined community id, else 0; -1 without a user id. */
	private Object joinState(Request r) {
		if (empty(r.param("uid")) || "0".equals(r.param("uid"))) {
			return status(-1);
		}
		return status(member(r.param("id"), r.param("uid")) ? 1 : 0);
	}

	/** A page of the community's topics, newest first; 0 when the page is empty. */
	private Object communityTopics(Request r) {
		String id = r.param("id");
		if (empty(id)) {
			return status(-1);
		}
		List<JsonObject> topics = new ArrayList<JsonObject>();
		for (JsonObject t : s.newestFirst("topics")) {
			if (id.equals(StandIn.str(t, "theme_id"))) {
				topics.add(t);
			}
		}
		JsonArray list = items(page(topics, r));
		if (list.size() == 0) {
			return status(0);
		}
		JsonObject o = status(1);
		o.add("list", list);
		return o;
	}

	/** The logged-in user joins the community; 0 with the reason otherwise. */
	private Object join(Request r) {
		JsonObject user = AccountRoutes.user(s, r);
		String id = r.param("id");
		if (user == null) {
			return message(0, "请先登录");
		}
		if (s.find("communities", "id", id) == null) {
			return message(0, "社区不存在");
		}
		if (member(id, StandIn.str(user, "uid"))) {
			return message(0, "您已经加入该社区");
		}
		JsonObject m = new JsonObject();
		m.addProperty("id", id);
		m.addProperty("uid", StandIn.str(user, "uid"));
		s.list("community_members").add(m);
		return message(1, "加入社区成功");
	}

	/**
	 * The topic with its writer and a page of its comments. The app counts the topic itself as
	 * the first of the rows it has loaded, so a later page's start is one more than the comments
	 * shown. is_self marks what uid wrote; 0 when a later page is empty or the topic is gone.
	 */
	private Object topicDetails(Request r) {
		String id = r.param("id");
		if (empty(id)) {
			return status(-1);
		}
		JsonObject t = s.find("topics", "id", id);
		int start = number(r.param("start"));
		List<JsonObject> comments = new ArrayList<JsonObject>();
		if (t != null) {
			for (JsonElement c : t.getAsJsonArray("comments")) {
				comments.add(c.getAsJsonObject());
			}
		}
		int from = Math.max(0, start - 1);
		int to = Math.min(comments.size(), from + number(r.param("end")));
		if (t == null || (start > 0 && from >= to)) {
			return status(0);
		}
		String uid = r.param("uid");
		JsonObject topic = new JsonObject();
		for (String key : new String[] {"title", "content", "add_time", "praise"}) {
			topic.addProperty(key, StandIn.str(t, key));
		}
		topic.add("pics", t.get("pics"));
		topic.addProperty("comments_num", String.valueOf(comments.size()));
		topic.addProperty("is_self", StandIn.str(t, "uid").equals(uid) ? "1" : "0");
		JsonArray list = new JsonArray();
		for (JsonObject c : comments.subList(from, to)) {
			JsonObject writer = s.find("users", "uid", StandIn.str(c, "uid"));
			JsonObject item = new JsonObject();
			item.addProperty("id", StandIn.str(c, "id"));
			item.addProperty("nick_name", StandIn.str(writer, "nick_name"));
			item.addProperty("my_pic", StandIn.str(writer, "my_pic"));
			item.addProperty("comment_time", StandIn.str(c, "comment_time"));
			item.addProperty("comment_content", StandIn.str(c, "comment_content"));
			item.addProperty("is_self", StandIn.str(c, "uid").equals(uid) ? "1" : "0");
			list.add(item);
		}
		JsonObject details = new JsonObject();
		details.add("userinfo", user(StandIn.str(t, "uid")));
		details.add("topic", topic);
		details.add("comment_list", list);
		JsonObject o = status(1);
		o.add("details", details);
		return o;
	}

	/** One more praise; the new count. */
	private Object praise(Request r) {
		JsonObject t = s.find("topics", "id", r.param("id"));
		if (t == null) {
			return message(0, "话题不存在");
		}
		String count = String.valueOf(number(StandIn.str(t, "praise")) + 1);
		t.addProperty("praise", count);
		JsonObject o = status(1);
		o.addProperty("praise", count);
		return o;
	}

	/** The logged-in user's comment on topic item_id. */
	private Object comment(Request r) {
		JsonObject user = AccountRoutes.user(s, r);
		String content = r.param("content");
		if (user == null) {
			return message(-1, "请先登录");
		}
		if (empty(content)) {
			return message(-1, "评论内容为空");
		}
		if (sensitive(content)) {
			return message(-4, "对不起，您输入的信息包含敏感字");
		}
		JsonObject t = s.find("topics", "id", r.param("item_id"));
		if (t == null) {
			return message(0, "评论失败");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", String.valueOf(nextCommentId()));
		c.addProperty("uid", StandIn.str(user, "uid"));
		c.addProperty("comment_content", content);
		c.addProperty("comment_time", now());
		t.getAsJsonArray("comments").add(c);
		return message(1, "评论成功");
	}

	/** The logged-in user reports topic id with a reason, kept in "topic_reports". */
	private Object report(Request r) {
		if (empty(r.param("id")) || empty(r.param("uid")) || empty(r.param("content"))) {
			return status(-1);
		}
		JsonObject user = AccountRoutes.user(s, r);
		if (user == null) {
			return status(-1001);
		}
		if (s.find("topics", "id", r.param("id")) == null) {
			return status(-2);
		}
		JsonObject report = new JsonObject();
		report.addProperty("id", r.param("id"));
		report.addProperty("uid", StandIn.str(user, "uid"));
		report.addProperty("content", r.param("content"));
		report.addProperty("add_time", now());
		s.list("topic_reports").add(report);
		return status(1);
	}

	/** Deletes the user's own topic (type topic) or comment (type comments); -2 for another's. */
	private Object delete(Request r) {
		String id = r.param("id");
		String type = r.param("type");
		if (empty(r.param("cookie"))) {
			return status(-1001);
		}
		if (empty(id) || empty(r.param("uid")) || !("topic".equals(type) || "comments".equals(type))) {
			return status(-1);
		}
		JsonObject user = AccountRoutes.user(s, r);
		if (user == null) {
			return status(-1001);
		}
		String uid = StandIn.str(user, "uid");
		for (JsonElement t : s.list("topics")) {
			JsonArray comments = t.getAsJsonObject().getAsJsonArray("comments");
			if ("topic".equals(type) && id.equals(StandIn.str(t, "id"))) {
				if (!uid.equals(StandIn.str(t, "uid"))) {
					return status(-2);
				}
				s.list("topics").remove(t);
				return status(1);
			}
			for (JsonElement c : "comments".equals(type) ? comments : new JsonArray()) {
				if (id.equals(StandIn.str(c, "id"))) {
					if (!uid.equals(StandIn.str(c, "uid"))) {
						return status(-2);
					}
					comments.remove(c);
					return status(1);
				}
			}
		}
		return status(-1);
	}

	/**
	 * A member's new topic in community theme_id: title 5-20 characters, content empty or 5-300,
	 * pic the comma-joined URLs of upload_img; -4 for a sensitive word, -11 otherwise refused.
	 */
	private Object release(Request r) {
		if (empty(r.param("cookie"))) {
			return status(-1001);
		}
		if (empty(r.param("uid"))) {
			return status(-1);
		}
		JsonObject user = AccountRoutes.user(s, r);
		if (user == null) {
			return status(-1001);
		}
		String id = r.param("theme_id");
		if (empty(id) || s.find("communities", "id", id) == null) {
			return status(-2);
		}
		String title = r.param("title") == null ? "" : r.param("title");
		String content = r.param("content") == null ? "" : r.param("content");
		if (sensitive(title + "\n" + content)) {
			return status(-4);
		}
		boolean sizes = title.length() >= 5 && title.length() <= 20
				&& (content.isEmpty() || content.length() >= 5 && content.length() <= 300);
		if (!sizes || !member(id, StandIn.str(user, "uid"))) {
			return status(-11);
		}
		JsonArray pics = new JsonArray();
		if (!empty(r.param("pic"))) {
			for (String pic : r.param("pic").split(",")) {
				pics.add(pic);
			}
		}
		JsonObject t = new JsonObject();
		t.addProperty("id", String.valueOf(StandIn.nextId(s.list("topics"), "id")));
		t.addProperty("theme_id", id);
		t.addProperty("uid", StandIn.str(user, "uid"));
		t.addProperty("title", title);
		t.addProperty("content", content);
		t.add("pics", pics);
		t.addProperty("praise", "0");
		t.addProperty("add_time", now());
		t.addProperty("top", "0");
		t.add("comments", new JsonArray());
		s.list("topics").add(t);
		return status(1);
	}

	/** Keeps the uploaded photo (query uid, cookie, file_type) and gives its URL. */
	private Object upload(Request r) {
		if (empty(r.param("uid"))) {
			return status(-1);
		}
		if (AccountRoutes.user(s, r) == null) {
			return status(-1001);
		}
		byte[] photo = r.upload();
		if (photo.length == 0) {
			return status(-201);
		}
		String ext = empty(r.param("file_type")) ? ".jpg" : r.param("file_type");
		JsonObject o = status(201);
		o.addProperty("img_url", s.saveImage(photo, ext));
		return o;
	}

	/** A topic as the lists show it (bbs.BBSTopicItemModel). */
	private JsonArray items(List<JsonObject> topics) {
		JsonArray list = new JsonArray();
		for (JsonObject t : topics) {
			JsonObject item = new JsonObject();
			for (String key : new String[] {"id", "add_time", "title", "content", "praise"}) {
				item.addProperty(key, StandIn.str(t, key));
			}
			item.add("user", user(StandIn.str(t, "uid")));
			item.add("pics", t.get("pics"));
			item.addProperty("theme_name", StandIn.str(s.find("communities", "id", StandIn.str(t, "theme_id")), "name"));
			item.addProperty("comment_num", String.valueOf(t.getAsJsonArray("comments").size()));
			list.add(item);
		}
		return list;
	}

	private JsonObject user(String uid) {
		JsonObject u = s.find("users", "uid", uid);
		JsonObject o = new JsonObject();
		for (String key : new String[] {"nick_name", "mobile", "my_pic"}) {
			o.addProperty(key, StandIn.str(u, key));
		}
		return o;
	}

	private static JsonObject community(JsonElement c) {
		JsonObject o = new JsonObject();
		for (String key : new String[] {"id", "name", "icon"}) {
			o.addProperty(key, StandIn.str(c, key));
		}
		return o;
	}

	private boolean member(String id, String uid) {
		for (JsonElement m : s.list("community_members")) {
			if (StandIn.str(m, "id").equals(id) && StandIn.str(m, "uid").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	private boolean sensitive(String text) {
		for (JsonElement word : s.list("sensitive_words")) {
			if (text.contains(word.getAsString())) {
				return true;
			}
		}
		return false;
	}

	private int nextCommentId() {
		int next = 0;
		for (JsonElement t : s.list("topics")) {
			for (JsonElement c : t.getAsJsonObject().getAsJsonArray("comments")) {
				next = Math.max(next, number(StandIn.str(c, "id")));
			}
		}
		return next + 1;
	}

	private static JsonObject message(int status, String msg) {
		JsonObject o = status(status);
		o.addProperty("msg", msg);
		return o;
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}
}
