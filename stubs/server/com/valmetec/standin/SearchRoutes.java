/*
 * Backend stand-in for the app's server, which can't be had: finding doctors and diseases (regions,
 * hospitals, departments and their doctors, doctors by consultation type, keyword search, hot
 * words, disease detail, departments, recommended doctors, and the old searches). Filters and
 * pages the doctors, hospitals, regions, departments and diseases
 * of the data file.
 */
package com.valmetec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class SearchRoutes {

	private final StandIn s;

	SearchRoutes(StandIn s) {
		this.s = s;
		s.on("/mobile5/by_city", r -> message(s.list("regions")));
		s.on("/mobile5/by_hospital", this::hospitals);
		s.on("/mobile5/wap_city/city_doctor", r -> doctors(r, "end",
				d -> StandIn.str(hospital(d), "region_code").equals(r.param("city_name"))));
		s.on("/mobile5/hospital_doctor", r -> doctors(r, "end", d -> StandIn.str(d, "hid").equals(r.param("hid"))));
		s.on("/mobile5/by_dempart/userdepart", this::departmentTree);
		s.on("/mobile5/by_dempart/searchdoctor", r -> doctors(r, "end", d -> inDepartment(d, r.param("pnid"))));
		s.on("/mobile5/doctor/by_type", r -> doctors(r, "end", d -> takes(d, r.param("doctor_type"))));
		s.on("/mobile5/search/new_search", this::search);
		s.on("/mobile5/hot_searchwords", this::hotWords);
		s.on("/mobile5/disease/detail", this::disease);
		s.on("/mobile5/department", this::departments);
		s.on("/mobile5/doctor_recommend", r -> message(experts(match(d -> "1".equals(StandIn.str(d, "recommend"))))));
		s.on("/mobile5/search", r -> message(experts(match(d -> matches(d, r.param("keyword"))))));
		s.on("/mobile5/dempart_doctor_all", r -> total(r, d -> inDepartment(d, r.param("pnid"))));
		s.on("/mobile5/app_search", r -> total(r, r.param("did") != null
				? d -> treats(d, r.param("did")) : d -> StandIn.str(d, "hid").equals(r.param("hid"))));
	}

	/** The hospitals of a region ("province" is its region_code), as {title, hid}. */
	private Object hospitals(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement h : s.list("hospitals")) {
			if (StandIn.str(h, "region_code").equals(r.param("province"))) {
				JsonObject o = new JsonObject();
				o.addProperty("title", StandIn.str(h, "title"));
				o.addProperty("hid", StandIn.str(h, "hid"));
				list.add(o);
			}
		}
		return message(list);
	}

	/** The department tree, each parent with its children. */
	private Object departmentTree(Request r) {
		JsonObject o = message(s.list("departments"));
		o.addProperty("state", "1");
		return o;
	}

	/** Every department that doctors belong to (the children of the tree). */
	private Object departments(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement parent : s.list("departments")) {
			list.addAll(parent.getAsJsonObject().getAsJsonArray("children"));
		}
		return message(list);
	}

	/**
	 * One page of the doctors that pass (start, and the page size in the given
	 * parameter, 20 when absent). An empty page has no "message": the app reads that as no data on
	 * the first page and as the end of the list after it.
	 */
	private Object doctors(Request r, String size, Predicate<JsonObject> filter) {
		List<JsonObject> page = page(match(filter), r.param("start"), r.param(size), 20);
		if (page.isEmpty()) {
			JsonObject o = new JsonObject();
			o.addProperty("state", "-1");
			return o;
		}
		return message(experts(page));
	}

	/** A page of the doctors that pass, with their total. */
	private Object total(Request r, Predicate<JsonObject> filter) {
		List<JsonObject> all = match(filter);
		JsonObject o = message(experts(page(all, r.param("start"), r.param("end"), 10)));
		o.addProperty("total", all.size());
		return o;
	}

	/**
	 * Doctors whose name, hospital, department or diseases hold the keywords, and diseases
	 * whose name holds them, each paged by start/offset (10 a page) with its total. "type" (doctor
	 * or disease) names the part asked for; state "-1" when that part (or, without type, both)
	 * has nothing.
	 */
	private Object search(Request r) {
		String keywords = r.param("keywords") == null ? "" : r.param("keywords").trim();
		List<JsonObject> doctors = keywords.isEmpty() ? new ArrayList<JsonObject>() : match(d -> matches(d, keywords));
		List<JsonObject> diseases = new ArrayList<JsonObject>();
		for (JsonElement d : s.list("diseases")) {
			if (!keywords.isEmpty() && StandIn.str(d, "title").contains(keywords)) {
				diseases.add(d.getAsJsonObject());
			}
		}
		String type = r.param("type");
		int found = "doctor".equals(type) ? doctors.size() : "disease".equals(type) ? diseases.size()
				: doctors.size() + diseases.size();
		JsonObject o = new JsonObject();
		if (found == 0) {
			o.addProperty("state", "-1");
			return o;
		}
		JsonObject doctorPart = message(experts(page(doctors, r.param("start"), r.param("offset"), 10)));
		doctorPart.addProperty("total", doctors.size());
		JsonArray diseaseList = new JsonArray();
		for (JsonObject d : page(diseases, r.param("start"), r.param("offset"), 10)) {
			JsonObject disease = new JsonObject();
			disease.addProperty("did", StandIn.str(d, "did"));
			disease.addProperty("title", StandIn.str(d, "title"));
			diseaseList.add(disease);
		}
		JsonObject diseasePart = message(diseaseList);
		diseasePart.addProperty("total", diseases.size());
		JsonObject parts = new JsonObject();
		parts.add("doctors", doctorPart);
		parts.add("diseases", diseasePart);
		o.add("message", parts);
		return o;
	}

	/** The first 8 hot words. */
	private Object hotWords(Request r) {
		JsonArray list = new JsonArray();
		for (JsonElement word : s.list("hot_words")) {
			if (list.size() < 8) {
				JsonObject o = new JsonObject();
				o.addProperty("name", word.getAsString());
				list.add(o);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", "1");
		o.add("list", list);
		return o;
	}

	/** A disease's four sections and the doctors who treat it; state "-1" for an unknown did. */
	private Object disease(Request r) {
		JsonObject disease = s.find("diseases", "did", r.param("did"));
		JsonObject o = new JsonObject();
		if (disease == null) {
			o.addProperty("state", "-1");
			return o;
		}
		JsonObject text = new JsonObject();
		for (String key : new String[] {"introduce", "aetiological", "prevent", "treat"}) {
			text.addProperty(key, StandIn.str(disease, key));
		}
		o.add("disease", text);
		o.add("disease_doctor", message(experts(match(d -> treats(d, r.param("did"))))));
		return o;
	}

	private JsonObject hospital(JsonObject doctor) {
		return s.find("hospitals", "hid", StandIn.str(doctor, "hid"));
	}

	/** The doctor is in department pnid, or in one of its children; "" or none means every doctor. */
	private boolean inDepartment(JsonObject doctor, String pnid) {
		if (pnid == null || pnid.isEmpty()) {
			return true;
		}
		JsonObject department = HomeRoutes.department(s, StandIn.str(doctor, "pnid"));
		return pnid.equals(StandIn.str(department, "pnid")) || pnid.equals(StandIn.str(department, "parent_id"));
	}

	/** The doctor takes consultations of this type (0 network, 1 phone, 2 face, 3 video: a price), or surgery (4). */
	private static boolean takes(JsonObject doctor, String type) {
		if ("4".equals(type)) {
			return "1".equals(StandIn.str(doctor, "is_operation"));
		}
		String price = type == null ? "" : StandIn.str(doctor.get("prices"), type);
		return !price.isEmpty() && !"0".equals(price);
	}

	private static boolean treats(JsonObject doctor, String did) {
		for (JsonElement d : doctor.getAsJsonArray("diseases")) {
			if (d.getAsString().equals(did)) {
				return true;
			}
		}
		return false;
	}

	/** Keyword search over a doctor's name, hospital, department (and its parent) and diseases. */
	private boolean matches(JsonObject doctor, String keyword) {
		if (keyword == null || keyword.trim().isEmpty()) {
			return false;
		}
		String k = keyword.trim();
		JsonObject department = HomeRoutes.department(s, StandIn.str(doctor, "pnid"));
		JsonObject parent = HomeRoutes.department(s, StandIn.str(department, "parent_id"));
		if (StandIn.str(doctor, "doctor_name").contains(k) || StandIn.str(hospital(doctor), "title").contains(k)
				|| StandIn.str(department, "title").contains(k) || StandIn.str(parent, "title").contains(k)) {
			return true;
		}
		for (JsonElement did : doctor.getAsJsonArray("diseases")) {
			if (StandIn.str(s.find("diseases", "did", did.getAsString()), "title").contains(k)) {
				return true;
			}
		}
		return false;
	}

	private List<JsonObject> match(Predicate<JsonObject> filter) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement d : s.list("doctors")) {
			if (filter.test(d.getAsJsonObject())) {
				found.add(d.getAsJsonObject());
			}
		}
		return found;
	}

	/** Rows start.. of the list, at most size of them (size from the request, else the default). */
	private static List<JsonObject> page(List<JsonObject> all, String start, String size, int defaultSize) {
		int from = number(start, 0);
		int count = number(size, defaultSize);
		return from >= all.size() ? new ArrayList<JsonObject>() : all.subList(from, Math.min(all.size(), from + count));
	}

	private static int number(String value, int otherwise) {
		try {
			return Math.max(0, Integer.parseInt(value.trim()));
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** The doctors as the lists show them. */
	private JsonArray experts(List<JsonObject> doctors) {
		JsonArray list = new JsonArray();
		for (JsonObject d : doctors) {
			list.add(HomeRoutes.listed(s, d));
		}
		return list;
	}

	private static JsonObject message(JsonArray list) {
		JsonObject o = new JsonObject();
		o.add("message", list);
		return o;
	}
}
