/*
 * Backend stand-in for the app's server, which can't be had: one path's answer.
 */
package com.valmetec.standin;

/**
 * Answers one path of the stand-in (registered with {@link StandIn#on}). What it returns is sent
 * as JSON through Gson; a String is sent as it is (JSON text), a {@link StandIn.Reply} as its bytes.
 */
public interface Route {

	Object answer(Request request) throws Exception;
}
