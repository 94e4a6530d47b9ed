/*
 * Converts dp and sp to whole pixels using the display metrics of the given context, reads the
 * screen width and status bar height, and changes an activity window's alpha. The casts truncate,
 * so 1.5dp at density 2.0 gives 3 px, while 1.3dp gives 2 (2.6 truncated).
 */
package com.valtavo.hc.zhipin.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * 尺寸
 */
public class DensityUtils {

	public static int dp2Px(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static int sp2px(Context context, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getStatusBarHeight(Activity activity) {
		// Looks up the platform dimen by name; when the resource is not found the id is 0 and the
		// height falls back to 0.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 改变窗口背景的透明度 (弹窗时变暗)
	 */
	public static void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
		// lp.alpha changes the whole window, and FLAG_DIM_BEHIND also dims whatever lies behind
		// it.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
