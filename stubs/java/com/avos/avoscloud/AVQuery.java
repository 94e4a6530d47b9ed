// Stands in for LeanCloud's SDK: queries over the IM accounts (_User), run on the stand-in server.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AVQuery<T extends AVObject> {
    public enum CachePolicy {NETWORK_ELSE_CACHE}

    private final JSONObject where = new JSONObject();

    /** Only _User (AVUser) is queried by the app. */
    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<>();
    }

    private AVQuery<T> put(String op, String key, Object value) {
        try {
            where.put(op, (where.has(op) ? where.getJSONObject(op) : new JSONObject()).put(key, value));
        } catch (JSONException ignored) {
        }
        return this;
    }

    public AVQuery<T> whereContainedIn(String key, Collection<?> values) {
        return put("in", key, new JSONArray(values));
    }

    public AVQuery<T> whereNotEqualTo(String key, Object value) {
        return put("ne", key, value);
    }

    public AVQuery<T> orderByDescending(String key) {
        return put("order", key, -1);
    }

    /** Always asks the server; there is no local cache. */
    public void setCachePolicy(CachePolicy policy) {
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        AVOSCloud.async(() -> {
            JSONArray r = AVOSCloud.post("users", where).getJSONArray("results");
            List<T> list = new ArrayList<>();
            for (int i = 0; i < r.length(); i++)
                list.add((T) new AVUser(r.getJSONObject(i)));
            return list;
        }, callback::done);
    }
}
