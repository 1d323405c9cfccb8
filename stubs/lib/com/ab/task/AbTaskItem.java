/*
 * Stand-in for AndBase's AbTaskItem, written from this app's calls (CompleteDataActivity): one
 * task for AbTask, holding its listener.
 */
package com.ab.task;

public class AbTaskItem {

	private AbTaskListener mListener;

	public AbTaskItem() {
	}

	public void setListener(AbTaskListener listener) {
		mListener = listener;
	}

	AbTaskListener getListener() {
		return mListener;
	}
}
