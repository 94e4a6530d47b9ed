package com.valtavo.hc.zhipin.json;

import org.json.JSONException;

/**
 * Turns JSON text into a result object. The implementations here all return a Map.
 */
public interface IParseJson {
    Object getJsonResult(String json) throws JSONException;
}
