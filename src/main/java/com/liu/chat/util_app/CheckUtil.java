/*
 * Length-only checks on login form input; each method throws NullPointerException on a null
 * argument.
 */
package com.liu.chat.util_app;

public class CheckUtil {
	/**
	 * 验证字符串是否为手机号码
	 * @param mobile 
	 * @return
	 */
	public static boolean isMoblie(String mobile){
		// Only the length is tested, so any 11 characters pass, digits or not.
		return mobile.length() == 11;
	}
	/**
	 * 验证登录密码是否输入
	 * @return
	 */
	public static boolean isPassword(String pwd){
		// Both bounds are inclusive: 6 and 16 characters pass, 5 and 17 fail.
		return pwd.length() >= 6 && pwd.length() <= 16;
	}
	/**
	 * 验证验证码是否输入
	 * @return
	 */
	public static boolean isRecode(String recode){
		return recode.length()>0;
	}
	
}
