/*
 * Length-only input checks: 11 characters for a phone number, 6 to 16 for a password, at least one
 * for a code.
 */
package com.valtavo.hc.zhipin.util;

/**
 * 验证工具
 */
public class CheckUtil {
	
	/**
	 * 检查手机号码是否合法
	 */
	public static boolean isMoblie(String mobile) {
		return (mobile.length() == 11) ? true : false;
	}
	
	/**
	 * 验证账号密码是否合法 从6-16位
	 */
	public static boolean isPassword(String pwd) {
		int len = pwd.length();
		return (len >= 6 && len <= 16) ? true : false;
	}
	
	public static boolean isRecode(String recode) {
		return recode.length() > 0;
	}
}
