/*
 * Backend stand-in for the app's server, which can't be had: the paths of "my orders" (user_cloud,
 * mybill, cancelbillno, check_video_time, drawback, view_order), paysuccess (a
 * payment made elsewhere, of an order or of an application's deposit or difference) and the paths of the
 * medical history attached to an order (new_showmeans, new_upload_means; upimg_api.php is in AccountRoutes).
 *
 * Orders are the objects of the data's "orders" list (written by the booking paths, or by tests):
 * billno, bid, uid (the patient's account), doctor_uid, product_type (0 网络, 1 电话, 2 面对面, 3 视频),
 * status, pay_success ("1" paid, "0" unpaid), pay_price, vip_money (the balance's share), add_date, pay_date, user_tel_time (the day
 * asked for), confirm_time / confirm_time_end (the slot the doctor confirmed, "yyyy-MM-dd HH:mm:ss",
 * empty until then), pid, patient_name, phone, doctor_answer, trace [{action, add_date}]. The paths
 * here add "means" (the medical history: pmid, pmid_title, c1, c2, c3, c13, c9, question, c4, c5) and
 * the refund's drawbackreason and drawbackmoney. The doctor's name, picture, title, hospital,
 * department and video account (accid) come from the doctor of the data's "doctors".
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static com.valmetec.standin.StandIn.now;
import static com.valmetec.standin.StandIn.number;

final class OrderRoutes {

	/** A video call may start from the confirmed time until this long after it. */
	private static final long LATE = 10 * 60 * 1000L;
	/** A video slot without an end lasts this long. */
	private static final long SLOT = 30 * 60 * 1000L;
	private static final String[] TIME_KEYS = {"", "tel_time", "referral_date", "video_time"};

	private final StandIn s;

	OrderRoutes(StandIn s) {
		this.s = s;
		s.on("/user_cloud", this::userCloud);
		s.on("/mobile5//mybill", this::myBill);
		s.on("/mobile5//cancelbillno", this::cancel);
		s.on("/mobile5/mybill/check_video_time", this::checkVideoTime);
		s.on("/mobile5/mybill/drawback", this::drawback);
		s.on("/mobile5/conorder/view_order", r -> viewOrder(order(r.param("billno"), r.param("type"))));
		s.on("/mobile3/conorder/view_order", r -> viewOrder(s.find("orders", "billno", r.param("billno"))));
		s.on("/mobile5/means/new_showmeans", this::showMeans);
		s.on("/mobile5/means/new_upload_means", this::uploadMeans);
		s.on("/mobile5/paysuccess", this::paySuccess);
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** The order with this billno and, when given, this product type; null otherwise. */
	private JsonObject order(String billno, String type) {
		JsonObject order = s.find("orders", "billno", billno);
		return order == null || type != null && !type.equals(StandIn.str(order, "product_type")) ? null : order;
	}

	static void trace(JsonObject order, String action) {
		if (!order.has("trace")) {
			order.add("trace", new JsonArray());
		}
		JsonObject step = new JsonObject();
		step.addProperty("action", action);
		step.addProperty("add_date", now());
		order.getAsJsonArray("trace").add(step);
	}

	/** The user's account on the video-call service and its token, made on the first call. */
	private Object userCloud(Request r) {
		JsonObject o = new JsonObject();
		JsonObject user = s.find("users", "uid", r.param("uid"));
		if (user == null) {
			o.addProperty("state", "-1");
			return o;
		}
		if (!user.has("nim_token")) {
			user.addProperty("nim_token", UUID.randomUUID().toString().replace("-", ""));
		}
		o.addProperty("accid", "user" + StandIn.str(user, "uid"));
		o.addProperty("token", StandIn.str(user, "nim_token"));
		return o;
	}

	/**
	 * Whether an order belongs to the tab of mybill's type: 1 unpaid, 2 to consult, 3 done, 4 cancelled
	 * or refunded (the center's counters p_pay, p_consultation and p_evaluation count tabs 1, 2 and 3).
	 */
	static boolean inTab(JsonObject order, String type) {
		String status = StandIn.str(order, "status");
		boolean paid = "1".equals(StandIn.str(order, "pay_success"));
		switch (type == null ? "" : type) {
		case "1":
			return !paid && !"4".equals(status);
		case "2":
			return paid && ("0".equals(status) || "1".equals(status) || "2".equals(status));
		case "3":
			return paid && "3".equals(status);
		case "4":
			return "4".equals(status) || "7".equals(status) || "8".equals(status) || "9".equals(status);
		default:
			return true;
		}
	}

	/** The user's orders of one tab, newest first, from start, end of them; total counts the whole tab. */
	private Object myBill(Request r) {
		JsonObject o = new JsonObject();
		String uid = r.param("userid");
		if (uid == null) {
			o.addProperty("state", "-1");
			return o;
		}
		List<JsonObject> orders = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("orders")) {
			if (uid.equals(StandIn.str(e, "uid")) && inTab(e.getAsJsonObject(), r.param("type"))) {
				orders.add(e.getAsJsonObject());
			}
		}
		Collections.sort(orders, (a, b) -> StandIn.str(b, "add_date").compareTo(StandIn.str(a, "add_date")));
		int start = number(r.param("start"), 0);
		int count = number(r.param("end"), 20);
		JsonArray message = new JsonArray();
		for (int i = start; i < orders.size() && i < start + count; i++) {
			message.add(bill(orders.get(i)));
		}
		o.addProperty("total", String.valueOf(orders.size()));
		o.add("message", message);
		return o;
	}

	/** One row of mybill (model.Bill). */
	private JsonObject bill(JsonObject order) {
		JsonObject doctor = s.find("doctors", "uid", StandIn.str(order, "doctor_uid"));
		JsonObject expert = doctor == null ? new JsonObject() : HomeRoutes.expert(s, doctor);
		JsonObject b = new JsonObject();
		for (String key : new String[] {"billno", "bid", "status", "pay_success", "product_type", "doctor_uid", "pay_price",
				"add_date", "user_tel_time", "confirm_time"}) {
			b.addProperty(key, StandIn.str(order, key));
		}
		b.addProperty("doctor_name", StandIn.str(doctor, "doctor_name"));
		b.addProperty("doctor_pic", StandIn.str(doctor, "pic"));
		b.addProperty("doctor_accid", StandIn.str(doctor, "accid"));
		b.addProperty("clinical_title", StandIn.str(doctor, "clinical_title"));
		b.addProperty("hospital", StandIn.str(expert, "hospital_title"));
		b.addProperty("keshi", StandIn.str(expert, "keshi"));
		b.addProperty("patient_pic", StandIn.str(s.find("users", "uid", StandIn.str(order, "uid")), "my_pic"));
		return b;
	}

	/** Cancels an unpaid order; state "201", else "-201". */
	private Object cancel(Request r) {
		JsonObject o = new JsonObject();
		JsonObject order = order(r.param("billno"), r.param("type"));
		if (order == null || !"0".equals(StandIn.str(order, "pay_success")) || "4".equals(StandIn.str(order, "status"))) {
			o.addProperty("state", "-201");
			return o;
		}
		order.addProperty("status", "4");
		trace(order, "订单已取消");
		o.addProperty("state", "201");
		return o;
	}

	/**
	 * paysuccess: billno, paid elsewhere by its owner (the cookie of the owner's login): an unpaid order
	 * becomes paid, its balance share taken, with the step in its timeline; or an application's unpaid
	 * deposit (union_no) or difference (difference_no) is paid. state "1", else "-1".
	 */
	private Object paySuccess(Request r) {
		JsonObject o = new JsonObject();
		String no = r.param("billno");
		JsonObject order = order(no, null);
		JsonObject deposit = s.find("applications", "union_no", no);
		JsonObject difference = s.find("applications", "difference_no", no);
		JsonObject paid = order != null ? order : deposit != null ? deposit : difference;
		JsonObject owner = paid == null ? null : s.find("users", "uid", StandIn.str(paid, "uid"));
		String cookie = StandIn.str(owner, "cookie");
		o.addProperty("state", "1");
		if (owner == null || cookie.isEmpty() || !cookie.equals(r.param("cookie"))) {
			o.addProperty("state", "-1");
		} else if (order != null && inTab(order, "1")) {
			order.addProperty("pay_success", "1");
			order.addProperty("pay_type", r.param("pay_type"));
			order.addProperty("pay_date", now());
			String share = StandIn.str(order, "vip_money").isEmpty() ? "0" : StandIn.str(order, "vip_money");
			owner.addProperty("my_money", new BigDecimal(StandIn.str(owner, "my_money")).subtract(new BigDecimal(share)).toPlainString());
			trace(order, "支付成功");
		} else if (deposit != null && "0".equals(StandIn.str(deposit, "pay_success"))) {
			deposit.addProperty("pay_success", "1");
		} else if (difference != null && "1".equals(StandIn.str(difference, "is_difference"))) {
			difference.addProperty("is_difference", "2");
		} else {
			o.addProperty("state", "-1");
		}
		return o;
	}

	private static Date time(String text) {
		try {
			return text.isEmpty() ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Whether the video call of a paid, confirmed order may start now: "1" from the confirmed time
	 * until ten minutes after it; "0" before it, with the time left; "-2" later in the slot; "-4" after
	 * the slot; "-3" no confirmed time; "-1" no such order.
	 */
	private Object checkVideoTime(Request r) {
		JsonObject o = new JsonObject();
		JsonObject order = s.find("orders", "billno", r.param("billno"));
		if (order == null) {
			o.addProperty("status", "-1");
			return o;
		}
		Date begin = time(StandIn.str(order, "confirm_time"));
		if (begin == null) {
			o.addProperty("status", "-3");
			return o;
		}
		Date end = time(StandIn.str(order, "confirm_time_end"));
		long finish = end != null ? end.getTime() : begin.getTime() + SLOT;
		long now = System.currentTimeMillis();
		if (now < begin.getTime()) {
			long left = (begin.getTime() - now + 999) / 1000;
			JsonObject diff = new JsonObject();
			diff.addProperty("day", left / 86400);
			diff.addProperty("hour", left % 86400 / 3600);
			diff.addProperty("min", left % 3600 / 60);
			diff.addProperty("sec", left % 60);
			o.addProperty("status", "0");
			o.add("timediff", diff);
		} else if (now >= finish) {
			o.addProperty("status", "-4");
		} else if (now > begin.getTime() + LATE) {
			o.addProperty("status", "-2");
		} else {
			o.addProperty("status", "1");
		}
		return o;
	}

	/** The owner asks for the refund of a paid order not yet under way: status "1", "-2" no reason, "-1" refused. */
	private Object drawback(Request r) {
		JsonObject o = new JsonObject();
		String reason = r.param("drawbackreason");
		if (reason == null || reason.trim().isEmpty()) {
			o.addProperty("status", "-2");
			return o;
		}
		JsonObject order = s.find("orders", "billno", r.param("billno"));
		if (order == null || !StandIn.str(order, "uid").equals(r.param("uid")) || !"1".equals(StandIn.str(order, "pay_success"))
				|| !"0".equals(StandIn.str(order, "status"))) {
			o.addProperty("status", "-1");
			return o;
		}
		order.addProperty("status", "7");
		order.addProperty("drawbackreason", reason);
		order.addProperty("drawbackmoney", StandIn.str(order, "pay_price"));
		trace(order, "申请退款");
		o.addProperty("status", "1");
		return o;
	}

	private static void text(JsonObject to, String key, String value) {
		if (value.isEmpty()) {
			to.add(key, JsonNull.INSTANCE);
		} else {
			to.addProperty(key, value);
		}
	}

	/** The order's detail, state "201" with data, or "-201". Empty values are JSON null. */
	private Object viewOrder(JsonObject order) {
		JsonObject o = new JsonObject();
		if (order == null) {
			o.addProperty("state", "-201");
			return o;
		}
		JsonObject doctor = s.find("doctors", "uid", StandIn.str(order, "doctor_uid"));
		JsonObject expert = doctor == null ? new JsonObject() : HomeRoutes.expert(s, doctor);
		JsonObject means = means(order);
		JsonObject d = new JsonObject();
		text(d, "pic", StandIn.str(doctor, "pic"));
		text(d, "doctor_name", StandIn.str(doctor, "doctor_name"));
		text(d, "clinical_title", StandIn.str(doctor, "clinical_title"));
		text(d, "hospital_title", StandIn.str(expert, "hospital_title"));
		text(d, "departments_name", StandIn.str(expert, "keshi"));
		int type = number(StandIn.str(order, "product_type"), 0);
		for (int i = 1; i < TIME_KEYS.length; i++) {
			text(d, TIME_KEYS[i], i == type ? StandIn.str(order, "confirm_time") : "");
			text(d, TIME_KEYS[i] + "_end", i == type ? StandIn.str(order, "confirm_time_end") : "");
		}
		for (String key : new String[] {"pay_price", "patient_name", "phone", "billno", "add_date", "pay_date", "status",
				"pay_success", "doctor_answer"}) {
			text(d, key, StandIn.str(order, key));
		}
		for (String key : new String[] {"c1", "c2", "c3", "c13"}) {
			text(d, key, StandIn.str(means, key));
		}
		d.add("trace", order.has("trace") ? order.getAsJsonArray("trace") : new JsonArray());
		o.addProperty("state", "201");
		o.add("data", d);
		// as text: Gson would leave the null members out
		return o.toString();
	}

	/** The order's medical history, made (empty, with a new pmid) the first time it is asked for. */
	private JsonObject means(JsonObject order) {
		if (!order.has("means")) {
			int n = 0;
			for (JsonElement e : s.list("orders")) {
				n += e.getAsJsonObject().has("means") ? 1 : 0;
			}
			JsonObject m = new JsonObject();
			m.addProperty("pmid", String.valueOf(n + 1));
			m.addProperty("pmid_title", StandIn.str(order, "patient_name") + "的就诊资料");
			for (String key : new String[] {"c1", "c2", "c3", "c13", "c9", "question", "c4", "c5"}) {
				m.addProperty(key, "");
			}
			order.add("means", m);
		}
		return order.getAsJsonObject("means");
	}

	/** The medical history of an order (model.PatientData, flat); all empty, pmid too, for no such order. */
	private Object showMeans(Request r) {
		JsonObject order = order(r.param("billno"), r.param("type"));
		JsonObject o = new JsonObject();
		JsonObject means = order == null ? new JsonObject() : means(order);
		for (String key : new String[] {"pmid", "pmid_title", "c1", "c2", "c3", "c13", "c9", "question", "c4", "c5"}) {
			o.addProperty(key, StandIn.str(means, key));
		}
		o.addProperty("pid", StandIn.str(order, "pid"));
		o.addProperty("patient_name", StandIn.str(order, "patient_name"));
		return o;
	}

	/**
	 * Saves the medical history of the order billno, whose pmid it must be, for its owner (the
	 * cookie of the owner's login): state "201", "-202" without a pmid, else "-201".
	 */
	private Object uploadMeans(Request r) {
		JsonObject o = new JsonObject();
		String pmid = r.param("pmid");
		if (pmid == null || pmid.isEmpty()) {
			o.addProperty("state", "-202");
			return o;
		}
		JsonObject order = order(r.param("billno"), r.param("type"));
		JsonObject owner = order == null ? null : s.find("users", "uid", StandIn.str(order, "uid"));
		String cookie = StandIn.str(owner, "cookie");
		if (owner == null || cookie.isEmpty() || !cookie.equals(r.param("cookie")) || !pmid.equals(StandIn.str(means(order), "pmid"))) {
			o.addProperty("state", "-201");
			return o;
		}
		JsonObject means = means(order);
		for (String key : new String[] {"pmid_title", "c1", "c2", "c3", "c13", "c9", "question", "c4", "c5"}) {
			if (r.param(key) != null) {
				means.addProperty(key, r.param(key).trim());
			}
		}
		o.addProperty("state", "201");
		return o;
	}
}
