/*
 * Exposes a bitmap and its storage path through getters only.
 */
package com.liu.chat.entity_app;

import android.graphics.Bitmap;

/**
 * 待上传的图片：位图及其保存路径
 */
public class Image {
    private Bitmap bitmap;
    private String storagePath;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getStoragePath() {
        return storagePath;
    }
}
