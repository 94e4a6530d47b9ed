// Stands in for LeanCloud's SDK: a query over conversations, run on the stand-in server.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private final JSONObject where = new JSONObject();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** Conversations whose list field key holds every one of values. */
    public AVIMConversationQuery whereContainsAll(String key, Collection<?> values) {
        try {
            where.put("all", new JSONObject().put(key, new JSONArray(values)));
        } catch (JSONException ignored) {
        }
        return this;
    }

    public AVIMConversationQuery setLimit(int limit) {
        try {
            where.put("limit", limit);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /** Always asks the server; there is no local cache. */
    public void setQueryPolicy(AVQuery.CachePolicy policy) {
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        AVOSCloud.async(() -> {
            JSONArray r = client.call("find", where).getJSONArray("results");
            List<AVIMConversation> list = new ArrayList<>();
            for (int i = 0; i < r.length(); i++)
                list.add(new AVIMConversation(client, r.getJSONObject(i)));
            return list;
        }, (l, e) -> callback.done(l, AVIMException.wrap(e)));
    }
}
