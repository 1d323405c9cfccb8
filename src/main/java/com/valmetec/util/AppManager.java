/*
 * Keeps one shared stack of open activities so that any of them can be finished from elsewhere.
 * Finishing removes the activity from the stack and calls finish only if it is not already
 * finishing.
 */
package com.valmetec.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity的管理类：保存所有打开的Activity，用于结束指定的Activity
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		// The stack is created only here, so this must run before any other method touches it.
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束当前Activity（堆栈中最后一个压入的）
	 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/**
	 * 结束指定的Activity并移出堆栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// BaseActivity calls this again from onDestroy, so an activity already finishing is
			// only removed.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束指定类名的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes from the stack, and changing the
		// stack during its own iteration would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}
}
