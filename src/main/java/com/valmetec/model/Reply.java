/*
 * Serializable reply record whose fields are all public strings, with no accessors.
 */
package com.valmetec.model;

import java.io.Serializable;

/**
 * title: 回复
 */
public class Reply implements Serializable {

	/**
	 * Fixed serial id, so stored or passed instances still deserialize while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 3400982805187638915L;

	public String pfrid;
	public String doctor_uid;
	public String pfid;
	public String type;
	public String add_time;
	public String state;
	public String content;
}
