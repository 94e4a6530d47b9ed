package com.liu.chat.util_app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences工具类	
 */
public class SharedPreferencesUtils {
	/**
	 * 写入数据到SharedPreferences
	 * @param map -- 数据
	 * @param context -- 上下文
	 * @param fileName -- 文件名称
	 */
	public static void write(Map<String, Object> map, Context context, String fileName) {
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences mSp = context.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor mEditor = mSp.edit();
		for (String key : map.keySet()) {
			// Every value is stored as its toString(), and a null value throws
			// NullPointerException.
			mEditor.putString(key, map.get(key).toString());
		}
		mEditor.commit();
	}
	
	
	/**
	 * 读取SharedPreferences中的集合数据
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static Map<String, Object> read(Context context, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName, 0);
		// Values stored by write come back as Strings, not their original types.
		return (Map<String, Object>) sp.getAll();
	}
	
	/**
	 * 清除所用数据
	 * @param context -- 上下文
	 * @param fileName -- 文件名称
	 */
	public static void clear(Context context, String fileName) {
		SharedPreferences mSp = context.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor mEditor = mSp.edit();
		mEditor.clear();
		mEditor.commit();
	}
}
