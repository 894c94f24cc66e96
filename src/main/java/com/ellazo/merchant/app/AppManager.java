/*
 * Holds one lazily created AppManager whose stack collects each activity that registers itself;
 * the shown code only adds to it.
 */
package com.ellazo.merchant.app;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the screens the app has opened.
 */
public class AppManager {
	private static AppManager instance = null;
	private Stack<Activity> activities = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}
}
