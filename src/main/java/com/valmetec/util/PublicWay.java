/*
 * Static, process-wide list of Activity objects plus a public int set to 5, both freely changed
 * with no synchronization.
 */
package com.valmetec.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity的管理类
 */
public class PublicWay {
	//储存所有的Activity
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 5;

}
