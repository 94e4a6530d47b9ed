/*
 * Constants shared by the chat code, covering message direction and send state, content kinds,
 * table and column names, the database file and version, chat row styles, and request codes.
 * Everything is static final, so values are inlined where used and must stay stable once data is
 * stored with them.
 */
package com.liu.chat.act;

public class Config {
	public static final int TYPE_SELF = 1;
	public static final int TYPE_OTHER = 0;
	public static final int MSG_NORMAL = 0;	
	public static final String MESSAGE = "t_message";
	public static final int SEND_SUCCESS = 1;
	public static final int SEND_FAILURE = 0;
	/**
	 * SEND_LOADING is 2, outside the 0/1 pair of SEND_SUCCESS and SEND_FAILURE, so a check for a
	 * finished send has to test both of those values.
	 */
	public static final int SEND_LOADING = 2;	//正在发送中
	public static final int WORKER = 1;
	public static final int BOSS = 2;
	public static final String CONVERSATION = "t_conversation";
	public static final String CONVERSATION_M = "m";
	public static final String OBJECTID = "objectId";
	public static final String CREATEDAT = "createdAt";
	public static final int EMPTY = 0;
	/**
	 * TEXT through EMPTY2 take 1 to 7 after EMPTY at 0, and DIALOG, HINT and EMPTY2 (5, 6, 7)
	 * equal CHAT_DIALOG_INFO, CHAT_HINT_INFO and CHAT_EMPTY_INFO.
	 */
	public static final int TEXT = 1;
	public static final int AUDIO = 2;
	public static final int IMAGE = 3;
	public static final int LOCATION = 4;
	public static final int DIALOG = 5;
	public static final int HINT = 6;
	public static final int EMPTY2 = 7;
	public static final String DB = "leancloud.db";
	public static final int DB_VERSION = 7;
	/**
	 * The count of 8 matches the eight style codes below, which run 0 to 7; keep the two equal
	 * when adding a style.
	 */
	public static final int CHAT_STYLE_COUNT = 8;
	public static final int CHAT_JD_INFO = 0;
	public static final int CHAT_SYSTEM_INFO = 1;
	public static final int CHAT_LEFT_INFO = 2;
	public static final int CHAT_RIGHT_INFO = 3;
	public static final int CHAT_RS_INFO = 4;
	public static final int CHAT_DIALOG_INFO = 5;
	public static final int CHAT_HINT_INFO = 6;
	public static final int CHAT_EMPTY_INFO = 7;
	public static final int CHAT_MSG_ITEM_RESULT_OK =130;
	public static final int SYSTEM = -1;
	public static final String SYSTEMMESSAGE = "t_systemmessage";
	public static final int MSG_TOP = 1;
	public static final int MSG_SECRET = 2;
	public static final int MSG_RESULT_OK = 1;
	
	public static final int HTTP_SUCCESS = 1;
	public static final int HTTP_FAILURE = 2;
	//请求服务器操作码
	public static final int REQUEST_OK = 0;
	
	//收藏恋工作JD
	public static final int COLLECT_JD = 1;
	
	public static final int COLLECT_RS = 2;
	
	//跳转到index中浏览器的标志
	public static final int BROWSER_JD = 3;
	
	public static final int BROWSER_RS = 4;
	
	//创建JD
	public static final int CREATE_JD = 5;
	
	public static final int CREATE_RS = 6;
}
