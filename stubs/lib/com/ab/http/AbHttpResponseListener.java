/*
 * Stand-in for AndBase's AbHttpResponseListener, written from this app's calls: the base of the
 * listeners that AbHttpUtil calls back on the main thread. RequestTools creates a plain one as a
 * listener that ignores the answer, so it is a concrete class whose callbacks do nothing.
 */
package com.ab.http;

public class AbHttpResponseListener {

	public AbHttpResponseListener() {
	}

	/** Called before the request is sent. */
	public void onStart() {
	}

	/** Called last, after onSuccess or onFailure. */
	public void onFinish() {
	}

	/**
	 * Called for a status other than 2xx (statusCode, the answer's text) or when no answer came
	 * (statusCode 0, the exception's message). error is never null.
	 */
	public void onFailure(int statusCode, String content, Throwable error) {
	}

	/** Called while the answer is read: bytes read so far and the announced size (-1 unknown). */
	public void onProgress(int bytesWritten, int totalSize) {
	}

	/** AbHttpUtil reports each failure through this method, which hands it on to onFailure. */
	public void sendFailureMessage(int statusCode, String content, Throwable error) {
		onFailure(statusCode, content, error);
	}
}
