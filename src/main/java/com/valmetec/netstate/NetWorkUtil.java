/*
 * Holds only a nested enum of four network type values; no detection logic is present here.
 */
package com.valmetec.netstate;

/**
 * 网络状态
 */
public class NetWorkUtil {

	/**
	 * 网络类型
	 */
	public static enum NetType {
		WIFI, CMNET, CMWAP, NONE
	}
}
