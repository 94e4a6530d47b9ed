/*
 * Resolves a picker Uri to a file path in three tiers. A file Uri gives its path directly, a
 * document Uri is decoded by its authority, and any other content Uri is queried for its DATA
 * column. Every case it cannot handle returns null, so callers must check the result.
 */
package com.liu.chat.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册/文档选择器返回的 Uri 转成本地文件路径
 */
public class ProviderPathUtils {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // A document id has the form prefix:rest, so split[0] is the prefix and split[1] the
            // rest.
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // primary:DCIM/xxx.jpg
                    if ("primary".equalsIgnoreCase(split[0])) {
                        // Only the primary volume maps to a path; any other volume returns null.
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                // The part after the colon is looked up in the external images table, whatever the
                // prefix is.
                case "com.android.providers.media.documents":
                    // image:123
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // Only the DATA column is projected, which is why it is read at index 0 below.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // No row gives null, and the cursor is closed on every path after a successful query.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
