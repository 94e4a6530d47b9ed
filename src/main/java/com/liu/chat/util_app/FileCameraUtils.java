/*
 * Process-wide singleton that manages one camera output file in the external storage root.
 * createFile sets and returns the shared mFile, and getPath and deleteZzd then act on whatever
 * mFile currently holds.
 */
package com.liu.chat.util_app;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 将照相转换为二进制
 */
public class FileCameraUtils {
    private static FileCameraUtils mUtils;
    private File mFile;
    private  StringBuffer mPath;
    private FileCameraUtils(){
    	mPath = new StringBuffer();
    }
    /**
     * 单例
     * @return
     */
    public synchronized static FileCameraUtils getInstance(){
        if(mUtils == null){
            mUtils = new FileCameraUtils();
        }
        return mUtils;
    }

    /**
     * 获取文件路径
     * @return
     */
    public File createFile(){
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//存在SD卡
            // The path buffer is reused across calls, so it is cleared before rebuilding.
            mPath.setLength(0);
    		mPath.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/jm_zzd_camera");
    		mFile = new File(mPath.toString());
    		if(!mFile.exists()){
    			try {
					mFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					// Reset to null so that getPath returns an empty string after a failed create.
					mFile = null;
				}
    		}
    	}
    	// If storage is not mounted, the file from an earlier call is returned, or null if none
    	// was created.
    	return mFile;
    }
    
    /**
     * 获取以二进制文件路径地址
     * @return
     */
    public String getPath(){
    	return mFile != null ? mFile.getAbsolutePath() : "";
    }
    
    /**
     * 删除二进制
     */
    public void deleteZzd(){
    	if(mFile != null && mFile.exists()){
    		mFile.delete();
    	}
    }
}
