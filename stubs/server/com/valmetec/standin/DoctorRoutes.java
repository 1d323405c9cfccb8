/*
 * Backend stand-in for the app's server, which can't be had: the doctor home page and doctor news
 * paths (/mobile5/doctor, /mobile5/doctor_dynamic, /mobile5/doctor_dynamic/detail),
 * answered from the "doctors" and "doctor_news" of data.json.
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.valmetec.standin.StandIn.number;

final class DoctorRoutes {

	/** The doctor's flags of /mobile5/doctor and the consultation type (key of "prices") each stands for. */
	private static final String[][] FLAGS = {{"ischeck", "2"}, {"is_phone_check", "1"}, {"is_video_check", "3"}};

	private final StandIn s;

	DoctorRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile5/doctor", this::doctor);
		s.on("/mobile5/doctor_dynamic", this::news);
		s.on("/mobile5/doctor_dynamic/detail", this::newsItem);
	}

	/**
	 * The profile of doctor did under "message", with the keys "hospital" and "department"
	 * (the app renames them to *_title) and the flags: a consultation type whose price is "0" is
	 * not taken ("0"), any other is ("1"); is_operation as the data holds it. An unknown doctor
	 * gets no "message".
	 */
	private Object doctor(Request r) {
		JsonObject o = new JsonObject();
		JsonObject doctor = s.find("doctors", "uid", r.param("did"));
		if (doctor == null) {
			o.addProperty("state", "-1");
			return o;
		}
		JsonObject e = HomeRoutes.expert(s, doctor);
		JsonObject m = new JsonObject();
		for (String key : new String[] {"uid", "pic", "doctor_name", "clinical_title", "qualifications", "territory", "reserve_count"}) {
			m.addProperty(key, StandIn.str(e, key));
		}
		m.addProperty("introduce", StandIn.str(doctor, "introduce"));
		m.addProperty("hospital", StandIn.str(e, "hospital_title"));
		m.addProperty("department", StandIn.str(e, "department_title"));
		JsonObject prices = doctor.getAsJsonObject("prices");
		for (String[] flag : FLAGS) {
			m.addProperty(flag[0], "0".equals(StandIn.str(prices, flag[1])) ? "0" : "1");
		}
		m.addProperty("is_operation", "1".equals(StandIn.str(doctor, "is_operation")) ? "1" : "0");
		o.add("message", m);
		return o;
	}

	/** The news items of doctor did, newest first, from row start, end rows at most: a bare array. */
	private Object news(Request r) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement n : s.list("doctor_news")) {
			if (StandIn.str(n, "did").equals(r.param("did"))) {
				items.add(n.getAsJsonObject());
			}
		}
		items.sort((a, b) -> StandIn.str(b, "add_date").compareTo(StandIn.str(a, "add_date")));
		int start = number(r.param("start"), 0);
		int end = number(r.param("end"), items.size());
		JsonArray page = new JsonArray();
		for (int i = start; i < items.size() && i < start + end; i++) {
			JsonObject row = new JsonObject();
			for (String key : new String[] {"dcaid", "title", "pic", "add_date"}) {
				row.addProperty(key, StandIn.str(items.get(i), key));
			}
			page.add(row);
		}
		return page;
	}

	/** News item dcaid of doctor did with the doctor's name; an empty body when there is none. */
	private Object newsItem(Request r) {
		JsonObject n = s.find("doctor_news", "dcaid", r.param("dcaid"));
		if (n == null || !StandIn.str(n, "did").equals(r.param("did"))) {
			return "";
		}
		JsonObject o = new JsonObject();
		o.addProperty("title", StandIn.str(n, "title"));
		o.addProperty("doctorname", StandIn.str(s.find("doctors", "uid", r.param("did")), "doctor_name"));
		o.addProperty("add_date", StandIn.str(n, "add_date"));
		o.addProperty("contents", StandIn.str(n, "contents"));
		return o;
	}
}
