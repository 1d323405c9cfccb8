/*
 * Holds one account string in a static field, which each setAccount call overwrites.
 */
package com.valmetec.avchat.activity;

/**
 * 视频咨询使用的云信账号
 */
public class DemoCache {
	private static String account;

	public static void setAccount(String account) {
		DemoCache.account = account;
	}
}
