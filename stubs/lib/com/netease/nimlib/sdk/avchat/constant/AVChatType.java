// Stand-in for the NetEase NIM SDK's AVChatType (the SDK can't be had; no call is placed).
package com.netease.nimlib.sdk.avchat.constant;

/**
 * The kind of a call, with the number that stands for it.
 */
public enum AVChatType {
	VIDEO(2);

	private final int value;

	AVChatType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
