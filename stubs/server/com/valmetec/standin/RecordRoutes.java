/*
 * Backend stand-in for the app's server, which can't be had: the personal medical record paths
 * (a user's patients, a patient's records, a new record, a record's picture upload, a record, its
 * edit, a picture's removal). Patients are the "patients" of
 * data.json; records are its "medical_records", each with c4/c5/c7 the comma-separated addresses
 * of its pictures (check lists, case records, other files), which the record paths hand out under
 * their thumbnail names (_150X150).
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.valmetec.standin.StandIn.state;

final class RecordRoutes {

	private static final List<String> IMAGE_FIELDS = Arrays.asList("c4", "c5", "c7");

	private final StandIn s;

	RecordRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile1//consult/patient", this::patients);
		s.on("/mobile1/consult/record_list", this::recordList);
		s.on("/mobile5/means/upload_means", this::create);
		s.on("/mobile5/means/stream2Image", this::upload);
		s.on("/mobile1/means/stream2Image", this::upload);
		s.on("/mobile1/means/showmeans", this::show);
		s.on("/mobile1/means/pmid_edit", this::edit);
		s.on("/mobile1/means/delimg", this::deleteImage);
	}

	/** The patients of userid. */
	private Object patients(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement p : s.list("patients")) {
			if (StandIn.str(p, "uid").equals(r.param("userid"))) {
				list.add(p);
			}
		}
		JsonObject o = new JsonObject();
		o.add("message", list);
		return o;
	}

	/** The records of patient_id, newest first; start and end, when given, bound the visit date c1. */
	private Object recordList(Request r) {
		String start = r.param("start") == null ? "" : r.param("start");
		String end = r.param("end") == null ? "" : r.param("end");
		JsonArray list = new JsonArray();
		JsonArray records = s.list("medical_records");
		for (int i = records.size() - 1; i >= 0; i--) {
			JsonObject m = records.get(i).getAsJsonObject();
			String date = StandIn.str(m, "c1");
			if (StandIn.str(m, "pid").equals(r.param("patient_id")) && (start.isEmpty() || date.compareTo(start) >= 0)
					&& (end.isEmpty() || date.compareTo(end) <= 0)) {
				JsonObject o = thumbnails(m);
				o.addProperty("visiting_time", date);
				list.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", String.valueOf(list.size()));
		o.add("message", list);
		return o;
	}

	/**
	 * A new record of one of the user's patients (the user is the one whose cookie this is);
	 * state "201" with its pmid, "-201" when the patient isn't the user's or a field is empty,
	 * "-1001" for an unknown cookie.
	 */
	private Object create(Request r) {
		JsonObject user = byCookie(r.param("cookie"));
		if (user == null) {
			return state("-1001");
		}
		JsonObject patient = s.find("patients", "pid", r.param("patient_id"));
		boolean filled = true;
		for (String field : new String[] {"pmid_title", "c1", "c2", "c3", "c13"}) {
			filled &= r.param(field) != null && !r.param(field).trim().isEmpty();
		}
		if (patient == null || !StandIn.str(patient, "uid").equals(StandIn.str(user, "uid")) || !filled) {
			return state("-201");
		}
		JsonArray records = s.list("medical_records");
		JsonObject m = new JsonObject();
		m.addProperty("pmid", String.valueOf(StandIn.nextId(records, "pmid")));
		m.addProperty("uid", StandIn.str(user, "uid"));
		m.addProperty("pid", StandIn.str(patient, "pid"));
		for (String field : new String[] {"pmid_title", "c1", "c2", "c3", "c13"}) {
			m.addProperty(field, r.param(field));
		}
		m.addProperty("add_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		for (String field : IMAGE_FIELDS) {
			m.addProperty(field, "");
		}
		records.add(m);
		JsonObject o = state("201");
		o.addProperty("pmid", StandIn.str(m, "pmid"));
		return o;
	}

	/**
	 * The uploaded picture is kept and its address added to the record's field image
	 * (c4, c5 or c7); "201", else "-201" (not the user's record, no such field, nothing sent), or
	 * "-1001" when userid and cookie are not a logged-in user.
	 */
	private Object upload(Request r) {
		JsonObject user = AccountRoutes.user(s, r);
		if (user == null) {
			return state("-1001");
		}
		JsonObject m = record(r.param("pmid"), user);
		byte[] bytes = r.upload();
		String image = r.param("image");
		if (m == null || !IMAGE_FIELDS.contains(image) || bytes.length == 0) {
			return state("-201");
		}
		String ext = r.param("file_type") == null || r.param("file_type").isEmpty() ? ".jpg" : r.param("file_type");
		List<String> images = images(m, image);
		images.add(s.saveImage(bytes, ext));
		m.addProperty(image, String.join(",", images));
		return state("201");
	}

	/** The record pmid of patient_id, if it is userid's; {} otherwise. */
	private Object show(Request r) {
		JsonObject m = s.find("medical_records", "pmid", r.param("pmid"));
		if (m == null || !StandIn.str(m, "pid").equals(r.param("patient_id")) || !StandIn.str(m, "uid").equals(r.param("userid"))) {
			return new JsonObject();
		}
		JsonObject o = thumbnails(m);
		o.addProperty("patient_name", StandIn.str(s.find("patients", "pid", StandIn.str(m, "pid")), "patient_name"));
		return o;
	}

	/**
	 * Saves c1, c2, c3, c13 and pmid_title of the user's record; "202", "-202" without a pmid,
	 * "-1" when hospital, department or diagnosis is empty, "-1001" when it isn't the user's.
	 */
	private Object edit(Request r) {
		if (r.param("pmid") == null || r.param("pmid").isEmpty()) {
			return state("-202");
		}
		JsonObject m = record(r.param("pmid"), byCookie(r.param("cookie")));
		if (m == null) {
			return state("-1001");
		}
		for (String field : new String[] {"c2", "c3", "c13"}) {
			if (r.param(field) == null || r.param(field).trim().isEmpty()) {
				return state("-1");
			}
		}
		for (String field : new String[] {"c1", "c2", "c3", "c13", "pmid_title"}) {
			if (r.param(field) != null) {
				m.addProperty(field, r.param(field));
			}
		}
		return state("202");
	}

	/** Removes del_image from field image of the user's record; "201", "-201" when it isn't there, "-1001". */
	private Object deleteImage(Request r) {
		JsonObject m = record(r.param("pmid"), byCookie(r.param("cookie")));
		if (m == null) {
			return state("-1001");
		}
		String image = r.param("image");
		List<String> images = IMAGE_FIELDS.contains(image) ? images(m, image) : new ArrayList<String>();
		if (!images.remove(r.param("del_image"))) {
			return state("-201");
		}
		m.addProperty(image, String.join(",", images));
		return state("201");
	}

	/** The record pmid when it belongs to user, else null. */
	private JsonObject record(String pmid, JsonObject user) {
		JsonObject m = s.find("medical_records", "pmid", pmid);
		return m != null && user != null && StandIn.str(m, "uid").equals(StandIn.str(user, "uid")) ? m : null;
	}

	/** The user whose last login handed out this cookie, or null. */
	private JsonObject byCookie(String cookie) {
		return cookie == null || cookie.isEmpty() ? null : s.find("users", "cookie", cookie);
	}

	private static List<String> images(JsonObject m, String field) {
		List<String> images = new ArrayList<String>();
		for (String url : StandIn.str(m, field).split(",")) {
			if (!url.isEmpty()) {
				images.add(url);
			}
		}
		return images;
	}

	/** A copy of record m without its owner, its pictures under their thumbnail names. */
	private static JsonObject thumbnails(JsonObject m) {
		JsonObject o = m.deepCopy();
		o.remove("uid");
		for (String field : IMAGE_FIELDS) {
			List<String> small = new ArrayList<String>();
			for (String url : images(m, field)) {
				int dot = url.lastIndexOf('.');
				small.add(url.substring(0, dot) + "_150X150" + url.substring(dot));
			}
			o.addProperty(field, String.join(",", small));
		}
		return o;
	}
}
