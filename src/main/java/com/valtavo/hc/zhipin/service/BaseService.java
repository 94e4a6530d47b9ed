/*
 * Builds the signed parameters that the service request methods share. getParams reads the
 * logged-in user's uid and token, takes a fresh timestamp and signs the given uri with them. It
 * returns uid, timestamp and sign in a new map. URI building and signing both use one static
 * StringBuffer, which each getStringBuffer call clears.
 */
package com.valtavo.hc.zhipin.service;

import com.valtavo.hc.zhipin.util.MD5Utils;
import com.valtavo.hc.zhipin.util.TimestampUtil;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Service base class
 */
public class BaseService {

    /**
     * Single buffer shared by every caller. Its content is valid only until the next
     * getStringBuffer call.
     */
    private static  StringBuffer str = null;
    private static long timestamp;
    private static String userId;
    private static String sign;

    public static Map<String, Object> getParams(String uri){
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> userMap = UserInfoMapUtils.getInstance().getUserMap();
        // With no stored user, the map comes back empty and the static fields keep their values
        // from the previous call.
        if (userMap == null || userMap.isEmpty()) {
            return params;
        }
        userId = userMap.get("uid").toString();
        String token = userMap.get("token").toString();
        timestamp = TimestampUtil.getTimestamp();
        // The static fields are set before the getters below read them, so the getters report the
        // most recent signed call.
        sign = getSign(uri, token, timestamp);

        params.put("uid", getUserId());
        params.put("timestamp", getTimestamp());
        params.put("sign", getSign());

        return params;
    }

    /**
     * 签名: MD5(uri||token||timestamp)
     */
    public static String getSign(String uri, String token, long timestamp) {
        // This call clears the shared buffer, so a caller still building a URI in it must call
        // toString first. For uri "u", token "t" and timestamp 5, the hashed text is "u||t||5".
        StringBuffer str = getStringBuffer();
        str.append(uri).append("||").append(token).append("||").append(timestamp);
        
        return MD5Utils.getMD5Str(str.toString());
    }
    
    public static long getTimestamp() {
        return timestamp;
    }
    
    public static String getUserId() {
        return userId;
    }
    
    public static String getSign() {
        return sign;
    }
    
    /**
     * 返回共用的、已清空的StringBuffer
     */
    public static StringBuffer getStringBuffer() {
        if (str == null) {
            str = new StringBuffer();
        }
        str.setLength(0);
        return str;
    }
}
