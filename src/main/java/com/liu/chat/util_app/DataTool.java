/*
 * Converts between date strings and second-based timestamps, and turns a second-based timestamp
 * into a relative Chinese label such as "2分钟前" for display.
 */
package com.liu.chat.util_app;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 数据处理类
 */
public class DataTool {
	/**
	 * 将时间转换为时间戳
	 * @param time
	 * @return
	 */
	public static String  dataOne(String time){
	      // The pattern must match the input exactly, and parsing uses the device's default time
	      // zone.
	      SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	      Date date;
	      String times = null;
		try {
			date = sdf.parse(time);
			long l = date.getTime();
		    String stf = String.valueOf(l);
		    // Keeps the first 10 digits of the millisecond value, so 1234567890123 becomes
		    // "1234567890"; this equals seconds only while the millisecond value has 13 digits.
		    times = stf.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    // Stays null when parsing fails.
	    return times;
	}

	/**
	 * 将时间戳转换为时间
	 */
	public static String getStandardDate(String timeStr) {
		StringBuffer sb = new StringBuffer();
		long t = Long.parseLong(timeStr);
		// The input is in seconds, so it is scaled to milliseconds before subtracting from the
		// current time; a non-numeric input throws NumberFormatException.
		long time = System.currentTimeMillis() - (t * 1000);
		// time / 1000 is integer division, so Math.ceil has nothing left to round here.
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前
		// Each unit wins once its rounded-up value exceeds 1. For 90000 ms elapsed, day and hour
		// are 1 and minute is ceil(1.5)=2, giving "2分钟前".
		if (day - 1 > 0) {
			sb.append(day + "天");
		} else if (hour - 1 > 0) {
			// Hour can round up to 24 while day is still 1, so that case is shown as one day.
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
		// Only the "刚刚" label has no "前" suffix.
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}

}
