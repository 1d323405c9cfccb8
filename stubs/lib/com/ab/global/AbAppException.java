/*
 * Stand-in for AndBase's AbAppException, written from this app's calls: the app's own
 * exceptions (ClientParseException, JsonFormatException, NoPermissionException) extend it and
 * pass their message to super(String).
 */
package com.ab.global;

public class AbAppException extends Exception {
	private static final long serialVersionUID = 1L;

	public AbAppException(String message) {
		super(message);
	}
}
