/*
 * Keeps one process-wide list of activities, created lazily by the first getAppManager call.
 * addActivity pushes an activity. finishActivity removes one and finishes it unless it is already
 * going. AppExit finishes all of them.
 */
package com.example.loxfromlu.utils;
// The stack of open activities, emptied by AppExit (BaseFragmentActivity).

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private Stack<Activity> activityStack = new Stack<Activity>();

	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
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
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		// Removal is by equality and does nothing if the activity was never added or was already
		// removed.
		activityStack.remove(activity);
		// Called from onDestroy: an activity already finishing, or being recreated for a
		// configuration change (same token as its successor), is not finished again.
		if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
			activity.finish();
		}
	}

	/**
	 * 退出应用程序：结束所有Activity
	 */
	public void AppExit(Context context) {
		// A copy, since each finished activity removes itself in onDestroy.
		List<Activity> activities = new ArrayList<Activity>(activityStack);
		// Cleared first, so when the closing activities call finishActivity from onDestroy there
		// is nothing left to remove.
		activityStack.clear();
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
