// Stands in for LeanCloud's SDK: a message with a typed body and attributes; the body travels as JSON.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class AVIMTypedMessage extends AVIMMessage {
    /** {type, text, url, duration, lat, lng}; attrs are added when sent. */
    protected final JSONObject content = new JSONObject();
    /** A file still to be uploaded before the message goes out. */
    protected String localFile;
    private Map<String, Object> attrs;

    protected AVIMTypedMessage(String type) {
        put("type", type);
    }

    protected void put(String key, Object value) {
        try {
            content.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    JSONObject body() {
        put("attrs", attrs == null ? null : new JSONObject(attrs));
        return content;
    }

    @SuppressWarnings("unchecked")
    static AVIMTypedMessage parse(JSONObject m) throws JSONException {
        JSONObject c = m.getJSONObject("content");
        String type = c.getString("type");
        AVIMTypedMessage msg = "image".equals(type) ? new AVIMImageMessage() : "audio".equals(type) ? new AVIMAudioMessage()
                : "location".equals(type) ? new AVIMLocationMessage() : new AVIMTextMessage();
        for (java.util.Iterator<String> it = c.keys(); it.hasNext(); ) {
            String k = it.next();
            msg.put(k, c.get(k));
        }
        msg.attrs = (Map<String, Object>) AVOSCloud.toJava(c.optJSONObject("attrs"));
        msg.messageId = m.getString("id");
        msg.from = m.getString("from");
        msg.timestamp = m.getLong("ts");
        return msg;
    }
}
