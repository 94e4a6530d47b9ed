/*
 * Guards map code against a missing AMap instance: checkReady shows a short toast and returns
 * false when the map is null, and true otherwise.
 */
package com.valtavo.hc.zhipin.util;

import android.content.Context;

import com.amap.api.maps.AMap;

/**
 * 地图
 */
public class AMapUtil {

	/**
	 * 地图对象是否可用, 不可用时提示
	 */
	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			ToastUtils.makeText(context, "地图未准备好", false).show();
			return false;
		}
		return true;
	}
}
