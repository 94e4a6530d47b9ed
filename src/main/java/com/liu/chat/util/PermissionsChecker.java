/*
 * Answers whether any of a set of runtime permissions is missing, with one ContextCompat check per
 * permission.
 */
package com.liu.chat.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Holding the application context means the checker does not keep an activity that was
        // passed in reachable.
        mContext = context.getApplicationContext();
    }

    /**
     * 缺少其中任一权限时返回 true
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            // Returns at the first denied permission; with no arguments the loop does nothing and
            // the method returns false.
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
