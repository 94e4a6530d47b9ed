/*
 * Turns a message time in milliseconds into chat display text: PrettyTime relative wording for
 * times within the last 24 hours, otherwise a month-day string.
 */
package com.liu.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class DateUtils {
	public static String dateToString(long msgTime){
		String date = "";
		PrettyTime prettyTime = new PrettyTime();
		
		//聊天界面显示日期的规则：24小时内的显示 ***之前，更早的 显示 12-12（月-日）
		if(System.currentTimeMillis() - msgTime < (1000*60*60*24)){
			date = prettyTime.format(new Date(msgTime));
			if("片刻之前".equals(date))
				date = date.replace("片刻之前", "刚刚");
			else
				date = date.replace(" ", "");
		}
		else{
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			date = sdf.format(new Date(msgTime));
		}
		return date;
	}
}
