/*
 * Backend stand-in for the app's server, which can't be had: booking paths (coupons, coupon check,
 * price and rules, paying from the member balance, conorder/order an order to pay elsewhere,
 * patients, activation codes, surgery requests; a patient's records are in RecordRoutes).
 *
 * Stored in data(): "patients" {pid, uid, patient_name, age, sex, identity, pic}; "coupons" {id, uid,
 * money, end_date (unix seconds), used, billno}; "orders" (one per booking paid from the balance or
 * ordered to pay elsewhere, in the fields the order screens read, see order()); "operations" (surgery requests, in the fields of
 * the surgery request list). A coupon of 50 yuan has no restriction, any other needs a price of at
 * least 1000, as the app tells its users. Activation and experience codes are licence-like: the
 * stand-in holds none and refuses each.
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class BookingRoutes {

	/** Patients a user may keep; beyond it the patient list answers is_add "0" and adding one is refused. */
	private static final int MAX_PATIENTS = 5;
	/** Surgery requests a user may have waiting; the next is refused with "-6". */
	private static final int MAX_WAITING_OPERATIONS = 3;
	private static final String[] TIME_FIELDS = {"", "time_begin", "referral_date", "video_time"};

	private final StandIn s;

	BookingRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile5/coupons", this::coupons);
		s.on("/mobile5/coupons/use_coupons", this::useCoupon);
		s.on("/mobile5/consult", this::consult);
		s.on("/mobile5/conorder/check_vip_pay", r -> book(r, true));
		s.on("/mobile5/conorder/order", r -> book(r, false));
		s.on("/mobile5/consult/patient", this::patients);
		s.on("/mobile5/consult/del", this::deletePatient);
		s.on("/mobile5/consult/addpatient", this::addPatient);
		s.on("/mobile5/safe_cards", this::safeCards);
		s.on("/mobile5/operation", this::operation);
	}

	/** The user's coupons that are neither used nor expired; state is their number. */
	private Object coupons(Request r) {
		JsonArray msg = new JsonArray();
		for (JsonElement c : s.list("coupons")) {
			if (usable(c.getAsJsonObject(), r.param("uid"))) {
				JsonObject o = new JsonObject();
				for (String key : new String[] {"id", "money", "end_date"}) {
					o.addProperty(key, StandIn.str(c, key));
				}
				msg.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("state", msg.size());
		o.addProperty("total", String.valueOf(msg.size()));
		o.add("msg", msg);
		return o;
	}

	/** use_coupons: state 1 when coupon td_id of uid may be used for price, else 0. Nothing is spent yet. */
	private Object useCoupon(Request r) {
		JsonObject o = new JsonObject();
		o.addProperty("state", coupon(r.param("uid"), r.param("td_id"), number(r.param("price"))) != null ? 1 : 0);
		return o;
	}

	/** The doctor, the price and rules of a consultation type, the user's discount and balance. */
	private Object consult(Request r) {
		String type = r.param("type");
		JsonObject doctor = s.find("doctors", "uid", r.param("doctorid"));
		JsonObject user = s.find("users", "uid", r.param("uid"));
		JsonObject o = new JsonObject();
		if (doctor != null) {
			JsonObject e = HomeRoutes.expert(s, doctor);
			for (String key : new String[] {"doctor_name", "qualifications", "keshi", "pic"}) {
				o.addProperty(key, StandIn.str(e, key));
			}
			o.addProperty("title", StandIn.str(e, "hospital_title"));
		}
		String price = StandIn.str(doctor == null ? null : doctor.get("prices"), type);
		o.addProperty("price", price.isEmpty() ? "0" : price);
		o.addProperty("note_info", StandIn.str(s.data().get("service_notes"), type));
		JsonObject patient = null;
		for (JsonElement p : s.list("patients")) {
			if (user != null && StandIn.str(p, "uid").equals(StandIn.str(user, "uid"))) {
				patient = p.getAsJsonObject();
				break;
			}
		}
		if (patient == null) {
			o.addProperty("patient", "");
		} else {
			o.add("patient", patient);
		}
		JsonObject level = level(user);
		double discount = number(StandIn.str(level, "discount"));
		JsonObject info = new JsonObject();
		info.addProperty("count", StandIn.str(level, "name"));
		info.addProperty("tips", discount < 1 ? "会员享" + new BigDecimal(String.valueOf(discount * 10)).stripTrailingZeros().toPlainString() + "折优惠" : "开通会员享折扣优惠");
		info.addProperty("discount", discount);
		o.add("discount_info", info);
		o.addProperty("vip_money", user == null ? 0 : number(StandIn.str(user, "my_money")));
		return o;
	}

	/**
	 * The price after the coupon and the member discount; when the balance covers it, it is
	 * paid from the balance, the coupon spent and the order stored: state "203" with its billno.
	 * Otherwise "1" (to be paid elsewhere). "-1" without a valid login, "0" for a booking that can't
	 * be made (no such doctor or service, not the user's patient, a coupon that can't be used, no time).
	 * conorder/order (fromBalance false): the same booking (its time in start_time as the app shows
	 * it), stored unpaid with the coupon spent: state "1" with its billno. pay_price is what is paid
	 * elsewhere; with is_vip_pay "1" the balance's share (vip_money) is taken when it is paid.
	 */
	private Object book(Request r, boolean fromBalance) {
		JsonObject o = new JsonObject();
		JsonObject user = AccountRoutes.user(s, r);
		if (user == null) {
			o.addProperty("state", "-1");
			return o;
		}
		String uid = StandIn.str(user, "uid");
		String type = r.param("type");
		JsonObject doctor = s.find("doctors", "uid", r.param("doctor_id"));
		JsonObject patient = s.find("patients", "pid", r.param("patientid"));
		double price = number(StandIn.str(doctor == null ? null : doctor.get("prices"), type));
		int t = type == null || !type.matches("[0-3]") ? -1 : Integer.parseInt(type);
		String time = t > 0 ? time(r.param(fromBalance ? TIME_FIELDS[t] : "start_time")) : "";
		// "888": the app's "no coupon"
		String td = "888".equals(r.param("td_id")) ? null : r.param("td_id");
		JsonObject coupon = td == null ? null : coupon(uid, td, price);
		if (price <= 0 || patient == null || !uid.equals(StandIn.str(patient, "uid")) || time == null
				|| (td != null && coupon == null)) {
			o.addProperty("state", "0");
			return o;
		}
		double couponMoney = coupon == null ? 0 : number(StandIn.str(coupon, "money"));
		double discount = number(StandIn.str(level(user), "discount"));
		BigDecimal pay = BigDecimal.valueOf(Math.max(0, Math.floor((price - couponMoney) * discount * 100) / 100)).setScale(2, RoundingMode.DOWN);
		BigDecimal balance = BigDecimal.valueOf(number(StandIn.str(user, "my_money"))).setScale(2, RoundingMode.DOWN);
		if (fromBalance && balance.compareTo(pay) < 0) {
			o.addProperty("state", "1");
			return o;
		}
		BigDecimal share = fromBalance ? pay : "1".equals(r.param("is_vip_pay")) ? balance.min(pay) : BigDecimal.ZERO;
		if (fromBalance) {
			user.addProperty("my_money", balance.subtract(pay).toPlainString());
		}
		JsonObject order = order(user, doctor, patient, t, time, r.param("phone"), fromBalance ? pay : pay.subtract(share), share, fromBalance);
		if (coupon != null) {
			coupon.addProperty("used", "1");
			coupon.addProperty("billno", StandIn.str(order, "billno"));
			order.addProperty("td_id", StandIn.str(coupon, "id"));
			order.addProperty("coupon_money", StandIn.str(coupon, "money"));
		}
		o.addProperty("state", fromBalance ? "203" : "1");
		o.addProperty("billno", StandIn.str(order, "billno"));
		return o;
	}

	/**
	 * An order, paid from the balance or unpaid, stored under "orders": the fields of the order list and, under the same or
	 * plain names, those of the order detail. user_tel_time is the booked time
	 * (yyyy-MM-dd HH:mm:ss, "" for a network consultation); its end is set when the doctor confirms.
	 */
	private JsonObject order(JsonObject user, JsonObject doctor, JsonObject patient, int type, String time, String phone,
			BigDecimal pay, BigDecimal share, boolean paid) {
		JsonArray orders = s.list("orders");
		String now = StandIn.now();
		String bid = String.valueOf(StandIn.nextId(orders, "bid"));
		JsonObject e = HomeRoutes.expert(s, doctor);
		JsonObject o = new JsonObject();
		o.addProperty("bid", bid);
		o.addProperty("billno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Integer.parseInt(bid)));
		o.addProperty("uid", StandIn.str(user, "uid"));
		o.addProperty("product_type", String.valueOf(type));
		o.addProperty("status", "0");
		o.addProperty("pay_success", paid ? "1" : "0");
		o.addProperty("pay_type", paid ? "7" : "");
		o.addProperty("doctor_uid", StandIn.str(doctor, "uid"));
		o.addProperty("doctor_name", StandIn.str(doctor, "doctor_name"));
		o.addProperty("doctor_pic", StandIn.str(doctor, "pic"));
		o.addProperty("doctor_accid", StandIn.str(doctor, "accid"));
		o.addProperty("clinical_title", StandIn.str(doctor, "clinical_title"));
		o.addProperty("hospital", StandIn.str(e, "hospital_title"));
		o.addProperty("keshi", StandIn.str(e, "keshi"));
		o.addProperty("pid", StandIn.str(patient, "pid"));
		o.addProperty("patient_name", StandIn.str(patient, "patient_name"));
		o.addProperty("patient_pic", StandIn.str(patient, "pic"));
		o.addProperty("phone", phone);
		o.addProperty("user_tel_time", time);
		o.addProperty("price", StandIn.str(doctor.get("prices"), String.valueOf(type)));
		o.addProperty("td_id", "");
		o.addProperty("coupon_money", "0.00");
		o.addProperty("pay_price", pay.toPlainString());
		o.addProperty("vip_money", share.toPlainString());
		o.addProperty("add_date", now);
		o.addProperty("pay_date", paid ? now : "");
		o.addProperty("confirm_time", "");
		o.addProperty("doctor_answer", "");
		OrderRoutes.trace(o, "提交订单");
		if (paid) {
			OrderRoutes.trace(o, "会员余额支付成功");
		}
		orders.add(o);
		return o;
	}

	/** The user's patients (is_use "1" for one that an order names) and whether one more may be added. */
	private Object patients(Request r) {
		JsonArray message = new JsonArray();
		for (JsonElement p : s.list("patients")) {
			if (StandIn.str(p, "uid").equals(r.param("userid"))) {
				JsonObject copy = p.getAsJsonObject().deepCopy();
				copy.addProperty("is_use", inUse(StandIn.str(p, "pid")) ? "1" : "0");
				message.add(copy);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("is_add", message.size() < MAX_PATIENTS ? "1" : "0");
		o.add("message", message);
		return o;
	}

	/** consult/del: status "1" when the user's patient is deleted; one that an order names stays ("-1"). */
	private Object deletePatient(Request r) {
		JsonObject o = new JsonObject();
		JsonObject user = AccountRoutes.user(s, r);
		JsonObject patient = s.find("patients", "pid", r.param("pid"));
		if (user != null && patient != null && StandIn.str(user, "uid").equals(StandIn.str(patient, "uid"))
				&& !inUse(StandIn.str(patient, "pid"))) {
			s.list("patients").remove(patient);
			o.addProperty("status", "1");
		} else {
			o.addProperty("status", "-1");
		}
		return o;
	}

	/**
	 * Adds a patient, or edits the user's patient patient_id. state 202 done; -202 no name;
	 * -406 the ID number is another patient's of this user; -1001 no valid login or not the user's
	 * patient; -1 an ID number that type "1" needs is missing or invalid, or the patients are full.
	 */
	private Object addPatient(Request r) {
		JsonObject o = new JsonObject();
		JsonObject user = AccountRoutes.user(s, r);
		String uid = StandIn.str(user, "uid");
		String id = r.param("patient_id");
		JsonObject patient = id == null ? new JsonObject() : s.find("patients", "pid", id);
		String name = r.param("patient_name") == null ? "" : r.param("patient_name").trim();
		String identity = r.param("patient_itentity") == null ? "" : r.param("patient_itentity").trim().toUpperCase();
		int state = 202;
		if (user == null || patient == null || (id != null && !uid.equals(StandIn.str(patient, "uid")))) {
			state = -1001;
		} else if (name.isEmpty()) {
			state = -202;
		} else if ("1".equals(r.param("type")) && !validIdentity(identity)) {
			state = -1;
		} else if (!identity.isEmpty() && otherWithIdentity(uid, id, identity)) {
			state = -406;
		} else if (id == null && count(uid) >= MAX_PATIENTS) {
			state = -1;
		}
		if (state == 202) {
			if (id == null) {
				id = String.valueOf(StandIn.nextId(s.list("patients"), "pid"));
				patient.addProperty("pid", id);
				patient.addProperty("uid", uid);
				patient.addProperty("pic", StandIn.IMG + "patient/" + id + ".png");
				s.list("patients").add(patient);
			}
			patient.addProperty("patient_name", name);
			patient.addProperty("age", r.param("patient_age"));
			patient.addProperty("sex", r.param("patient_sex"));
			patient.addProperty("identity", identity);
		}
		o.addProperty("state", state);
		return o;
	}

	/** E21: no activation or experience code is valid here: "-4" for an empty one, else "0". */
	private Object safeCards(Request r) {
		JsonObject o = new JsonObject();
		String card = r.param("card_no");
		o.addProperty("status", card == null || card.trim().isEmpty() ? "-4" : "0");
		return o;
	}

	/**
	 * A surgery request to a doctor who takes them, stored under "operations" in the fields of
	 * the request list. status "1"; "-1" without a valid login, for a doctor who takes none or
	 * a missing field; "-6" when the user already has MAX_WAITING_OPERATIONS waiting.
	 */
	private Object operation(Request r) {
		JsonObject o = new JsonObject();
		JsonObject user = AccountRoutes.user(s, r);
		JsonObject doctor = s.find("doctors", "uid", r.param("doctor_uid"));
		String time = time(r.param("user_tel_time"));
		if (user == null || doctor == null || !"1".equals(StandIn.str(doctor, "is_operation")) || time == null
				|| r.param("user_name") == null || r.param("user_name").isEmpty() || r.param("phone") == null) {
			o.addProperty("status", "-1");
			return o;
		}
		String uid = StandIn.str(user, "uid");
		int waiting = 0;
		for (JsonElement op : s.list("operations")) {
			if (uid.equals(StandIn.str(op, "uid")) && "0".equals(StandIn.str(op, "status"))) {
				waiting++;
			}
		}
		if (waiting >= MAX_WAITING_OPERATIONS) {
			o.addProperty("status", "-6");
			return o;
		}
		JsonObject e = HomeRoutes.expert(s, doctor);
		String id = String.valueOf(StandIn.nextId(s.list("operations"), "id"));
		Date now = new Date();
		JsonObject op = new JsonObject();
		op.addProperty("id", id);
		op.addProperty("order", "SS" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", Integer.parseInt(id)));
		op.addProperty("uid", uid);
		op.addProperty("doctor_uid", StandIn.str(doctor, "uid"));
		op.addProperty("doctor_name", StandIn.str(doctor, "doctor_name"));
		op.addProperty("pic", StandIn.str(doctor, "pic"));
		op.addProperty("htitle", StandIn.str(e, "hospital_title"));
		op.addProperty("keshi", StandIn.str(e, "keshi"));
		op.addProperty("user_name", r.param("user_name"));
		op.addProperty("phone", r.param("phone"));
		op.addProperty("user_tel_time", time.substring(0, 10));
		op.addProperty("status", "0");
		op.addProperty("add_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
		s.list("operations").add(op);
		o.addProperty("status", "1");
		return o;
	}

	/** The member level of user (a guest's or one without a level: the first, 普通会员). */
	private JsonObject level(JsonObject user) {
		JsonObject level = user == null ? null : s.find("member_levels", "user_identity", StandIn.str(user, "user_identity"));
		return level != null ? level : s.list("member_levels").get(0).getAsJsonObject();
	}

	/** The coupon id of uid, unused, unexpired and good for price; null otherwise. */
	private JsonObject coupon(String uid, String id, double price) {
		JsonObject c = s.find("coupons", "id", id);
		if (c == null || !usable(c, uid)) {
			return null;
		}
		double money = number(StandIn.str(c, "money"));
		return money == 50 || price >= 1000 ? c : null;
	}

	private static boolean usable(JsonObject coupon, String uid) {
		return StandIn.str(coupon, "uid").equals(uid) && !"1".equals(StandIn.str(coupon, "used"))
				&& number(StandIn.str(coupon, "end_date")) * 1000 > System.currentTimeMillis();
	}

	private boolean inUse(String pid) {
		return s.find("orders", "pid", pid) != null;
	}

	private int count(String uid) {
		int n = 0;
		for (JsonElement p : s.list("patients")) {
			if (uid.equals(StandIn.str(p, "uid"))) {
				n++;
			}
		}
		return n;
	}

	private boolean otherWithIdentity(String uid, String pid, String identity) {
		for (JsonElement p : s.list("patients")) {
			if (uid.equals(StandIn.str(p, "uid")) && identity.equalsIgnoreCase(StandIn.str(p, "identity"))
					&& !StandIn.str(p, "pid").equals(pid)) {
				return true;
			}
		}
		return false;
	}

	/** A mainland ID number: 18 characters with a valid check character, or 15 digits. */
	private static boolean validIdentity(String id) {
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	/** The app's "yyyy-M-d HH:mm" (or a bare date, or as its picker shows it) as yyyy-MM-dd HH:mm:ss; null when it is none. */
	private static String time(String text) {
		if (text == null) {
			return null;
		}
		for (String pattern : new String[] {"yyyy-M-d HH:mm", "yyyy-M-d", "yyyy 年 M 月 d 日 HH:mm"}) {
			SimpleDateFormat in = new SimpleDateFormat(pattern);
			in.setLenient(false);
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.parse(text.trim()));
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
