// Stands in for LeanCloud's SDK: a message as stored on the server (id, sender, time).
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    String messageId;
    String from;
    long timestamp;

    public String getMessageId() {
        return messageId;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
