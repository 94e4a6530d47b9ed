/*
 * Writes info messages to the Android log under one fixed tag, but only while isPrint is true;
 * nothing in the class changes that flag.
 */
package com.liu.chat.util_app;

import android.util.Log;

/**
 * <p>简单的封装了Android Log 方便调试</p>
 */
public class LogUtils {

    private static final String TAG = "appdebug";
    private static boolean isPrint = true;
    /**
     * <p>打印info日志</p>
     * @param msg
     */
    public static void info(String msg){
        if(isPrint){
            Log.i(TAG,msg);
        }
    }
	

}
