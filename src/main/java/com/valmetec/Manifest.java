/*
 * Declares the app's custom message-receiving permission name as a constant.
 */
package com.valmetec;

public final class Manifest {
	public static final class permission {
		public static final String RECEIVE_MSG = "com.valmetec.permission.RECEIVE_MSG";
	}
}
