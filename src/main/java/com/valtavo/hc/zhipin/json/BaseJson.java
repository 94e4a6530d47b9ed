package com.valtavo.hc.zhipin.json;

import com.valtavo.hc.zhipin.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Turns JSON text into nested maps and lists by re-parsing any value whose text looks like an
 * object or an array.
 */
public class BaseJson {
    public boolean isObj(String json) {
        // Checks only the first and last character, with no trimming. Leading whitespace or an
        // empty string makes both checks false.
        return (json.startsWith("{") && json.endsWith("}"));
    }

    public boolean isArr(String json) {
        return (json.startsWith("[") && json.endsWith("]"));
    }

    /**
     * Returns null when the top-level text cannot be parsed. A nested array that fails to parse
     * keeps its raw string value.
     */
    public Map<String, Object> findMap(String json) {
        Map<String, Object> map;
        try {
            map = JsonUtils.getJsonMap(json);
            for (String key : map.keySet()) {
                String val = map.get(key).toString();
                if (isObj(val)) {
                    // put only replaces the value of an existing key, so the key set being
                    // iterated stays the same size.
                    map.put(key, findMap(val));
                    continue;
                }
                if (isArr(val)) {
                    try {
                        map.put(key, findList(val));
                    } catch (JSONException e) {
                        map.put(key, val);
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            map = null;
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Unlike findMap, this lets a parse failure propagate to the caller.
     */
    public List<Map<String, Object>> findList(String json)
            throws JSONException {
        List<Map<String, Object>> list = JsonUtils.getJsonList(json);
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            for (String key : map.keySet()) {
                String val = map.get(key).toString();
                if (isObj(val)) {
                    map.put(key, findMap(val));
                    continue;
                }
                if (isArr(val)) {
                    map.put(key, findList(val));
                }
            }
        }
        return list;
    }

}
