/*
 * Produces the signed parameters that service calls send: getParams reads uid and token from the
 * shared user map, takes a timestamp and MD5-hashes uri, token and timestamp into a sign. The
 * values also stay in static fields behind the getters. One static StringBuffer is shared by
 * getSign and by the callers that build URLs, so each getStringBuffer call wipes whatever was
 * written before.
 */
package com.liu.chat.service_app;

import com.liu.chat.util_app.MD5Utils;
import com.liu.chat.util_app.TimestampUtil;
import com.liu.chat.util_app.UserInfoMapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 控制层
 */
public class BaseService {

    private static long timestamp;

    private static String userId;

    private static String sign;

    private static StringBuffer str;

    /**
     * 生成签名
     */
    public static String getSign(String uri, String token, long timestamp) {
        StringBuffer str = getStringBuffer();
        // For uri "u", token "t" and timestamp 5 the hashed text is "u||t||5".
        str.append(uri).append("||").append(token).append("||").append(timestamp);
        return MD5Utils.getMD5Str(str.toString());
    }

    public static Map<String, Object> getParams(String uri) {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> map = UserInfoMapUtils.getInstance().getUserMap();
        // With no stored user the returned map is empty, and the static fields keep their earlier
        // values.
        if (!map.isEmpty()) {
            userId = map.get("uid").toString();
            String token = map.get("token").toString();
            timestamp = TimestampUtil.getTimestamp();
            sign = getSign(uri, token, timestamp);

            params.put("uid", getUserId());
            params.put("timestamp", getTimestamp());
            params.put("sign", getSign());
        }
        return params;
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

    public static StringBuffer getStringBuffer() {
        if (str == null) {
            str = new StringBuffer();
        }
        str.setLength(0);// 每次使用时，会清空buffer数据
        return str;
    }

}
