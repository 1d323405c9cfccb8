/*
 * Backend stand-in for the app's server, which can't be had: appointment applications
 * (/mobile5/appointment, my_appointment, cancel, appointment_detail) and the list of surgery
 * requests (/mobile5/operation/my_operation).
 *
 * Stored in data(): "applications" {union_no, uid, user_name, user_mobile, doctor_name, keshi,
 * hospital_name, user_date, product_type (none when no way was picked), price (the deposit), pay_price (what is still to pay),
 * pay_success, status, is_difference, diff_pay_price, difference_no, is_deal, add_date}. A new
 * application waits for its deposit (pay_success "0"); its payment, and that of a difference to pay
 * (is_difference "1", then "2"), reach paysuccess in OrderRoutes. The staff's later steps
 * (difference to pay, completion) are the server's own and are not among the app's calls.
 * Surgery requests are read from "operations", as the surgery request path stores them:
 * {order, uid, doctor_name, pic, htitle, keshi, user_tel_time, status, ...}.
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.valmetec.standin.StandIn.number;

final class ApplicationRoutes {

	/** The deposit of an application, in yuan. */
	static final String DEPOSIT = "100.00";

	private final StandIn s;

	ApplicationRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile5/appointment", this::apply);
		s.on("/mobile5/appointment/my_appointment", this::applications);
		s.on("/mobile5/appointment/cancel", this::cancel);
		s.on("/mobile5/appointment/appointment_detail", this::detail);
		s.on("/mobile5/operation/my_operation", this::operations);
	}

	/**
	 * Stores a new application of user uid. status "1" with its number (billno), the deposit
	 * to pay (pay_price) and the user's balance (my_money); "0" when a field is missing or the date
	 * is none; "-1" for an unknown user.
	 */
	private Object apply(Request r) {
		JsonObject o = new JsonObject();
		String[] fields = {"user_name", "user_mobile", "doctor_name", "department_name", "hospital_name", "uid"};
		for (String field : fields) {
			if (r.param(field) == null || r.param(field).trim().isEmpty()) {
				o.addProperty("status", "0");
				return o;
			}
		}
		String date = day(r.param("user_date"));
		if (date == null) {
			o.addProperty("status", "0");
			return o;
		}
		JsonObject user = s.find("users", "uid", r.param("uid"));
		if (user == null) {
			o.addProperty("status", "-1");
			return o;
		}
		Date now = new Date();
		JsonArray all = s.list("applications");
		String no = "SQ" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", all.size() + 1);
		JsonObject a = new JsonObject();
		a.addProperty("union_no", no);
		a.addProperty("uid", r.param("uid"));
		a.addProperty("user_name", r.param("user_name"));
		a.addProperty("user_mobile", r.param("user_mobile"));
		a.addProperty("doctor_name", r.param("doctor_name"));
		a.addProperty("keshi", r.param("department_name"));
		a.addProperty("hospital_name", r.param("hospital_name"));
		a.addProperty("user_date", date);
		if (r.param("product_type") != null) {
			a.addProperty("product_type", r.param("product_type"));
		}
		a.addProperty("price", DEPOSIT);
		a.addProperty("pay_price", DEPOSIT);
		a.addProperty("pay_success", "0");
		a.addProperty("status", "0");
		a.addProperty("is_difference", "0");
		a.addProperty("diff_pay_price", "");
		a.addProperty("difference_no", "");
		a.addProperty("is_deal", "0");
		a.addProperty("add_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		all.add(a);
		o.addProperty("status", "1");
		o.addProperty("pay_price", DEPOSIT);
		o.addProperty("billno", no);
		o.addProperty("my_money", StandIn.str(user, "my_money"));
		return o;
	}

	/**
	 * The applications of user userid in tab type, newest first: none or "" all; "1" deposit
	 * unpaid; "2" paid and waiting for the appointment; "3" completed; "4" cancelled or refunded
	 * (status 2-5). total counts the whole tab, data holds rows start to start+end. Without userid
	 * "status" "0" (no list).
	 */
	private Object applications(Request r) {
		JsonObject o = new JsonObject();
		String uid = r.param("userid");
		if (uid == null || uid.isEmpty()) {
			o.addProperty("status", "0");
			return o;
		}
		String type = r.param("type") == null ? "" : r.param("type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("applications")) {
			JsonObject a = e.getAsJsonObject();
			if (uid.equals(StandIn.str(a, "uid")) && (type.isEmpty() || type.equals(tab(a)))) {
				rows.add(0, a);
			}
		}
		int start = number(r.param("start"), 0);
		int end = number(r.param("end"), 20);
		JsonArray data = new JsonArray();
		for (int i = start; i < rows.size() && i < start + end; i++) {
			data.add(rows.get(i));
		}
		o.addProperty("total", String.valueOf(rows.size()));
		o.add("data", data);
		return o;
	}

	/** The tab (my_appointment's type) an application is listed under. */
	private static String tab(JsonObject a) {
		String status = StandIn.str(a, "status");
		if ("2".equals(status) || "3".equals(status) || "4".equals(status) || "5".equals(status)) {
			return "4";
		}
		if (!"1".equals(StandIn.str(a, "pay_success"))) {
			return "1";
		}
		return "1".equals(StandIn.str(a, "is_deal")) ? "3" : "2";
	}

	/**
	 * The refund of application union_no: a paid one that is neither completed nor cancelled
	 * becomes "3" (refund asked for), status "1"; "-1" when it can't be; "-2" when there is none.
	 */
	private Object cancel(Request r) {
		JsonObject o = new JsonObject();
		JsonObject a = s.find("applications", "union_no", r.param("union_no"));
		if (a == null) {
			o.addProperty("status", "-2");
		} else if ("1".equals(StandIn.str(a, "pay_success")) && "2".equals(tab(a))) {
			a.addProperty("status", "3");
			o.addProperty("status", "1");
		} else {
			o.addProperty("status", "-1");
		}
		return o;
	}

	/** Application union_no under "data"; no "data" when there is none. */
	private Object detail(Request r) {
		JsonObject o = new JsonObject();
		JsonObject a = s.find("applications", "union_no", r.param("union_no"));
		if (a == null) {
			o.addProperty("status", "-2");
		} else {
			o.add("data", a);
		}
		return o;
	}

	/** The surgery requests of user uid, newest first, under "message". */
	private Object operations(Request r) {
		JsonArray message = new JsonArray();
		for (JsonElement op : s.list("operations")) {
			if (StandIn.str(op, "uid").equals(r.param("uid"))) {
				JsonObject row = new JsonObject();
				for (String key : new String[] {"order", "pic", "status", "user_tel_time", "doctor_name", "htitle", "keshi"}) {
					row.addProperty(key, StandIn.str(op, key));
				}
				message.add(row);
			}
		}
		JsonArray newest = new JsonArray();
		for (int i = message.size() - 1; i >= 0; i--) {
			newest.add(message.get(i));
		}
		JsonObject o = new JsonObject();
		o.add("message", newest);
		return o;
	}

	/**
	 * The day of user_date as yyyy-MM-dd: the app sends what its picker shows with the words taken
	 * out (e.g. "2016-3-5 09:07"). "" when none was picked, null when it is no date.
	 */
	private static String day(String text) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		try {
			SimpleDateFormat read = new SimpleDateFormat("y-M-d");
			read.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd").format(read.parse(text));
		} catch (ParseException e) {
			return null;
		}
	}
}
