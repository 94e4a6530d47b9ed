/*
 * Parses JSON text into Maps for the top level only; nested values keep their org.json types. Both
 * entry points throw JSONException on malformed text.
 */
package com.liu.chat.util_app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 文本转 Map / List<Map>（只转最外层，嵌套的对象和数组保持 JSONObject / JSONArray）
 */
public class JsonUtils {

    public static Map<String, Object> getJsonMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    public static List<Map<String, Object>> getJsonList(String json) throws JSONException {
        JSONArray arr = new JSONArray(json);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // getJSONObject throws if any element is not an object, so one bad element fails the whole
        // list.
        for (int i = 0; i < arr.length(); i++) {
            list.add(toMap(arr.getJSONObject(i)));
        }
        return list;
    }

    private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // For JSON null values, obj.get returns JSONObject.NULL, not Java null.
            map.put(key, obj.get(key));
        }
        return map;
    }
}
