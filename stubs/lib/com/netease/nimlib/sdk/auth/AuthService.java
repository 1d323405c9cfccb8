// Stand-in for the NetEase NIM SDK's AuthService (the SDK can't be had; no call is placed).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;

/**
 * Logs an account in to the messaging and video-call service.
 */
public interface AuthService {

	AbortableFuture<LoginInfo> login(LoginInfo info);
}
