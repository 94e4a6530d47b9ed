package com.valtavo.hc.zhipin.config;

/**
 * 全局状态
 */
public class CommonConfig {

    /** 1 = 通知栏有新消息通知 (由通知进入), 0 = 登录后重置 */
    public static int notification = 0;

    /** 应用是否在后台 (由 MyLifecycleHandler 设置), 启动前没有可见的页面 */
    public static boolean isBackstage = true;

    /** 由通知进入时要打开的会话: 对方的 objectId ("" = 无) */
    public static String conver_friendObjectId = "";

    /** 由通知进入时要打开的会话: 职位 id (-1 = 无) */
    public static int conver_jdId = -1;
}
