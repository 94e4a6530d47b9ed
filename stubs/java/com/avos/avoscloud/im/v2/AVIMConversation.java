// Stands in for LeanCloud's SDK: a conversation; sends messages and reads its history on the stand-in server.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AVIMConversation {
    private final AVIMClient client;
    private final String conversationId;
    private final List<String> members = new ArrayList<>();
    int unread;

    AVIMConversation(AVIMClient client, JSONObject c) throws JSONException {
        this.client = client;
        conversationId = c.getString("id");
        JSONArray m = c.getJSONArray("m");
        for (int i = 0; i < m.length(); i++)
            members.add(m.getString(i));
    }

    public String getConversationId() {
        return conversationId;
    }

    public List<String> getMembers() {
        return members;
    }

    /** Messages that reached this client while it was offline (set with onUnreadMessagesCountUpdated). */
    public int getUnreadMessagesCount() {
        return unread;
    }

    /** The latest limit messages, oldest first. */
    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        queryMessages(null, 0, limit, callback);
    }

    /** The limit messages before the given one (by id, or by time when the id is unknown), oldest first. */
    public void queryMessages(String msgId, long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        final JSONObject body = new JSONObject();
        try {
            body.put("conv", conversationId).put("limit", limit).put("beforeId", msgId).put("beforeTs", timestamp);
        } catch (JSONException ignored) {
        }
        AVOSCloud.async(() -> {
            JSONArray r = client.call("history", body).getJSONArray("results");
            List<AVIMMessage> list = new ArrayList<>();
            for (int i = 0; i < r.length(); i++)
                list.add(AVIMTypedMessage.parse(r.getJSONObject(i)));
            return list;
        }, (l, e) -> callback.done(l, AVIMException.wrap(e)));
    }

    /** A file message uploads its file first; the message then gets its server id and time. */
    public void sendMessage(final AVIMTypedMessage message, AVIMMessageOption option, final AVIMConversationCallback callback) {
        AVOSCloud.async(() -> {
            if (message.localFile != null && !message.content.has("url"))
                message.put("url", upload(message.localFile));
            JSONObject r = client.call("send", new JSONObject().put("conv", conversationId).put("content", message.body()));
            message.messageId = r.getString("id");
            message.from = client.getClientId();
            message.timestamp = r.getLong("ts");
            return message;
        }, (m, e) -> {
            if (callback != null)
                callback.done(AVIMException.wrap(e));
        });
    }

    private static String upload(String path) throws IOException, JSONException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        return new JSONObject(new String(AVOSCloud.send("file", "application/octet-stream", bytes), "UTF-8")).getString("url");
    }
}
