/*
 * Converts between date strings, epoch seconds and short relative-time labels such as "3分钟前".
 */
package com.valtavo.hc.zhipin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataTool
{
	/**
	 * 获取时间戳
	 */
	public static String dataOne(String time) {
		// Parses in the device's default time zone. The first 10 digits of the 13-digit
		// millisecond value are the epoch seconds, and a parse failure returns null.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		long lcc_time = 0;
		String times = null;
		try {
			Date date = sdr.parse((String) time);
			lcc_time = date.getTime();
			times = String.valueOf(lcc_time).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * 计算时间差
	 */
	public static String getStandardDate(String timeStr) {

		StringBuffer sb = new StringBuffer();

		long t = Long.parseLong(timeStr);
		// timeStr is epoch seconds. Minute, hour and day round up while mill truncates, so 90
		// seconds ago gives mill 90, minute 2, hour 1 and day 1. The first branch whose value
		// exceeds 1 wins, giving "2分钟前". Under two seconds, or a future time, gives "刚刚" without
		// the suffix.
		long time = System.currentTimeMillis() - (t * 1000);
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

		if (day - 1 > 0) {
			sb.append(day + "天");

		} else if (hour - 1 > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}

}
