/*
 * Process-wide singleton that caches the user's info map. getUserInfo loads it from the
 * "user_info" preferences file on first use and then returns the cached map, even if the
 * preferences change later. setUserMap replaces the cache, and getUserMap returns it without
 * loading, so it is null until one of the other two methods has filled it.
 */
package com.liu.chat.util_app;

import android.content.Context;

import java.util.Map;

/**
 * 用户信息数据容器类
 */
public class UserInfoMapUtils {
    private static UserInfoMapUtils mUtils;

    private Map<String, Object> userMap;
    private UserInfoMapUtils(){}
    /**
     * 单例
     * @return
     */
    public synchronized static UserInfoMapUtils getInstance(){
        if(mUtils == null){
            mUtils = new UserInfoMapUtils();
        }
        return mUtils;
    }

    /**
     * 从共享参数获取用户数据
     * @return
     */
    public Map<String, Object> getUserInfo(Context context){
        if(userMap == null){
            // Loaded only while the cache is null; setting it to null through setUserMap makes the
            // next call reload it.
            userMap = SharedPreferencesUtils.read(context,"user_info");

        }
        return userMap;
    }

    /**
     * 设置值
     * @param userMap
     */
    public void setUserMap(Map<String, Object> userMap) {
        this.userMap = userMap;
    }

    /**
     * 获取值
     * @return
     */
    public Map<String, Object> getUserMap() {
        return userMap;
    }
}
