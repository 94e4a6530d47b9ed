/*
 * Writes, reads and clears whole private SharedPreferences files by name.
 */
package com.valtavo.hc.zhipin.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 本地存储
 */
public class SharedPreferencesUtils {
	public static void write(Map<String, Object> map, Context context,
			String fileName) {
		SharedPreferences mSp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSp.edit();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			// Only Boolean values keep their type. Every other value is stored as its toString, so
			// an Integer 5 reads back as the string "5". A null value throws at getClass.
			if (entry.getValue().getClass().getSimpleName().equals("Boolean")) {
				mEditor.putBoolean((String) entry.getKey(),
						(boolean) entry.getValue());
			} else {
				mEditor.putString((String) entry.getKey(), entry.getValue()
						.toString());
			}
		}
		// apply updates memory at once and writes to disk in the background.
		mEditor.apply();
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> read(Context context, String fileName) {
		SharedPreferences sp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		// Returns every key and value stored in the file.
		return (Map<String, Object>) sp.getAll();
	}

	public static void clear(Context context, String fileName) {
		SharedPreferences mSp = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSp.edit();
		mEditor.clear();
		mEditor.apply();
	}
}
