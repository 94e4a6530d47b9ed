/*
 * Writes info-level log messages under one fixed tag while the isPrint switch is on.
 */
package com.valtavo.hc.zhipin.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {
	private static final String TAG = "applog";
	private static boolean isPrint = true;
	
	public static void info(String msg) {
		if(isPrint){
			Log.i(TAG, msg);
		}
	}
}
