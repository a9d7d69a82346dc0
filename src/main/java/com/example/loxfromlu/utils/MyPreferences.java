/*
 * Both methods use the private "guide" preference file, holding one boolean per key.
 */
package com.example.loxfromlu.utils;
// Remembers which guide overlays were shown (BaseFragmentActivity.addGuideImage).

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 引导图是否已显示，每个key只显示一次
 */
public class MyPreferences {

	private static final String GUIDE_PREFERENCES = "guide";

	/**
	 * 是否已引导
	 */
	public static boolean activityIsGuided(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(GUIDE_PREFERENCES, Context.MODE_PRIVATE);
		// A key never written reads false, meaning the guide has not been shown yet.
		return preferences.getBoolean(key, false);
	}

	/**
	 * 记录已引导
	 */
	public static void setIsGuided(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(GUIDE_PREFERENCES, Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before this method returns.
		preferences.edit().putBoolean(key, true).commit();
	}
}
