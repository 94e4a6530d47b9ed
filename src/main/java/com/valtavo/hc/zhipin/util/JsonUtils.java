/*
 * Parses JSON text with org.json into HashMaps, and both entry points share toMap, which copies
 * each top-level key of an object. Nested objects and arrays stay as JSONObject or JSONArray
 * values, and JSON null stays JSONObject.NULL rather than Java null.
 */
package com.valtavo.hc.zhipin.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析
 */
public class JsonUtils {

	/**
	 * JSON 对象 -> Map (只取第一层的键)
	 */
	public static Map<String, Object> getJsonMap(String json) throws JSONException {
		return toMap(new JSONObject(json));
	}

	/**
	 * JSON 数组 -> List<Map>, 每个元素都必须是 JSON 对象
	 */
	public static List<Map<String, Object>> getJsonList(String json) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONArray arr = new JSONArray(json);
		for (int i = 0; i < arr.length(); i++) {
			// getJSONObject throws JSONException for any element that is not an object, which
			// aborts the whole list.
			list.add(toMap(arr.getJSONObject(i)));
		}
		return list;
	}

	private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> iters = obj.keys();
		while (iters.hasNext()) {
			String key = iters.next();
			map.put(key, obj.get(key));
		}
		return map;
	}
}
