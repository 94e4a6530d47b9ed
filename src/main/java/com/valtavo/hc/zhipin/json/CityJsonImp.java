package com.valtavo.hc.zhipin.json;

import java.util.Map;

import org.json.JSONException;

public class CityJsonImp extends BaseJson implements IParseJson {

    @Override
    public Object getJsonResult(String json) throws JSONException {
        // The raw input is stored under the key "json", replacing any parsed value with that name.
        Map<String, Object> map = super.findMap(json);
        map.put("json", json);
        return map;
    }

}
