// Stands in for LeanCloud's SDK: where pushed messages and conversation events go.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
    static AVIMMessageHandler messageHandler;
    static AVIMConversationEventHandler conversationHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        messageHandler = handler;
    }

    public static void setConversationEventHandler(AVIMConversationEventHandler handler) {
        conversationHandler = handler;
    }
}
