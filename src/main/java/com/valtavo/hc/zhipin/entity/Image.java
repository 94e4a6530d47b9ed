/*
 * Immutable pair of a Bitmap and a path string, both fixed by the constructor, which accepts null
 * for either without a check.
 */
package com.valtavo.hc.zhipin.entity;

import android.graphics.Bitmap;

/**
 * 要上传的图片: 图片 + 压缩后写入的本地路径
 */
public class Image {

    private Bitmap bitmap;
    private String storagePath;

    public Image(Bitmap bitmap, String storagePath) {
        this.bitmap = bitmap;
        this.storagePath = storagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getStoragePath() {
        return storagePath;
    }
}
