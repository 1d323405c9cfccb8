// Stand-in for the NetEase NIM SDK's LoginInfo (the SDK can't be had; no call is placed).
package com.netease.nimlib.sdk.auth;

/**
 * The account and token an app logs in with.
 */
public class LoginInfo {

	private final String account;
	private final String token;

	public LoginInfo(String account, String token) {
		this.account = account;
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	public String getToken() {
		return token;
	}
}
