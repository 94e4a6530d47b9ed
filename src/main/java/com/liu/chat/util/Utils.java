/*
 * Generates compact random ids, and downloads a file to local storage unless the target file
 * already exists.
 */
package com.liu.chat.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class Utils {

    public static String uuid() {
        // Removing the dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 文件不存在时从 url 下载到 toFile（在后台线程调用）；失败时不留下残缺文件
     */
    public static void downloadFileIfNotExists(String url, File toFile) {
        // Existence is the only check, so a file that is already present is never downloaded
        // again.
        if (toFile.exists()) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 logs and returns before the file is opened, so nothing is
            // written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.i("download failed: " + conn.getResponseCode() + " " + url);
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(toFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            LogUtils.logException(e);
            // An IOException during the copy deletes the partial file, so a later call retries
            // instead of finding it and skipping.
            toFile.delete();
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, including the early return for a bad status.
                conn.disconnect();
            }
        }
    }
}
