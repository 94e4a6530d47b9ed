/*
 * Builds its JSON text by hand: JSONObject.quote escapes each value and turns null into an empty
 * string, so a name a"b prints as "a\"b".
 */
package com.valtavo.hc.zhipin.entity;

import org.json.JSONObject;

/**
 * 标签, toString() 为 JSON 对象 {"id":..,"name":..}
 */
public class Tag {

    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "{\"id\":" + JSONObject.quote(id) + ",\"name\":" + JSONObject.quote(name) + "}";
    }
}
