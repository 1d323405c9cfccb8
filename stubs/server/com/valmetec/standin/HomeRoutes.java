/*
 * Backend stand-in for the app's server, which can't be had: start-up and home page paths
 * (update_app, the update download, /mobile5/amount, /mobile5/active).
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HomeRoutes {

	/**
	 * The update download: an empty archive. The stand-in has no build of the app, so the app's
	 * own check of the downloaded file (package name and signatures) refuses it.
	 */
	private static final byte[] EMPTY_ZIP = {0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private final StandIn s;

	HomeRoutes(StandIn s) {
		this.s = s;
		s.on("/update_app", this::updateApp);
		s.on("/standin/apk/update.apk", r -> StandIn.bytes("application/vnd.android.package-archive", EMPTY_ZIP));
		s.on("/mobile5/amount", this::amount);
		s.on("/mobile5/active", this::active);
	}

	/**
	 * The version the app sends against data "app_versions": before the oldest one still
	 * allowed answers type "2" (forced), before the newest "1" (optional), else "0" (no dialog).
	 */
	private Object updateApp(Request r) {
		JsonObject versions = s.data().getAsJsonObject("app_versions");
		String version = r.param("version");
		JsonObject o = new JsonObject();
		o.addProperty("status", "1");
		o.addProperty("type", before(version, StandIn.str(versions, "oldest")) ? "2"
				: before(version, StandIn.str(versions, "newest")) ? "1" : "0");
		o.addProperty("url", StandIn.str(s.data(), "update_url"));
		return o;
	}

	/** Whether dotted version a comes before b, number by number (1.9 before 1.10). */
	private static boolean before(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? StandIn.number(x[i]) : 0) - (i < y.length ? StandIn.number(y[i]) : 0);
			if (d != 0) {
				return d < 0;
			}
		}
		return false;
	}

	/** Hot line, recommended doctors, the centre banner and the home departments. */
	private Object amount(Request r) {
		JsonObject o = new JsonObject();
		o.addProperty("phone", StandIn.str(s.data(), "hotline"));
		JsonArray doctors = new JsonArray();
		for (JsonElement d : s.list("doctors")) {
			if ("1".equals(StandIn.str(d, "recommend"))) {
				doctors.add(listed(s, d.getAsJsonObject()));
			}
		}
		o.add("doctor_message", doctors);
		o.add("center_banner", s.list("center_banner"));
		JsonArray departments = new JsonArray();
		for (JsonElement parent : s.list("departments")) {
			for (JsonElement child : parent.getAsJsonObject().getAsJsonArray("children")) {
				if ("1".equals(StandIn.str(child, "home"))) {
					departments.add(child);
				}
			}
		}
		o.add("pathology", departments);
		return o;
	}

	/** The carousel. */
	private Object active(Request r) {
		JsonObject o = new JsonObject();
		o.add("message", s.list("banners"));
		return o;
	}

	/** A doctor as a list row: the lists print the speciality as it comes, so as plain text. */
	static JsonObject listed(StandIn s, JsonObject doctor) {
		JsonObject e = expert(s, doctor);
		e.addProperty("territory", StandIn.str(e, "territory").replaceAll("<[^>]*>", ""));
		return e;
	}

	/** A doctor as the doctor lists show it (model.Expert): with hospital and department titles. */
	static JsonObject expert(StandIn s, JsonObject doctor) {
		JsonObject hospital = s.find("hospitals", "hid", StandIn.str(doctor, "hid"));
		JsonObject department = department(s, StandIn.str(doctor, "pnid"));
		JsonObject e = new JsonObject();
		for (String key : new String[] {"uid", "doctor_name", "pic", "clinical_title", "qualifications", "hid", "territory", "reserve_count"}) {
			e.addProperty(key, StandIn.str(doctor, key));
		}
		e.addProperty("keshi", StandIn.str(department, "title"));
		e.addProperty("department_title", StandIn.str(department, "title"));
		e.addProperty("hospital_title", StandIn.str(hospital, "title"));
		e.addProperty("hospital_type", StandIn.str(hospital, "hospital_type"));
		return e;
	}

	/** A department, parent or child, by pnid; null when there is none. */
	static JsonObject department(StandIn s, String pnid) {
		for (JsonElement parent : s.list("departments")) {
			if (pnid.equals(StandIn.str(parent, "pnid"))) {
				return parent.getAsJsonObject();
			}
			for (JsonElement child : parent.getAsJsonObject().getAsJsonArray("children")) {
				if (pnid.equals(StandIn.str(child, "pnid"))) {
					return child.getAsJsonObject();
				}
			}
		}
		return null;
	}
}
