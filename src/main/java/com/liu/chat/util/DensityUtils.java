/*
 * Converts dp to pixels using the screen density, rounded to the nearest pixel.
 */
package com.liu.chat.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dp2Px(Context context, float dp) {
        // Adding 0.5 before the cast rounds the value: 15 dp at density 1.5 is 22.5, plus 0.5
        // gives 23 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
