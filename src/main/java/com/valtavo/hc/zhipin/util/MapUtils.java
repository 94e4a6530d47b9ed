/*
 * Builds a fresh AMap location option on each call, so a caller can change its copy without
 * affecting other callers.
 */
package com.valtavo.hc.zhipin.util;

import com.amap.api.location.AMapLocationClientOption;

/**
 * 定位
 */
public class MapUtils {

	/**
	 * 默认的定位参数: 高精度模式, 返回地址信息 (城市编码等)
	 */
	public static AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(true);
		return option;
	}
}
