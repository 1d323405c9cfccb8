/*
 * Backend stand-in for the app's server, which can't be had: the membership paths (E43 apply_card,
 * E20 vip_active_code, E44 active_card, E46 vip_services, E45 member_introduces; the pages W1-W3
 * come from data.json's "pages").
 * Card applications are stored under "card_applications". Card activation is licence-like: the
 * stand-in holds no valid card, so once the phone and its SMS code are right, every card number and
 * activation code is refused ("-2").
 */
package com.valmetec.standin;

import com.google.gson.JsonObject;


import static com.valmetec.standin.StandIn.status;

final class MemberRoutes {

	private final StandIn s;

	MemberRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile5/vipcenter/apply_card", this::applyCard);
		s.on("/mobile5/vipcenter/vip_active_code", this::activeCode);
		s.on("/mobile5/vipcenter/active_card", this::activeCard);
		s.on("/mobile5/vipcenter/vip_services", r -> {
			JsonObject o = new JsonObject();
			o.add("message", s.list("member_services"));
			return o;
		});
		s.on("/mobile5/active/member_introduces", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("member_url", StandIn.str(s.data(), "member_url"));
			return o;
		});
	}

	/**
	 * E43 (user_name, mobile, card_type, agreement): "1" stored, "-2" no name, "-3" not a card level,
	 * "-4" not a phone number, "-5" the agreement is not accepted.
	 */
	private Object applyCard(Request r) {
		String name = r.param("user_name");
		String type = r.param("card_type");
		if (name == null || name.trim().isEmpty()) {
			return status("-2");
		}
		if (type == null || "-2".equals(type) || s.find("member_levels", "user_identity", type) == null) {
			return status("-3");
		}
		if (!AccountRoutes.isMobile(r.param("mobile"))) {
			return status("-4");
		}
		if (!"1".equals(r.param("agreement"))) {
			return status("-5");
		}
		JsonObject application = new JsonObject();
		application.addProperty("user_name", name.trim());
		application.addProperty("mobile", r.param("mobile"));
		application.addProperty("card_type", type);
		application.addProperty("add_date", StandIn.now());
		s.list("card_applications").add(application);
		return status("1");
	}

	/** E20 (mobile): "1" code sent, "-2" not a phone number. */
	private Object activeCode(Request r) {
		if (!AccountRoutes.isMobile(r.param("mobile"))) {
			return status("-2");
		}
		AccountRoutes.sendCode(s, r.param("mobile"), "card");
		return status("1");
	}

	/** E44 (uid, card_no, card_pwd, mobile, code): "-9" not a phone number, "-7" wrong or expired SMS code, else "-2". */
	private Object activeCard(Request r) {
		if (!AccountRoutes.isMobile(r.param("mobile"))) {
			return status("-9");
		}
		if (!"ok".equals(AccountRoutes.checkCode(s, r.param("mobile"), "card", r.param("code")))) {
			return status("-7");
		}
		return status("-2");
	}
}
