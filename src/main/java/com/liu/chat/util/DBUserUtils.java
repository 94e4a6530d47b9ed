/*
 * Holds one process-wide copy of chat message records that incoming chat data is compared against.
 * getInstance lazily creates the single instance, and setChatMsgList replaces its contents.
 */
package com.liu.chat.util;

import android.text.TextUtils;

import com.liu.chat.entity.ChatMsg;

import java.util.ArrayList;
import java.util.List;

public class DBUserUtils {
	private static DBUserUtils mDb;
	private List<ChatMsg> mChatMsgs = new ArrayList<>();
	
	private DBUserUtils(){
	}
	
	public synchronized static DBUserUtils getInstance(){
		if(null == mDb)
			mDb = new DBUserUtils();
		return mDb;
	}
	
	public void setChatMsgList(List<ChatMsg> chatMsgs) {
		// Clearing first means the cache holds only the latest list passed in.
		mChatMsgs.clear();
		this.mChatMsgs.addAll(chatMsgs);
	}
	
	/**
	 * 
	 * @param cm 某一好友的聊天数据
	 * @return 该好友的名字或头像是否与已有数据不同
	 */
	public boolean checkUserInfo(ChatMsg cm){
		boolean flag = false;
		for(int i = 0; i < mChatMsgs.size(); i++){
			ChatMsg chatMsg = mChatMsgs.get(i);
			// A record matches when both job id and friend object id agree. The first match whose
			// name or avatar differs returns true; finding no match returns false.
			if(chatMsg.getJdId()==cm.getJdId()
					&& TextUtils.equals(chatMsg.getFriendObjectId(), cm.getFriendObjectId())){
				if(!TextUtils.equals(chatMsg.getName(), cm.getName())
						|| 	!TextUtils.equals(chatMsg.getAvatar(), cm.getAvatar())){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
}
