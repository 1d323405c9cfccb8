/*
 * Holds only a private id, which no accessor can read or set.
 */
package com.valmetec.model;

//热门讨论

public class HotDiscussion {
	private String id;
}
