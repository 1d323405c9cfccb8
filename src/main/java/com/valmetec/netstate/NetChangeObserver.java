/*
 * Base callback for network changes, with empty onConnect and onDisConnect so a subclass overrides
 * only what it needs.
 */
package com.valmetec.netstate;

public class NetChangeObserver {
	public void onConnect(NetWorkUtil.NetType type) {
	}

	public void onDisConnect() {
	}
}
