/*
 * Counts activities that are started but not yet stopped in a static field. It only works once
 * registered with the Application, and both the foreground check and CommonConfig.isBackstage
 * follow that counter.
 */
package com.valtavo.hc.zhipin.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valtavo.hc.zhipin.config.CommonConfig;

/**
 * 统计可见的页面数, 判断应用是否在前台; 同时维护 CommonConfig.isBackstage
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

	private static int started;

	public static boolean isApplicationInForeground() {
		return started > 0;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		started++;
		// When moving between two activities, Android starts the new one before stopping the old,
		// so the count stays above zero and the app never looks backgrounded.
		CommonConfig.isBackstage = false;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		started--;
		// The app is marked as in the background only when the last visible activity stops.
		CommonConfig.isBackstage = started <= 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
