/*
 * Holds two shared ImageLoader option sets, one for avatars and one for ordinary chat images, and
 * scales a photo file down before it is sent. compressImage reads only the image size first,
 * doubles a sample factor until the longest side fits within MAX_SIDE, then decodes once at that
 * factor and writes a JPEG.
 */
package com.liu.chat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.liu.chat.act.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 聊天图片：图片加载参数与发送前的压缩
 */
public class PhotoUtils {
    // 发送图片的最长边
    private static final int MAX_SIDE = 1280;

    /**
     * Shared by reference; MessageListAdapter clones it and swaps only the placeholders, keeping
     * the memory and disk caching.
     */
    public static DisplayImageOptions avatarImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.chat_default_user_avatar)
            .showImageForEmptyUri(R.drawable.chat_default_user_avatar)
            .showImageOnFail(R.drawable.chat_default_user_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Loading and empty URIs show the empty-photo drawable, while a failed load shows a separate
     * failure drawable.
     */
    public static DisplayImageOptions normalImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.chat_common_empty_photo)
            .showImageForEmptyUri(R.drawable.chat_common_empty_photo)
            .showImageOnFail(R.drawable.chat_common_image_load_fail)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * 把 srcPath 的图片缩到最长边不超过 MAX_SIDE，以 JPEG（质量 80）写入 destPath
     */
    public static void compressImage(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        // Example: for a 4000×3000 photo, 4000 > 1280 and 2000 > 1280 but 1000 ≤ 1280, so
        // sampleSize is 4 and the decode is about 1000×750. An unreadable file reports -1 sizes,
        // so the loop never runs and the null check below ends the call.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            LogUtils.i("compressImage: cannot decode " + srcPath);
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                // The stream is closed even if compress throws, and an IOException from close is
                // caught and logged below.
                out.close();
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        } finally {
            // The bitmap is recycled on both the success path and the IOException path.
            bitmap.recycle();
        }
    }
}
