/*
 * Stand-in for AndBase's AbBinaryHttpResponseListener, written from this app's calls
 * (HttpUtil.getByteArray): receives the answer's bytes.
 */
package com.ab.http;

public abstract class AbBinaryHttpResponseListener extends AbHttpResponseListener {

	public AbBinaryHttpResponseListener() {
	}

	/** Called with the status and the answer's bytes for a 2xx answer. */
	public abstract void onSuccess(int statusCode, byte[] content);
}
