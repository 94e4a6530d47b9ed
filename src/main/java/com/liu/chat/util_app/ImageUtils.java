/*
 * Re-encodes a bitmap as JPEG bytes, lowering quality by 10 at a time until the result fits in 200
 * KB or quality reaches 10.
 */
package com.liu.chat.util_app;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class ImageUtils {
    // 压缩后的目标大小
    private static final int MAX_BYTES = 200 * 1024;

    /**
     * 以 JPEG 压缩位图，质量从 100 逐步降低直到不超过上限（最低 10）
     */
    public static byte[] compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Example: the qualities tried are 100, then 90 down to 10, which is at most nine retries.
        // If quality 10 is still too big, those larger bytes are returned.
        while (baos.size() > MAX_BYTES && quality > 10) {
            // reset discards the previous attempt's bytes so each encode starts from an empty
            // buffer.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }
}
