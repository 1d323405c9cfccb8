/*
 * Backend stand-in for the app's server, which can't be had: the free questions to doctors
 * (mobile1) and the doctors by department. A question is a thread in
 * "free_consults": the patient asked for (taken from "patients" when it is asked), the question,
 * the doctor's reply, its follow-ups in "children" and the user's rating. A user asks at most three
 * times a day, questions and follow-ups together; the fourth answers -406.
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.valmetec.standin.StandIn.number;
import static com.valmetec.standin.StandIn.page;
import static com.valmetec.standin.StandIn.state;
import static com.valmetec.standin.StandIn.status;

final class FreeConsultRoutes {

	/** Questions (and follow-ups) a user may send each day. */
	private static final int PER_DAY = 3;

	private final StandIn s;

	FreeConsultRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile1/free_consult", this::ask);
		s.on("/mobile1/free_consulta", this::mine);
		s.on("/mobile1/view_consultation", this::view);
		s.on("/mobile1/evaluation", this::evaluate);
		s.on("/mobile1/latest_reply", this::latest);
		s.on("/mobile1/active_doctor", this::active);
		s.on("/index.php/user-attention/bydepartment", this::byDepartment);
	}

	/**
	 * A new question for one of the user's patients (pid), or with pfid a follow-up in the
	 * user's thread; state "1", "-1" when refused, "-406" past the day's questions.
	 */
	private Object ask(Request r) {
		JsonObject user = AccountRoutes.user(s, r);
		String text = r.param("question_title");
		if (user == null || text == null || text.trim().isEmpty()) {
			return state("-1");
		}
		String uid = StandIn.str(user, "uid");
		if (askedToday(uid) >= PER_DAY) {
			return state("-406");
		}
		String pfid = r.param("pfid");
		JsonObject question = new JsonObject();
		question.addProperty("pfid", String.valueOf(nextId()));
		question.addProperty("uid", uid);
		question.addProperty("question_title", text);
		question.addProperty("add_time", now());
		question.addProperty("is_reply", "0");
		if (pfid == null || pfid.isEmpty()) {
			JsonObject patient = s.find("patients", "pid", r.param("pid"));
			if (patient == null || !uid.equals(StandIn.str(patient, "uid"))) {
				return state("-1");
			}
			JsonObject asked = new JsonObject();
			for (String key : new String[] {"pid", "patient_name", "age", "sex", "identity", "pic"}) {
				asked.addProperty(key, StandIn.str(patient, key));
			}
			question.addProperty("pid", StandIn.str(patient, "pid"));
			question.add("patient", asked);
			question.addProperty("doctor_uid", "");
			question.addProperty("is_evaluation", "0");
			question.add("children", new JsonArray());
			s.list("free_consults").add(question);
		} else {
			JsonObject thread = s.find("free_consults", "pfid", pfid);
			if (thread == null || !uid.equals(StandIn.str(thread, "uid"))) {
				return state("-1");
			}
			question.addProperty("parent_id", pfid);
			thread.getAsJsonArray("children").add(question);
		}
		return state("1");
	}

	/** The user's threads, newest first. */
	private Object mine(Request r) {
		JsonArray list = new JsonArray();
		for (JsonObject thread : s.newestFirst("free_consults")) {
			if (StandIn.str(thread, "uid").equals(r.param("userid"))) {
				JsonObject item = new JsonObject();
				item.add("main", main(thread));
				item.add("children", children(thread));
				list.add(item);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", String.valueOf(list.size()));
		o.add("message", list);
		return o;
	}

	/** One thread; no main for an unknown pfid. */
	private Object view(Request r) {
		JsonObject thread = s.find("free_consults", "pfid", r.param("pfid"));
		JsonObject o = new JsonObject();
		if (thread != null) {
			o.add("main", main(thread));
			o.add("children", children(thread));
		}
		return o;
	}

	/**
	 * The user rates the doctor's answer to thread obj_id: score above 0, content 10-30
	 * characters; once a thread.
	 */
	private Object evaluate(Request r) {
		String[] required = {"obj_id", "uid", "doctor_uid", "score", "content"};
		for (int i = 0; i < required.length; i++) {
			String value = r.param(required[i]);
			if (value == null || value.isEmpty() || "score".equals(required[i]) && !(stars(value) > 0)) {
				return status(-1 - i);
			}
		}
		String content = r.param("content");
		if (content.length() < 10 || content.length() > 30) {
			return status(-6);
		}
		JsonObject thread = s.find("free_consults", "pfid", r.param("obj_id"));
		if (thread == null || !StandIn.str(thread, "uid").equals(r.param("uid"))
				|| !"1".equals(StandIn.str(thread, "is_reply"))
				|| !StandIn.str(thread, "doctor_uid").equals(r.param("doctor_uid"))
				|| "1".equals(StandIn.str(thread, "is_evaluation"))) {
			return status(-100);
		}
		thread.addProperty("is_evaluation", "1");
		thread.addProperty("score", r.param("score"));
		thread.addProperty("contents", content);
		return status(100);
	}

	/** The threads a doctor has answered, latest answer first; receive is its time. */
	private Object latest(Request r) {
		List<JsonObject> answered = new ArrayList<JsonObject>();
		for (JsonElement e : s.list("free_consults")) {
			if (!lastReply(e.getAsJsonObject()).isEmpty()) {
				answered.add(e.getAsJsonObject());
			}
		}
		answered.sort((a, b) -> lastReply(b).compareTo(lastReply(a)));
		JsonArray list = new JsonArray();
		for (JsonObject thread : page(answered, r)) {
			JsonObject item = new JsonObject();
			for (String key : new String[] {"pfid", "uid", "pid", "question_title", "add_time"}) {
				item.addProperty(key, StandIn.str(thread, key));
			}
			item.addProperty("receive", lastReply(thread));
			item.add("patient", thread.get("patient"));
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", answered.size());
		o.add("list", list);
		return o;
	}

	/** The doctors who have answered free questions, the most answers first. */
	private Object active(Request r) {
		Map<String, Integer> answers = new LinkedHashMap<String, Integer>();
		for (JsonElement e : s.list("free_consults")) {
			String doctor = StandIn.str(e, "doctor_uid");
			int n = "1".equals(StandIn.str(e, "is_reply")) ? 1 : 0;
			for (JsonElement child : e.getAsJsonObject().getAsJsonArray("children")) {
				n += "1".equals(StandIn.str(child, "is_reply")) ? 1 : 0;
			}
			if (n > 0) {
				answers.put(doctor, (answers.containsKey(doctor) ? answers.get(doctor) : 0) + n);
			}
		}
		List<JsonObject> doctors = new ArrayList<JsonObject>();
		for (String uid : answers.keySet()) {
			JsonObject d = s.find("doctors", "uid", uid);
			if (d != null) {
				doctors.add(d);
			}
		}
		doctors.sort((a, b) -> answers.get(StandIn.str(b, "uid")) - answers.get(StandIn.str(a, "uid")));
		JsonArray list = new JsonArray();
		for (JsonObject d : page(doctors, r)) {
			JsonObject item = new JsonObject();
			for (String key : new String[] {"uid", "hid", "doctor_name", "qualifications", "pic", "territory"}) {
				item.addProperty(key, StandIn.str(d, key));
			}
			item.addProperty("hdid", StandIn.str(d, "pnid"));
			item.addProperty("htitle", StandIn.str(d, "clinical_title"));
			item.addProperty("title", StandIn.str(s.find("hospitals", "hid", StandIn.str(d, "hid")), "title"));
			item.addProperty("introduction", StandIn.str(d, "introduce"));
			item.addProperty("keshi", StandIn.str(HomeRoutes.department(s, StandIn.str(d, "pnid")), "title"));
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", doctors.size());
		o.add("message", list);
		return o;
	}

	/**
	 * The doctors of department pnid (a department or its parent; empty: all) as the doctor
	 * lists show them. The stand-in keeps no followed doctors, so none is left out.
	 */
	private Object byDepartment(Request r) {
		String pnid = r.param("pnid") == null ? "" : r.param("pnid");
		JsonArray list = new JsonArray();
		for (JsonElement d : s.list("doctors")) {
			JsonObject department = HomeRoutes.department(s, StandIn.str(d, "pnid"));
			if (pnid.isEmpty() || pnid.equals(StandIn.str(d, "pnid")) || pnid.equals(StandIn.str(department, "parent_id"))) {
				list.add(HomeRoutes.expert(s, d.getAsJsonObject()));
			}
		}
		JsonObject o = new JsonObject();
		o.add("message", list);
		return o;
	}

	/** The thread's question as FreeConsultMain / MainBean read it. */
	private JsonObject main(JsonObject thread) {
		JsonObject main = new JsonObject();
		for (String key : new String[] {"pfid", "uid", "pid", "doctor_uid", "add_time", "is_reply", "is_evaluation",
				"question_title", "score", "contents"}) {
			main.addProperty(key, StandIn.str(thread, key));
		}
		main.add("patient", thread.get("patient"));
		if (thread.has("reply")) {
			main.add("reply", thread.get("reply"));
		}
		JsonObject d = s.find("doctors", "uid", StandIn.str(thread, "doctor_uid"));
		if (d != null) {
			JsonObject doctor = new JsonObject();
			for (String key : new String[] {"uid", "hid", "doctor_name", "clinical_title", "pic"}) {
				doctor.addProperty(key, StandIn.str(d, key));
			}
			String department = StandIn.str(HomeRoutes.department(s, StandIn.str(d, "pnid")), "title");
			doctor.addProperty("keshi", department);
			doctor.addProperty("department_title", department);
			main.add("doctor", doctor);
		}
		return main;
	}

	/** The thread's follow-ups as FreeConsultChildren read them. */
	private static JsonArray children(JsonObject thread) {
		JsonArray list = new JsonArray();
		for (JsonElement c : thread.getAsJsonArray("children")) {
			JsonObject child = new JsonObject();
			for (String key : new String[] {"pfid", "uid", "parent_id", "add_time", "is_reply", "question_title"}) {
				child.addProperty(key, StandIn.str(c, key));
			}
			if (c.getAsJsonObject().has("reply")) {
				child.add("reply", c.getAsJsonObject().get("reply"));
			}
			list.add(child);
		}
		return list;
	}

	/** The time of the thread's latest answer, "" when none. */
	private static String lastReply(JsonObject thread) {
		String last = "1".equals(StandIn.str(thread, "is_reply")) ? StandIn.str(thread.get("reply"), "add_time") : "";
		for (JsonElement c : thread.getAsJsonArray("children")) {
			String time = "1".equals(StandIn.str(c, "is_reply")) ? StandIn.str(c.getAsJsonObject().get("reply"), "add_time") : "";
			last = time.compareTo(last) > 0 ? time : last;
		}
		return last;
	}

	/** Questions and follow-ups the user sent today. */
	private int askedToday(String uid) {
		String today = now().substring(0, 10);
		int n = 0;
		for (JsonElement e : s.list("free_consults")) {
			if (uid.equals(StandIn.str(e, "uid"))) {
				n += StandIn.str(e, "add_time").startsWith(today) ? 1 : 0;
				for (JsonElement c : e.getAsJsonObject().getAsJsonArray("children")) {
					n += StandIn.str(c, "add_time").startsWith(today) ? 1 : 0;
				}
			}
		}
		return n;
	}

	/** The next pfid, for threads and follow-ups alike. */
	private int nextId() {
		int next = 0;
		for (JsonElement e : s.list("free_consults")) {
			next = Math.max(next, number(StandIn.str(e, "pfid")));
			for (JsonElement c : e.getAsJsonObject().getAsJsonArray("children")) {
				next = Math.max(next, number(StandIn.str(c, "pfid")));
			}
		}
		return next + 1;
	}

	private static double stars(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Times as the app sorts them: yyyy/MM/dd HH:mm:ss. */
	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
}
