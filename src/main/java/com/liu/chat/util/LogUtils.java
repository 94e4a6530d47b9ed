/*
 * Writes info and error logs under the single tag "chat". logException also passes the exception
 * itself, so its stack trace is logged.
 */
package com.liu.chat.util;

import android.util.Log;

/**
 * 聊天模块日志
 */
public class LogUtils {
    private static final String TAG = "chat";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
