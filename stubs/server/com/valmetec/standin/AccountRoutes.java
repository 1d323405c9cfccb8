/*
 * Backend stand-in for the app's server, which can't be had: the account paths (center,
 * upimg_api.php for a user's picture such as the avatar, update_user_info, updatepass,
 * change_mobile, consumer_details, captcha, register, login, findpassd, the phone of a
 * third-party sign-in, logout, feedback).
 * Users are the "users" of data.json and those registered since, with their passwords; a login hands
 * out a new cookie, which later calls send back with the user's id. SMS codes are drawn at random by
 * StandIn.sendCode, kept under "sms_codes" ({mobile, use, code, expires} in epoch milliseconds) and
 * valid for CODE_MINUTES. Balance records are the user's "consumer_details" ({uid, bill_type,
 * pay_price, pay_time, content}) and the orders the user paid from the balance (pay_type 7).
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

import static com.valmetec.standin.StandIn.state;

final class AccountRoutes {

	private static final SecureRandom RANDOM = new SecureRandom();
	/** How long an SMS code is valid. */
	static final int CODE_MINUTES = 10;
	static final String MOBILE = "^1[3|4|5|7|8][0-9]\\d{8}$";
	/** The bill_type of consumer_details for an order's product_type (0 网络, 1 电话, 2 面对面, 3 视频). */
	private static final String[] BILL_TYPES = {"0", "1", "2", "5"};
	private static final String[] TYPE_NAMES = {"网络咨询", "电话咨询", "面对面咨询", "视频咨询"};

	private final StandIn s;

	AccountRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile5//login", this::login);
		s.on("/mobile5/captcha", this::captcha);
		s.on("/mobile5/register", this::register);
		s.on("/mobile5//findpassd/get", this::findCode);
		s.on("/mobile5//findpassd/updatepass", this::findUpdate);
		s.on("/mobile5/login/get_code", this::bindCode);
		s.on("/mobile5/login/bind", this::bind);
		s.on("/mobile5//logout", r -> state(104));
		s.on("/mobile5//feedback", this::feedback);
		s.on("/mobile5/center", this::center);
		s.on("/mobile5/user_edit/update_user_info", this::updateUserInfo);
		s.on("/upimg_api.php", this::uploadImage);
		s.on("/mobile5/updatepass", this::updatePass);
		s.on("/mobile5/change_mobile", this::changeMobileCode);
		s.on("/mobile5/change_mobile/checkcode", this::changeMobile);
		s.on("/mobile5/consumer_details", this::consumerDetails);
	}

	/** login: phone (sent as "email") and password; state "1" with the user and a new cookie, else "-100". */
	private Object login(Request r) {
		JsonObject user = s.find("users", "mobile", r.param("email"));
		if (user == null || StandIn.str(user, "password").isEmpty() || !StandIn.str(user, "password").equals(r.param("password"))) {
			return state(-100);
		}
		return loggedIn(user, "1");
	}

	/** The answer of a login or of a bound sign-in: the user and a new cookie. */
	private static JsonObject loggedIn(JsonObject user, String state) {
		String cookie = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		user.addProperty("cookie", cookie);
		JsonObject o = state(state);
		o.addProperty("uid", StandIn.str(user, "uid"));
		o.addProperty("nick_name", StandIn.str(user, "nick_name"));
		o.addProperty("user_type", "1");
		o.addProperty("email", StandIn.str(user, "email"));
		o.addProperty("email_confirm", "0");
		o.addProperty("mobile", StandIn.str(user, "mobile"));
		o.addProperty("mobile_confirm", "1");
		o.addProperty("cookie", cookie);
		return o;
	}

	/**
	 * The logged-in user a call is made for: its user id (uid or userid) and the cookie of its last
	 * login must match; null otherwise.
	 */
	static JsonObject user(StandIn s, Request r) {
		String uid = r.param("uid") != null ? r.param("uid") : r.param("userid");
		JsonObject user = s.find("users", "uid", uid);
		String cookie = StandIn.str(user, "cookie");
		return user != null && !cookie.isEmpty() && cookie.equals(r.param("cookie")) ? user : null;
	}

	/** Sends a new code for one use (register, findpwd, bind, mobile, card) to a phone; it replaces the last one. */
	static void sendCode(StandIn s, String mobile, String use) {
		JsonArray codes = s.list("sms_codes");
		JsonObject old = find(codes, mobile, use);
		if (old != null) {
			codes.remove(old);
		}
		JsonObject code = new JsonObject();
		code.addProperty("mobile", mobile);
		code.addProperty("use", use);
		code.addProperty("code", s.sendCode(mobile));
		code.addProperty("expires", System.currentTimeMillis() + CODE_MINUTES * 60 * 1000L);
		codes.add(code);
	}

	/** Checks a code: "ok" (and it is used up), "wrong" or "expired". */
	static String checkCode(StandIn s, String mobile, String use, String given) {
		JsonObject code = find(s.list("sms_codes"), mobile, use);
		if (code == null || given == null || !given.equals(StandIn.str(code, "code"))) {
			return "wrong";
		}
		if (code.get("expires").getAsLong() < System.currentTimeMillis()) {
			return "expired";
		}
		s.list("sms_codes").remove(code);
		return "ok";
	}

	private static JsonObject find(JsonArray codes, String mobile, String use) {
		for (JsonElement e : codes) {
			if (StandIn.str(e, "mobile").equals(mobile) && StandIn.str(e, "use").equals(use)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches(MOBILE);
	}

	private static boolean isPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 16;
	}

	/** captcha: "99" code sent, "-2" the phone is registered, "-4" not a phone number. */
	private Object captcha(Request r) {
		String mobile = r.param("mobile");
		if (!isMobile(mobile)) {
			return state(-4);
		}
		if (s.find("users", "mobile", mobile) != null) {
			return state(-2);
		}
		sendCode(s, mobile, "register");
		return state(99);
	}

	/** register: "111" registered, "-2" the phone is registered, "-7" wrong or expired code, "-8" bad password. */
	private Object register(Request r) {
		String mobile = r.param("mobile");
		if (!isMobile(mobile)) {
			return state(-4);
		}
		if (s.find("users", "mobile", mobile) != null) {
			return state(-2);
		}
		if (!"ok".equals(checkCode(s, mobile, "register", r.param("code")))) {
			return state(-7);
		}
		if (!isPassword(r.param("passwd"))) {
			return state(-8);
		}
		JsonObject user = newUser(mobile);
		user.addProperty("password", r.param("passwd"));
		user.addProperty("register_from", r.param("register_from"));
		return state(111);
	}

	private JsonObject newUser(String mobile) {
		JsonObject user = new JsonObject();
		user.addProperty("uid", String.valueOf(StandIn.nextId(s.list("users"), "uid")));
		user.addProperty("mobile", mobile);
		user.addProperty("password", "");
		user.addProperty("nick_name", "");
		user.addProperty("email", "");
		user.addProperty("my_pic", "");
		user.addProperty("sex", "");
		user.addProperty("birthday", "");
		user.addProperty("user_identity", "-2");
		user.addProperty("my_money", "0.00");
		s.list("users").add(user);
		return user;
	}

	/** findpassd/get (state as a number): -9 the phone has no account, 99 code sent. */
	private Object findCode(Request r) {
		JsonObject o = new JsonObject();
		String mobile = r.param("phone");
		if (s.find("users", "mobile", mobile) == null) {
			o.addProperty("state", -9);
			return o;
		}
		sendCode(s, mobile, "findpwd");
		o.addProperty("state", 99);
		return o;
	}

	/** findpassd/updatepass (state as a number): 88 changed, -12 wrong code, -13 expired code, -88 no such account or bad password. */
	private Object findUpdate(Request r) {
		JsonObject o = new JsonObject();
		String mobile = r.param("mobile");
		JsonObject user = s.find("users", "mobile", mobile);
		String code = checkCode(s, mobile, "findpwd", r.param("findcode"));
		int state = "wrong".equals(code) ? -12 : "expired".equals(code) ? -13 : user == null || !isPassword(r.param("newpass")) ? -88 : 88;
		if (state == 88) {
			user.addProperty("password", r.param("newpass"));
		}
		o.addProperty("state", state);
		return o;
	}

	/** login/get_code: "99" code sent, "-99" not a phone number. */
	private Object bindCode(Request r) {
		String mobile = r.param("user_mobile");
		if (!isMobile(mobile)) {
			return state(-99);
		}
		sendCode(s, mobile, "bind");
		return state(99);
	}

	/**
	 * Binds a third-party account (user_type 0 QQ, 1 微博, 2 微信; t_uid) to a phone. "1" a new
	 * account was made for the phone, "2" bound to the phone's account, both logged in; "504" the
	 * phone's account is bound to another account of that kind; "-7" wrong code; "-2" incomplete.
	 */
	private Object bind(Request r) {
		String mobile = r.param("user_mobile");
		String type = r.param("user_type");
		String tuid = r.param("t_uid");
		if (type == null || !type.matches("[012]") || tuid == null || tuid.isEmpty() || !isMobile(mobile)) {
			return state(-2);
		}
		JsonObject user = s.find("users", "mobile", mobile);
		String key = "third_" + type;
		if (user != null && user.has(key) && !tuid.equals(StandIn.str(user, key))) {
			return state(504);
		}
		if (!"ok".equals(checkCode(s, mobile, "bind", r.param("code")))) {
			return state(-7);
		}
		String state = user == null ? "1" : "2";
		if (user == null) {
			user = newUser(mobile);
		}
		user.addProperty(key, tuid);
		return loggedIn(user, state);
	}

	/** feedback (state as a number): 205 stored, -1 no content. */
	private Object feedback(Request r) {
		JsonObject o = new JsonObject();
		String content = r.param("content");
		if (content == null || content.trim().isEmpty()) {
			o.addProperty("state", -1);
			return o;
		}
		JsonObject feedback = new JsonObject();
		feedback.addProperty("content", content);
		feedback.addProperty("phone", r.param("phone"));
		feedback.addProperty("add_date", StandIn.now());
		s.list("feedback").add(feedback);
		o.addProperty("state", 205);
		return o;
	}

	/**
	 * The user's picture, sex, birthday, member level, balance and the counters of the orders
	 * to pay, to attend and to review (as the order tabs 1, 2 and 3 count them); {} for no user.
	 */
	private Object center(Request r) {
		JsonObject user = s.find("users", "uid", r.param("userid"));
		JsonObject o = new JsonObject();
		if (user == null) {
			return o;
		}
		for (String key : new String[] {"mobile", "my_pic", "sex", "birthday", "user_identity", "my_money", "nick_name"}) {
			o.addProperty(key, StandIn.str(user, key));
		}
		int pay = 0;
		int consultation = 0;
		int evaluation = 0;
		for (JsonElement order : s.list("orders")) {
			if (!StandIn.str(user, "uid").equals(StandIn.str(order, "uid"))) {
				continue;
			}
			String status = StandIn.str(order, "status");
			if (!"1".equals(StandIn.str(order, "pay_success"))) {
				pay += "4".equals(status) ? 0 : 1;
			} else if ("0".equals(status) || "1".equals(status) || "2".equals(status)) {
				consultation++;
			} else if ("3".equals(status)) {
				evaluation++;
			}
		}
		JsonObject total = new JsonObject();
		total.addProperty("p_pay", String.valueOf(pay));
		total.addProperty("p_consultation", String.valueOf(consultation));
		total.addProperty("p_evaluation", String.valueOf(evaluation));
		o.add("total", total);
		return o;
	}

	/** update_user_info: "201" saved, "-1" another user has the nickname, "-201" no such user. */
	private Object updateUserInfo(Request r) {
		JsonObject user = s.find("users", "uid", r.param("uid"));
		if (user == null) {
			return state(-201);
		}
		String nick = r.param("nick_name");
		JsonObject other = s.find("users", "nick_name", nick);
		if (nick != null && !nick.isEmpty() && other != null && other != user) {
			return state(-1);
		}
		for (String key : new String[] {"my_pic", "nick_name", "sex", "birthday"}) {
			if (r.param(key) != null) {
				user.addProperty(key, r.param(key));
			}
		}
		return state(201);
	}

	/**
	 * The upload of a picture of a user (the file in the body, userid and file_type in the
	 * query): "201" with img_url (its thumbnail) and newurl, "-201" no picture or no such user.
	 */
	private Object uploadImage(Request r) {
		byte[] bytes = r.upload();
		if (bytes.length == 0 || s.find("users", "uid", r.param("userid")) == null) {
			return state(-201);
		}
		String ext = r.param("file_type") != null && r.param("file_type").matches("\\.\\w+") ? r.param("file_type") : ".jpg";
		String url = s.saveImage(bytes, ext);
		JsonObject o = state(201);
		o.addProperty("img_url", url.substring(0, url.length() - ext.length()) + "_150X150" + ext);
		o.addProperty("newurl", url);
		return o;
	}

	/** updatepass (userid, cookie): "88" changed, "-17" wrong current password, "-1" not logged in, "-10" bad new password. */
	private Object updatePass(Request r) {
		JsonObject user = user(s, r);
		if (user == null) {
			return state(-1);
		}
		if (!StandIn.str(user, "password").equals(r.param("oldpawd"))) {
			return state(-17);
		}
		String password = r.param("password1");
		if (!isPassword(password) || !password.equals(r.param("password2"))) {
			return state(-10);
		}
		user.addProperty("password", password);
		return state(88);
	}

	/** change_mobile (id, mobile): "99" code sent to the new phone, "-1" empty, "-4" not a phone number, "-9" the phone has an account. */
	private Object changeMobileCode(Request r) {
		String mobile = r.param("mobile");
		if (s.find("users", "uid", r.param("id")) == null || mobile == null || mobile.isEmpty()) {
			return state(-1);
		}
		if (!isMobile(mobile)) {
			return state(-4);
		}
		if (s.find("users", "mobile", mobile) != null) {
			return state(-9);
		}
		sendCode(s, mobile, "mobile");
		return state(99);
	}

	/** change_mobile/checkcode (id, mobile, mobile_confirm_code): "2" the user's phone is changed, "-2" otherwise. */
	private Object changeMobile(Request r) {
		JsonObject user = s.find("users", "uid", r.param("id"));
		String mobile = r.param("mobile");
		if (user == null || s.find("users", "mobile", mobile) != null
				|| !"ok".equals(checkCode(s, mobile, "mobile", r.param("mobile_confirm_code")))) {
			return state(-2);
		}
		user.addProperty("mobile", mobile);
		return state(2);
	}

	/** consumer_details (uid): status "1" with the stored records, then the orders paid from the balance; "0" when there are none. */
	private Object consumerDetails(Request r) {
		String uid = r.param("uid");
		JsonArray msg = new JsonArray();
		for (JsonElement e : s.list("consumer_details")) {
			if (StandIn.str(e, "uid").equals(uid)) {
				msg.add(e);
			}
		}
		for (JsonElement order : s.list("orders")) {
			String type = StandIn.str(order, "product_type");
			if (StandIn.str(order, "uid").equals(uid) && "7".equals(StandIn.str(order, "pay_type"))
					&& "1".equals(StandIn.str(order, "pay_success")) && type.matches("[0-3]")) {
				JsonObject record = new JsonObject();
				record.addProperty("bill_type", BILL_TYPES[Integer.parseInt(type)]);
				record.addProperty("pay_price", StandIn.str(order, "pay_price"));
				record.addProperty("pay_time", StandIn.str(order, "pay_date"));
				record.addProperty("content", TYPE_NAMES[Integer.parseInt(type)] + " " + StandIn.str(order, "doctor_name"));
				msg.add(record);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", msg.size() > 0 ? "1" : "0");
		o.addProperty("total", String.valueOf(msg.size()));
		o.add("msg", msg);
		return o;
	}
}
