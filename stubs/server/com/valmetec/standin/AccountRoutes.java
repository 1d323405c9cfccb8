/*
 * Backend stand-in for the app's server, which can't be had: the account paths (E54 login, ...).
 * Users are the "users" of data.json and those registered since; a login hands out a new cookie,
 * which later calls send back with the user's id.
 */
package com.valmetec.standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class AccountRoutes {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final StandIn s;

	AccountRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile5//login", this::login);
	}

	/** E54: phone (sent as "email") and password; state "1" with the user and a new cookie, else "-100". */
	private Object login(Request r) {
		JsonObject o = new JsonObject();
		JsonObject user = s.find("users", "mobile", r.param("email"));
		if (user == null || !StandIn.str(user, "password").equals(r.param("password"))) {
			o.addProperty("state", "-100");
			return o;
		}
		String cookie = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		user.addProperty("cookie", cookie);
		o.addProperty("state", "1");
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
}
