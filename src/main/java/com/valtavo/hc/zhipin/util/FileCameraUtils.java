/*
 * Lazily created singleton that manages one camera output file, jm_zzd_camera, at the root of
 * external storage. createFile sets the shared mFile, which getPath and deleteZzd then read.
 */
package com.valtavo.hc.zhipin.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 相机
 */

public class FileCameraUtils {
	private File mFile;
	private StringBuffer mPath;
	private static FileCameraUtils mUtils;

	private FileCameraUtils() {
		mPath = new StringBuffer();
	}

	public static synchronized FileCameraUtils getInstance() {
		if (mUtils == null) {
			mUtils = new FileCameraUtils();
		}
		return mUtils;
	}

	public File createFile() {
		// When storage is not mounted, the file from an earlier call, or null, is returned
		// unchanged.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mPath.setLength(0);
			mPath.append(Environment.getExternalStorageDirectory()
					.getAbsolutePath()).append("/jm_zzd_camera");
			mFile = new File(mPath.toString());
			if (!mFile.exists()) {
				try {
					// Creates an empty file, not a directory. On failure mFile becomes null, so
					// getPath returns an empty string.
					mFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					mFile = null;
				}
			}
		}
		return mFile;

	}

	public String getPath() {
		return mFile != null ? mFile.getAbsolutePath() : "";
	}
	
	public void deleteZzd(){
		if (mFile != null && mFile.exists()) {
			mFile.delete();
		}
	}

}
