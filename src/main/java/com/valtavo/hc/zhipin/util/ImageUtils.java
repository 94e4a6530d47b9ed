/*
 * Compresses a bitmap to JPEG bytes, retrying at lower quality while the output is too large.
 */
package com.valtavo.hc.zhipin.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片
 */
public class ImageUtils {

	/**
	 * 压缩为 JPEG: 质量从 100 起每次降 10, 直到不超过 100KB (最低 10)
	 */
	public static byte[] compressImage(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Stops at quality 10 even if the output is still over 100KB, so large images can stay
		// above the limit; that makes at most ten compress passes.
		while (baos.size() > 100 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
