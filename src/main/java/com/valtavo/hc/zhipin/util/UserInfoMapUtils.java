/*
 * Lazily created singleton holding a cached user-info map. getUserInfo reloads it from the
 * "user_info" preferences on every call and replaces the cache, while getUserMap returns the cache
 * without reading storage.
 */
package com.valtavo.hc.zhipin.util;

import android.content.Context;

import java.util.Map;

public class UserInfoMapUtils {
    private Map<String, Object> userMap;
    private static UserInfoMapUtils mUtils;


    private UserInfoMapUtils() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static UserInfoMapUtils getInstance() {
        if (mUtils == null) {
            mUtils = new UserInfoMapUtils();
        }

        return mUtils;
    }

    public Map<String, Object> getUserInfo(Context context) {
        userMap = SharedPreferencesUtils.read(context,
                "user_info");

        return userMap;
    }

    public void setUserMap(Map<String, Object> userMap) {
        this.userMap = userMap;
    }

    public Map<String, Object> getUserMap() {
        return userMap;
    }
}
