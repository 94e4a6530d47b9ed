package com.liu.chat.config;

/**
 * 全局状态
 */
public class CommonConfig {
    // 通知栏是否已显示过消息通知（NotificationUtil 写入 1）
    public static int notification;
}
