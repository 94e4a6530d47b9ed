/*
 * Flattens the top level of a JSON object string into a HashMap. Nested objects and arrays stay as
 * org.json values.
 */
package com.liu.chat.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static Map<String,Object> getJsonMap(String json) throws JSONException{    
        Map<String,Object> map = new HashMap<String,Object>();    
        // Invalid JSON throws a JSONException here, before any entry is added.
        JSONObject obj = new JSONObject(json);    
        Iterator<?> iters = obj.keys();    
        while(iters.hasNext()){
            String key = (String)iters.next();    
             map.put(key,obj.get(key));    
        }    
        return map;    
    }  
	
}
