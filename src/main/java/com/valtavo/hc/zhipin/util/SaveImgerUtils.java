/*
 * Downloads one image URL into a directory on a new background thread, fire-and-forget: the caller
 * gets no result or callback, and errors are only printed. newInstance ignores its context
 * argument.
 */
package com.valtavo.hc.zhipin.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把网络图片保存到本地目录 (文件名取地址最后一段), 分享时用作缩略图
 */
public class SaveImgerUtils {

	public static SaveImgerUtils newInstance(Context context) {
		return new SaveImgerUtils();
	}

	/**
	 * 在子线程中下载 imageUrl 到 dirPath 目录
	 */
	public void downloadData(final String imageUrl, final String dirPath) {
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File dir = new File(dirPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The file name is the text after the last slash, so .../img/a.png is saved as
					// a.png; an existing file with that name is overwritten.
					File file = new File(dir, imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
					conn = (HttpURLConnection) new URL(imageUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Only a 200 response writes the file; any other code leaves nothing behind
					// and reports no error.
					if (conn.getResponseCode() == 200) {
						InputStream in = conn.getInputStream();
						// The nested finally blocks close both streams even when a read or write
						// throws.
						try {
							OutputStream out = new FileOutputStream(file);
							try {
								byte[] buffer = new byte[4096];
								int len;
								while ((len = in.read(buffer)) != -1) {
									out.write(buffer, 0, len);
								}
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// conn stays null if building the URL or opening the connection fails, hence
					// the check.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
