// Stand-in for the NetEase NIM SDK's RequestCallback (the SDK can't be had; no call is placed).
package com.netease.nimlib.sdk;

/**
 * Receives the result of a request made through a service of {@link NIMClient}, on the main thread.
 */
public interface RequestCallback<T> {

	void onSuccess(T param);

	void onFailed(int code);

	void onException(Throwable exception);
}
