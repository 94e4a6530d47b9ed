// Stands in for LeanCloud's SDK: analytics and crash reports are no-ops here.
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void setAnalyticsEnabled(boolean enabled) {
    }

    public static void enableCrashReport(Context context, boolean enabled) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
