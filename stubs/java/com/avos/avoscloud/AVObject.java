// Stands in for LeanCloud's SDK: a stored object, read-only here (fields as the server sent them).
package com.avos.avoscloud;

import org.json.JSONObject;

public class AVObject {
    final JSONObject data;

    AVObject(JSONObject data) {
        this.data = data;
    }

    public String getObjectId() {
        return getString("objectId");
    }

    public String getString(String key) {
        return data.isNull(key) ? null : data.optString(key);
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return AVQuery.getQuery(clazz);
    }
}
