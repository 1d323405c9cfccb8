/*
 * Plain holder for a region, pairing a region code with its display name through getters and
 * setters, with no checks on either value.
 */
package com.valmetec.model.infodata;

/**
 * 地区
 */
public class Diqu {
	private String region_code;
	private String region_name;

	public String getRegion_code() {
		return region_code;
	}

	public void setRegion_code(String region_code) {
		this.region_code = region_code;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
}
