package com.braveto.w22.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * Keeps the activities that registered themselves in onCreate, so that AppExit can close them
 * all. The activities are held weakly: nothing removes them on destroy.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activityStack.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every stacked activity that is still alive. The process itself is left running:
	 * the caller kills the background processes afterwards.
	 */
	public synchronized void AppExit(Context context) {
		try {
			while (!activityStack.isEmpty()) {
				Activity activity = activityStack.pop().get();
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
