// Stands in for LeanCloud's SDK: an IM client; while open, a background thread polls the stand-in server for pushes.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    private static final Map<String, AVIMClient> clients = new HashMap<>();
    private static AVIMClientEventHandler eventHandler;

    private final String clientId;
    private final String tag;
    /** The server session while open, null otherwise; its poll thread runs while it is unchanged. */
    private volatile String session;
    /** The app process that made this client is gone: what its last poll brought is not delivered. */
    private volatile boolean stopped;

    private AVIMClient(String clientId, String tag) {
        this.clientId = clientId;
        this.tag = tag;
    }

    public static synchronized AVIMClient getInstance(String clientId, String tag) {
        AVIMClient c = clients.get(clientId);
        if (c == null)
            clients.put(clientId, c = new AVIMClient(clientId, tag));
        return c;
    }

    public static void setClientEventHandler(AVIMClientEventHandler handler) {
        eventHandler = handler;
    }

    /** The app process is gone (a new app instance started): its clients stop polling. */
    public static synchronized void stopAll() {
        for (AVIMClient c : clients.values()) {
            c.session = null;
            c.stopped = true;
        }
        clients.clear();
    }

    public String getClientId() {
        return clientId;
    }

    public void open(final AVIMClientOpenOption option, final AVIMClientCallback callback) {
        // Re-opening replaces this client's own session: its poll stops here rather than taking the replacement for a kick.
        session = null;
        AVOSCloud.async(() -> {
            session = null; // opening again here replaces this client's own session: no offline event for it
            JSONObject r = AVOSCloud.post("open", new JSONObject().put("clientId", clientId).put("tag", tag)
                    .put("force", option != null && option.forceSingleLogin));
            final String s = r.getString("session");
            session = s;
            Thread t = new Thread(() -> poll(s), "avim-poll-" + clientId);
            t.setDaemon(true);
            t.start();
            return this;
        }, (c, e) -> {
            if (callback != null)
                callback.done(this, AVIMException.wrap(e));
        });
    }

    public void close(final AVIMClientCallback callback) {
        final String s = session;
        session = null;
        AVOSCloud.async(() -> s == null ? null : AVOSCloud.post("close", new JSONObject().put("clientId", clientId).put("session", s)),
                (r, e) -> {
                    if (callback != null)
                        callback.done(this, AVIMException.wrap(e));
                });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** The creator is always a member; members are client ids. */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        final JSONObject body = new JSONObject();
        try {
            body.put("m", new JSONArray(members)).put("name", name).put("attr", attributes == null ? null : new JSONObject(attributes));
        } catch (JSONException ignored) {
        }
        AVOSCloud.async(() -> new AVIMConversation(this, call("create", body)),
                (c, e) -> callback.done(c, AVIMException.wrap(e)));
    }

    /** A call made as this client's open session; the server refuses it when the client is not open. */
    JSONObject call(String path, JSONObject body) throws AVException, JSONException {
        return AVOSCloud.post(path, body.put("clientId", clientId).put("session", session));
    }

    private void poll(String mine) {
        boolean up = true;
        while (mine.equals(session)) {
            try {
                JSONObject r = AVOSCloud.post("poll", new JSONObject().put("clientId", clientId).put("session", mine));
                if (!up) {
                    up = true;
                    fire(0, true);
                }
                if (r.has("offline")) {
                    synchronized (this) {
                        if (!mine.equals(session))
                            return;
                        session = null;
                    }
                    fire(r.getInt("offline"), false);
                    return;
                }
                if (r.optBoolean("closed"))
                    return;
                JSONArray events = r.getJSONArray("events");
                for (int i = 0; i < events.length(); i++)
                    deliver(events.getJSONObject(i));
            } catch (AVException | JSONException e) {
                if (up) {
                    up = false;
                    fire(-1, false);
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** code -1: connection paused; 0 with resume: connection back; otherwise client offline. */
    private void fire(final int code, final boolean resume) {
        AVOSCloud.main(() -> {
            AVIMClientEventHandler h = eventHandler;
            if (h == null)
                return;
            if (resume)
                h.onConnectionResume(this);
            else if (code == -1)
                h.onConnectionPaused(this);
            else
                h.onClientOffline(this, code);
        });
    }

    /** {"conv":{..}, "msg":{..}} is a pushed message, {"conv":{..}, "unread":n} an offline count. */
    private void deliver(final JSONObject ev) throws JSONException {
        final AVIMConversation conv = new AVIMConversation(this, ev.getJSONObject("conv"));
        if (ev.has("msg")) {
            final AVIMMessage msg = AVIMTypedMessage.parse(ev.getJSONObject("msg"));
            AVOSCloud.main(() -> {
                if (!stopped && AVIMMessageManager.messageHandler != null)
                    AVIMMessageManager.messageHandler.onMessage(msg, conv, this);
            });
        } else {
            conv.unread = ev.getInt("unread");
            AVOSCloud.main(() -> {
                if (!stopped && AVIMMessageManager.conversationHandler != null)
                    AVIMMessageManager.conversationHandler.onUnreadMessagesCountUpdated(this, conv);
            });
        }
    }
}
