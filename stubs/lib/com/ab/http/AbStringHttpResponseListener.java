/*
 * Stand-in for AndBase's AbStringHttpResponseListener, written from this app's calls: receives
 * the answer as text (decoded with the charset of its Content-Type, UTF-8 when none is named).
 * The app's listeners call super.onStart()/onSuccess()/onFailure()/onFinish(), so every callback
 * is a plain method.
 */
package com.ab.http;

public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

	public AbStringHttpResponseListener() {
	}

	/** Called with the status and the answer's text for a 2xx answer. */
	public void onSuccess(int statusCode, String content) {
	}
}
