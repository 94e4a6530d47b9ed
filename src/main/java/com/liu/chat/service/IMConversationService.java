package com.liu.chat.service;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

public class IMConversationService {

    /**
     * 获取聊天记录
     * @param limit 每次获取数量
     * @param msgId 起始消息ID
     * @param timestamp 起始消息时间戳
     * @param conversation 会话
     * @param callback 会话回调
     */
    public static void getChatRecords(int limit, String msgId, long timestamp,
                               AVIMConversation conversation, AVIMMessagesQueryCallback callback) {
        if(TextUtils.equals("",msgId)) {
            conversation.queryMessages(limit,callback);
        } else {
            conversation.queryMessages(msgId,timestamp,limit,callback);
        }
    }
}
