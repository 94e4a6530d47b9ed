/*
 * Builds file paths under one chat folder on external storage, in subfolders named files, picture
 * and record. Each subfolder is created on first use. Picture and record file names come from the
 * current time in milliseconds.
 */
package com.liu.chat.util;

import android.os.Environment;

import java.io.File;

/**
 * 聊天文件（图片、语音、收到的附件）的存放路径，目录不存在时创建
 */
public class PathUtils {

    private static String getDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zzd/chat/" + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing slash lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 按消息 id 缓存的聊天文件
     */
    public static String getChatFilePath(String id) {
        return getDir("files") + id;
    }

    /**
     * 拍照保存路径
     */
    public static String getPicturePathByCurrentTime() {
        return getDir("picture") + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 录音保存路径
     */
    public static String getRecordPathByCurrentTime() {
        return getDir("record") + System.currentTimeMillis() + ".amr";
    }
}
