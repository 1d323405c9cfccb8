package com.ab.task;

/**
 * Stand-in for AndBase's AbTaskItem, written from this app's calls (CompleteDataActivity): one
 * task for AbTask, holding its listener.
 */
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
