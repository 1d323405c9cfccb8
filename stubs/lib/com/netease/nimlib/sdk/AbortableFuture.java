// Stand-in for the NetEase NIM SDK's AbortableFuture (the SDK can't be had; no call is placed).
package com.netease.nimlib.sdk;

/**
 * The pending result of a request: the callback set here is told the outcome.
 */
public interface AbortableFuture<T> {

	void setCallback(RequestCallback<T> callback);
}
