package com.example.zzdai.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开过的 Activity
 */
public class SysApplication {
	private static SysApplication instance;

	private final List<Activity> activities = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
