/*
 * Creates and checks files inside a zzd folder at the root of external storage.
 */
package com.valtavo.hc.zhipin.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 创建文件
 */
public class FileUtils {
	public static File createFile(String fileName, Context context) {
		File file = null;
		// Returns null when external storage is not mounted. Otherwise the folder is made first if
		// it is absent.
		if (TextUtils.equals(Environment.getExternalStorageState(),
				Environment.MEDIA_MOUNTED)) {
			StringBuffer path = new StringBuffer();
			path.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath()).append("/zzd");
			File dir = new File(path.toString());
			if (!dir.exists()) {
				dir.mkdir();
			}

			path.append("/").append(fileName);

			file = new File(path.toString());
			if (!file.exists()) {
				try {
					// If creation fails, the File object is still returned, pointing at a path
					// that may not exist.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public static boolean fileIsExists(String path) {
		try {
			// path is appended straight after "/zzd", so it must begin with a separator, for
			// example "/a.jpg". Any exception counts as the file not existing.
			File f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() +"/zzd" + path);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
