// Stands in for LeanCloud's SDK: a text message.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMTextMessage extends AVIMTypedMessage {
    public AVIMTextMessage() {
        super("text");
    }

    public String getText() {
        return content.optString("text", null);
    }

    public void setText(String text) {
        put("text", text);
    }
}
