/*
 * Stand-in for AndBase's AbTaskListener, written from this app's calls (CompleteDataActivity):
 * get() does the work on a background thread, update() then runs on the main thread.
 */
package com.ab.task;

public abstract class AbTaskListener {

	public AbTaskListener() {
	}

	/** Runs on a background thread. */
	public void get() {
	}

	/** Runs on the main thread after get() has returned. */
	public void update() {
	}
}
