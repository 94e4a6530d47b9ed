/*
 * Stores and reads the app's local SQLite data through DBHelper: conversations, the messages
 * inside them, and system notices about jobs. insertMsg sends an incoming ChatMsg to one of two
 * places. A system notice goes to its own table. A chat message goes to the message table, after
 * its conversation row has been found or created, and is linked to it by that conversation's _id.
 * Read methods join conversations with messages, filter by the signed-in AVUser's objectId and,
 * for lists, by the role from IMClientService, then map cursor columns back into ChatMsg objects.
 * Methods take a handle into the shared db field and close it before returning, and the
 * SQL-building ones first clear the shared sql buffer.
 */
package com.liu.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.avos.avoscloud.AVUser;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.entity.JD;
import com.liu.chat.service.IMClientService;

import java.util.ArrayList;
import java.util.List;

public class ChatDB {

    /**
     * Reused query text builder; each method that uses it sets its length to 0 before appending,
     * so text left from an earlier call never ends up in the next statement.
     */
    private StringBuffer sql;
    private DBHelper dBHelper;
    /**
     * Handle for the current operation only; each method reassigns it from dBHelper at its start
     * and closes it before returning.
     */
    private SQLiteDatabase db;

    public ChatDB(Context context) {
        // Opens "leancloud.db" at schema version 7. SQLiteOpenHelper opens the file lazily on the
        // first getReadableDatabase or getWritableDatabase call. It then runs DBHelper.onCreate
        // for a new file, or onUpgrade when the stored version is lower, so raising this number
        // needs a matching step there.
        this.dBHelper = new DBHelper(context, "leancloud.db", null, 7);
        sql = new StringBuffer();
    }

    /**
     * Returns the new message row id for chat messages, or 0 when the conversation row could not
     * be found or created; for system notices the result stays 0 because the system insert's id is
     * not kept. On the chat path chatMsg's id is overwritten with the conversation _id.
     */
    public long insertMsg(ChatMsg chatMsg) {
        long result = 0;
        // 系统消息入库
        if (chatMsg.getMsgType() == 1 && (chatMsg.getSubType() > 0 &&
                chatMsg.getSubType() <= 6)) {
            // Only msgType 1 with subType 1 to 6 reaches here: msgType 1 subType 3 becomes a
            // system notice, while msgType 1 subType 7 or msgType 0 subType 2 goes down the chat
            // path.
            insertToSystemMessage(chatMsg);
        } else {// 聊天消息入库
            // step1: 判断会话是否存在
            long _id = isExistConversation(chatMsg.getFriendObjectId(), chatMsg.getObjectId(), chatMsg.getJdId());
            // step2: 不存在则创建
            if (_id > 0) {
                // The conversation _id goes into the message's id because insertToMessage writes
                // getId() into the cId column that ties the message to its conversation.
                chatMsg.setId(_id);
                // step3: 入库消息
                result = insertToMessage(chatMsg);
            } else {
                // A rejected insert gives -1 from SQLiteDatabase.insert, which fails the check
                // below, so no message without a conversation is written and 0 is returned.
                _id = insertToConversation(chatMsg);
                if (_id > 0) {
                    chatMsg.setId(_id);
                    result = insertToMessage(chatMsg);
                }
            }
        }

        return result;
    }

    /**
     * Looks up the conversation for one friend, one local user and one jdId. The row count is
     * reused as the result: with no match it stays 0, otherwise it is replaced by the first row's
     * _id. Autoincrement ids start at 1, so a positive value means the conversation was found.
     */
    public int isExistConversation(String friendObjectId, String objectId, int jdId) {
        db = dBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select _id from " + DBHelper.TABLE_CONVERSATION + " where " + DBHelper
                .COLUMN_FRIENDOBJECTID + " = ? and " + DBHelper.COLUMN_OBJECTID + " = ? and " + DBHelper.COLUMN_JDID
                + " = ?", new String[]{friendObjectId, objectId, String.valueOf(jdId)});
        int _id = cursor.getCount();
        if (_id > 0) {
            cursor.moveToFirst();
            _id = cursor.getInt(0);// 返回_id
        }
        cursor.close();
        db.close();
        return _id;
    }

    /**
     * Creates a conversation row from the message's contact fields and returns its row id, or -1
     * if SQLite rejects the insert. Nothing here stops a second row for the same friend, user and
     * jdId, so callers look it up first with isExistConversation, as insertMsg does.
     */
    public long insertToConversation(ChatMsg chatMsg) {
        db = dBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_FRIENDOBJECTID, chatMsg.getFriendObjectId());
        values.put(DBHelper.COLUMN_OBJECTID, chatMsg.getObjectId());
        values.put(DBHelper.COLUMN_CONNAME, chatMsg.getName());
        values.put(DBHelper.COLUMN_UNREADNUM, chatMsg.getUnReadNum());
        values.put(DBHelper.COLUMN_BOSSORWORKER, chatMsg.getBossOrWorker());
        values.put(DBHelper.COLUMN_AVATAR, chatMsg.getAvatar());
        values.put(DBHelper.COLUMN_JDID, chatMsg.getJdId());
        values.put(DBHelper.COLUMN_CONVERSATION_TOTOP, chatMsg.getToTop());
        values.put(DBHelper.COLUMN_CONVERSATION_RSID, chatMsg.getRsId());
        values.put(DBHelper.COLUMN_CONVERSATION_WX, chatMsg.getWx());
        values.put(DBHelper.COLUMN_CONVERSATION_YMS, chatMsg.getYms());
        values.put(DBHelper.COLUMN_CONVERSATION_LY, chatMsg.getLy());
        long _id = db.insert(DBHelper.TABLE_CONVERSATION, null, values);
        db.close();
        return _id;
    }

    /**
     * Refreshes only the display name and avatar. The match uses friendObjectId and jdId but not
     * objectId, so rows for that friend and job under every local account are changed.
     */
    public void updateConversation(ChatMsg chatMsg) {
        db = dBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_CONNAME, chatMsg.getName());
        values.put(DBHelper.COLUMN_AVATAR, chatMsg.getAvatar());
        db.update(DBHelper.TABLE_CONVERSATION, values, " " + DBHelper.COLUMN_FRIENDOBJECTID
                + " = ? and " + DBHelper.COLUMN_JDID + " = ?", new String[]{chatMsg.getFriendObjectId(), String.valueOf
                (chatMsg.getJdId())});
        db.close();
    }

    /**
     * Precondition: chatMsg.getId() must already hold the owning conversation's _id. It is saved
     * as cId, and every read here joins on c._id == m.cId, so a message stored with another cId is
     * not returned by those reads.
     */
    public long insertToMessage(ChatMsg chatMsg) {
        db = dBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_MSG, chatMsg.getMsg());
        values.put(DBHelper.COLUMN_CID, chatMsg.getId());
        values.put(DBHelper.COLUMN_MSGTYPE, chatMsg.getMsgType());
        values.put(DBHelper.COLUMN_DATE, chatMsg.getDate());
        values.put(DBHelper.COLUMN_TYPE, chatMsg.getType());
        values.put(DBHelper.COLUMN_SUCCESSORFAILURE, chatMsg.getSuccessOrFailure());
        values.put(DBHelper.COLUMN_SECOND, chatMsg.getSecond());
        values.put(DBHelper.COLUMN_SENDTYPE, chatMsg.getSendType());
        values.put(DBHelper.COLUMN_MESSAGE_WX, chatMsg.getWx());
        values.put(DBHelper.COLUMN_MESSAGE_YMS, chatMsg.getYms());
        values.put(DBHelper.COLUMN_MESSAGE_LY, chatMsg.getLy());
        long id = db.insert(DBHelper.TABLE_MESSAGE, null, values);
        db.close();
        return id;
    }

    /**
     * Writes a system notice with its unread count set to 1 and the subType stored in the type
     * column, which the read methods map back to subType. chatMsg.getJd() must be non-null,
     * because six of the job fields are read from it.
     */
    public long insertToSystemMessage(ChatMsg chatMsg) {
        db = dBHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_FRIENDOBJECTID, chatMsg.getFriendObjectId());
        values.put(DBHelper.COLUMN_OBJECTID, chatMsg.getObjectId());
        values.put(DBHelper.COLUMN_CONNAME, chatMsg.getName());
        values.put(DBHelper.COLUMN_MSG, chatMsg.getMsg());
        values.put(DBHelper.COLUMN_COMPANYUID, chatMsg.getUid());
        values.put(DBHelper.COLUMN_AVATAR, chatMsg.getAvatar());
        values.put(DBHelper.COLUMN_TOKEN, chatMsg.getToken());
        values.put(DBHelper.COLUMN_CP, chatMsg.getJd().getCpName());
        values.put(DBHelper.COLUMN_JDCOUNT, chatMsg.getJdCount());
        values.put(DBHelper.COLUMN_JDID, chatMsg.getJdId());
        values.put(DBHelper.COLUMN_RSID, chatMsg.getRsId());
        values.put(DBHelper.COLUMN_JDNAME, chatMsg.getJd().getName());
        values.put(DBHelper.COLUMN_SALARY, chatMsg.getJd().getSalary());
        values.put(DBHelper.COLUMN_YEAR, chatMsg.getJd().getWorkYear());
        values.put(DBHelper.COLUMN_CITY, chatMsg.getJd().getCity());
        values.put(DBHelper.COLUMN_EDUCATION, chatMsg.getJd().getEducation());
        values.put(DBHelper.COLUMN_DATE, chatMsg.getDate());
        values.put(DBHelper.COLUMN_TYPE, chatMsg.getSubType());
        values.put(DBHelper.COLUMN_UNREADNUM, 1);
        values.put(DBHelper.COLUMN_BOSSORWORKER, chatMsg.getBossOrWorker());
        values.put(DBHelper.COLUMN_SENDTYPE, chatMsg.getSendType());
        values.put(DBHelper.COLUMN_SYSTEM_WX, chatMsg.getWx());
        values.put(DBHelper.COLUMN_SYSTEM_YMS, chatMsg.getYms());
        values.put(DBHelper.COLUMN_SYSTEM_LY, chatMsg.getLy());
        long _id = db.insert(DBHelper.TABLE_SYSTEMMESSAGE, null, values);
        db.close();
        return _id;
    }

    /**
     * Removes one message by its own _id and returns true when a row was deleted, false when no
     * row had that id. The conversation row stays even if it is left with no messages.
     */
    public boolean deleteMsg(long _id) {
        db = dBHelper.getWritableDatabase();
        int effectNum = db.delete(DBHelper.TABLE_MESSAGE, "_id = ?", new String[]{String.valueOf(_id)});
        db.close();
        return effectNum > 0;
    }

    /**
     * Zero resets the counter; any other value adds exactly one, so the number passed is not the
     * new count: passing 5 for a conversation at 2 gives 3.
     */
    public void updateUnReadNum(int unReadNum, String friendObjectId, String objectId, int jdId) {
        sql.setLength(0);
        db = dBHelper.getWritableDatabase();
        if (unReadNum == 0) {
            sql.append("update ").append(DBHelper.TABLE_CONVERSATION).append(" set " + DBHelper.COLUMN_UNREADNUM +
                    " = ? where " + DBHelper.COLUMN_FRIENDOBJECTID + " = ? and " + DBHelper.COLUMN_OBJECTID + " = ? "
                    + "and " + DBHelper.COLUMN_JDID + " = ?");
            db.execSQL(sql.toString(), new String[]{"0", friendObjectId, objectId, String.valueOf(jdId)});
        } else {
            // The column is written as unreadnum in this expression; it still matches unReadNum
            // because SQLite column names are case-insensitive.
            sql.append("update ").append(DBHelper.TABLE_CONVERSATION).append(" set " + DBHelper.COLUMN_UNREADNUM +
                    " = unreadnum + 1 where " + DBHelper.COLUMN_FRIENDOBJECTID + " = ? and " + DBHelper
                    .COLUMN_OBJECTID + " = ?" + " and " + DBHelper.COLUMN_JDID + " = ?");
            db.execSQL(sql.toString(), new String[]{friendObjectId, objectId, String.valueOf(jdId)});
        }
        db.close();
    }

    /**
     * With flag true the message is marked sent (successOrFailure 1) and its date replaced; with
     * flag false only the date changes and the status column keeps its old value.
     */
    public void updateMsgSendStatus(long _id, long date, boolean flag) {
        sql.setLength(0);
        db = dBHelper.getWritableDatabase();
        if (flag) {
            sql.append("update ").append(DBHelper.TABLE_MESSAGE).append(" set " + DBHelper.COLUMN_SUCCESSORFAILURE
                    + " = ?, " + DBHelper.COLUMN_DATE + " = ? where _id = ?");
            db.execSQL(sql.toString(), new String[]{String.valueOf(1), String.valueOf(date), String.valueOf(_id)});
        } else {
            sql.append("update ").append(DBHelper.TABLE_MESSAGE).append(" set " + DBHelper.COLUMN_DATE + " = ? where" +
                    " _id = ?");
            db.execSQL(sql.toString(), new String[]{String.valueOf(date), String.valueOf(_id)});
        }
        db.close();
    }


    /**
     * Loads one page of chat messages for the current user; pass 0 for the newest page, or a
     * message _id to get older ones.
     */
    public List<ChatMsg> query(String friednObjectId, int jdId, long _id) {
        return queryMsg(friednObjectId, jdId, 0, _id);
    }

    /**
     * queryType 0 returns up to 20 messages whose msgType is not 0, newest date first; queryType 1
     * returns the msgType 0 rows with no order or limit. Both join each message to its
     * conversation and match friendObjectId, jdId and the current AVUser's objectId. Both select
     * the same 17 columns, in the order read below.
     */
    public List<ChatMsg> queryMsg(String friendObjectId, int jdId, int queryType, long _id) {
        sql.setLength(0);
        db = dBHelper.getReadableDatabase();
        Cursor cursor = null;
        String[] whereArgs = null;
        if (queryType == 0) {
            // "limit 0 , 20" means offset 0 and at most 20 rows; paging is done by the _id bound
            // below, not by moving this offset.
            int currentPageID = 0;// 开始查找行
            int msgCount = 20; // 每页查找行数
            // _id 0 asks for the first page. Any other value keeps only rows with m._id below it:
            // after a first page whose lowest _id is 80, passing 80 returns the 20 latest-dated
            // rows among ids 1 to 79.
            if (_id == 0) {
                sql.append("select m._id,c.friendObjectId,c.objectId,m.msg,m.msgType,m.date," +
                        "m.type,c.name, m.successOrFailure, c.avatar, c.jdId, m.second, c.rsId, m" +
                        ".sendType, m.wx, m.yms, m.ly from ").append(DBHelper.TABLE_CONVERSATION).append(" c, ")
                        .append (DBHelper.TABLE_MESSAGE).append(" m where c._id == m.cId " + "and c.friendObjectId = ? "
                        + "and c.objectId = ? and c.jdId = ? and m.msgType <> ? order by m.date desc " +
                        "limit ").append (currentPageID).append(" , ").append(msgCount);
                // A signed-in AVUser is required, since getCurrentUser() is dereferenced here to
                // fill the objectId argument.
                whereArgs = new String[]{friendObjectId, AVUser.getCurrentUser().getObjectId(), String.valueOf(jdId), String.valueOf(0)};
            } else {
                sql.append("select m._id,c.friendObjectId,c.objectId,m.msg,m.msgType,m.date," +
                        "m.type,c.name, m.successOrFailure, c.avatar, c.jdId, m.second, c.rsId, m" +
                        ".sendType, m.wx, m.yms, m.ly from ").append(DBHelper.TABLE_CONVERSATION).append(" c, ")
                        .append (DBHelper.TABLE_MESSAGE).append(" m where c._id == m.cId " + "and c.friendObjectId = ? "
                        + "and c.objectId = ? and c.jdId = ? and m.msgType <> ? and m._id < ? " +
                        "order by m.date desc limit ").append(currentPageID).append(" , ").append(msgCount);
                whereArgs = new String[]{friendObjectId, AVUser.getCurrentUser().getObjectId(), String.valueOf(jdId), String.valueOf
                        (0), String.valueOf(_id)};
            }
        } else if (queryType == 1) {
            sql.append("select m._id,c.friendObjectId,c.objectId,m.msg,m.msgType,m.date," +
                    "m.type,c.name, m.successOrFailure, c.avatar, c.jdId, m.second, c.rsId, m" +
                    ".sendType, m.wx, m.yms, m.ly from ").append(DBHelper.TABLE_CONVERSATION).append(" c, ")
                    .append (DBHelper.TABLE_MESSAGE).append(" m where c._id == m.cId " + "and c.friendObjectId = ? "
                    + "and c.objectId = ? and c.jdId = ? and m.msgType == ?");
            whereArgs = new String[]{friendObjectId, AVUser.getCurrentUser().getObjectId(), String.valueOf(jdId), String.valueOf(0)};
        }

        cursor = db.rawQuery(sql.toString(), whereArgs);
        List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
        // Each index follows the select list, so 0 is m._id: items returned here carry the
        // message's own _id, unlike insertMsg, where id ends up holding the conversation _id.
        while (cursor.moveToNext()) {
            ChatMsg chatMsg = new ChatMsg();
            chatMsg.setId(cursor.getInt(0));
            chatMsg.setFriendObjectId(cursor.getString(1));
            chatMsg.setObjectId(cursor.getString(2));
            chatMsg.setMsg(cursor.getString(3));
            chatMsg.setMsgType(cursor.getInt(4));
            chatMsg.setDate(cursor.getLong(5));
            chatMsg.setType(cursor.getInt(6));
            chatMsg.setName(cursor.getString(7));
            chatMsg.setSuccessOrFailure(cursor.getInt(8));
            chatMsg.setAvatar(cursor.getString(9));
            chatMsg.setJdId(cursor.getInt(10));
            chatMsg.setSecond(cursor.getInt(11));
            chatMsg.setRsId(cursor.getInt(12));
            chatMsg.setSendType(cursor.getString(13));
            chatMsg.setWx(cursor.getString(14));
            chatMsg.setYms(cursor.getString(15));
            chatMsg.setLy(cursor.getString(16));
            chatMsgList.add(chatMsg);
        }
        cursor.close();
        db.close();
        return chatMsgList;
    }

    /**
     * Returns the first msgType 0 row for this friend and job, or null when there is none; the
     * type 1 query has no order by, so with several such rows SQLite decides which comes first.
     */
    public ChatMsg getJdInfo(String friendObjectId, int jdId) {
        ChatMsg chatMsg = null;
        List<ChatMsg> list = queryMsg(friendObjectId, jdId, 1, 0);
        if (list.size() > 0) {
            chatMsg = list.get(0);
        }
        return chatMsg;
    }

    /**
     * Builds the conversation list for the current account. It returns one row per conversation
     * that has at least one message, since the inner join is grouped by m.cId. Only conversations
     * whose bossOrWorker equals the user's role or is 3 are kept. Pinned ones (toTop 1) come
     * first, then the rest by message date, newest first.
     */
    public List<ChatMsg> queryConversations() {
        sql.setLength(0);
        sql.append("select c.name,c.friendObjectId,m.msg,c.unReadNum," +
                "m.date,m.msgType, c.avatar, c.JdId, c._id, c.toTop, c.rsId, m.wx, m.yms, m.ly from ")
                .append(DBHelper.TABLE_CONVERSATION).append(" c, ").append (DBHelper.TABLE_MESSAGE)
                .append(" m where c._id == m.cId and c.objectId = ? and " +
                "( c.bossOrWorker = ?  or c.bossOrWorker = ? ")
                .append(") group by m.cId order by c.toTop desc, m.date desc");
        db = dBHelper.getReadableDatabase();
        List<ChatMsg> conversationsList = new ArrayList<ChatMsg>();
        // If the current AVUser or the IMClientService user is null, or any NullPointerException
        // occurs in this block, the handle is closed and the rows collected so far are returned,
        // an empty list when the failure is in building the arguments.
        try {
            String[] selectionArgs = new String[]{AVUser.getCurrentUser().getObjectId(),
                    String.valueOf(IMClientService.getInstance().getUser().getBossOrWorker()), "3"};
            Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
            while (cursor.moveToNext()) {
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.setName(cursor.getString(0));
                chatMsg.setFriendObjectId(cursor.getString(1));
                chatMsg.setMsg(cursor.getString(2));
                chatMsg.setUnReadNum(cursor.getInt(3));
                chatMsg.setDate(cursor.getLong(4));
                chatMsg.setMsgType(cursor.getInt(5));
                chatMsg.setAvatar(cursor.getString(6));
                chatMsg.setJdId(cursor.getInt(7));
                // c._id is read into id here, so list items carry the conversation key that
                // deleteConversation and toTopOrCancel expect.
                chatMsg.setId(cursor.getLong(8));
                chatMsg.setToTop(cursor.getInt(9));
                chatMsg.setRsId(cursor.getInt(10));
                chatMsg.setWx(cursor.getString(11));
                chatMsg.setYms(cursor.getString(12));
                chatMsg.setLy(cursor.getString(13));
                conversationsList.add(chatMsg);
            }
            cursor.close();
            db.close();
        } catch (NullPointerException e) {
            db.close();
        }
        return conversationsList;
    }

    /**
     * Messages are deleted first, by cId, and the conversation row only if at least one message
     * was removed, so a conversation with no messages is kept and false is returned. Example:
     * conversation 12 with 4 messages gives 4 deletions, then the row delete, and true if that row
     * existed.
     */
    public boolean deleteConversation(long _id) {
        boolean flag = true;
        db = dBHelper.getWritableDatabase();
        long effectNum = db.delete(DBHelper.TABLE_MESSAGE, " cId = ?", new String[]{String.valueOf(_id)});
        db.close();
        if (effectNum > 0) {
            db = dBHelper.getWritableDatabase();
            effectNum = db.delete(DBHelper.TABLE_CONVERSATION, "  _id = ?", new String[]{String.valueOf(_id)});
            db.close();
        }
        return effectNum > 0 ? flag : false;
    }

    /**
     * Sets toTop to 1 when pinning and 0 when unpinning; returns true only when a conversation
     * with this _id exists, meaning the update count is above 0.
     */
    public boolean toTopOrCancel(long _id, boolean isToTop) {
        boolean flag = true;
        db = dBHelper.getWritableDatabase();
        int isToTopNum = 0;
        if (isToTop) isToTopNum = 1;
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_CONVERSATION_TOTOP, isToTopNum);
        long effectNum = db.update(DBHelper.TABLE_CONVERSATION, values, " _id = ? ", new String[]{String.valueOf(_id)});
        db.close();
        return effectNum > 0 ? flag : false;
    }

    /**
     * Marks one system notice as read by setting its unReadNum to 0; the count from
     * querySystemConversation drops by one only if that row was unread before.
     */
    public void updateSyetemMessageUnReadNum(int _id) {
        sql.setLength(0);
        db = dBHelper.getWritableDatabase();
        sql.append("update ").append(DBHelper.TABLE_SYSTEMMESSAGE).append(" set " + DBHelper.COLUMN_UNREADNUM + " = " +
                "?" + " where _id = ?");
        db.execSQL(sql.toString(), new String[]{"0", String.valueOf(_id)});
        db.close();
    }

    /**
     * Lists every system notice for the current account and role, newest first. Column 5 (type)
     * goes to subType, and the job columns go into a new JD, reversing how insertToSystemMessage
     * wrote them. sendType, wx, yms and ly are not read here.
     */
    public List<ChatMsg> querySystemMessages() {
        sql.setLength(0);
        sql.append("select _id,name,msg, unReadNum, date, type,avatar,token,cp,jdCount,jdId,rsId" +
                ",jdName,salary,year,education,city,uid from ").append(DBHelper.TABLE_SYSTEMMESSAGE).append(" where " +
                "objectId = ? and bossOrWorker = ? order by date desc");
        db = dBHelper.getReadableDatabase();
        String[] whereArgs = new String[]{AVUser.getCurrentUser().getObjectId(),
                String.valueOf(IMClientService.getInstance().getUser().getBossOrWorker())};
        Cursor cursor = db.rawQuery(sql.toString(), whereArgs);
        List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
        while (cursor.moveToNext()) {
            ChatMsg chatMsg = new ChatMsg();
            chatMsg.setId(cursor.getInt(0));
            chatMsg.setName(cursor.getString(1));
            chatMsg.setMsg(cursor.getString(2));
            chatMsg.setUnReadNum(cursor.getInt(3));
            chatMsg.setDate(cursor.getLong(4));
            chatMsg.setSubType(cursor.getInt(5));
            chatMsg.setAvatar(cursor.getString(6));
            chatMsg.setToken(cursor.getString(7));
            chatMsg.setJd(new JD());
            chatMsg.getJd().setCpName(cursor.getString(8));
            chatMsg.setJdCount(cursor.getInt(9));
            chatMsg.setJdId(cursor.getInt(10));
            chatMsg.setRsId(cursor.getInt(11));
            chatMsg.getJd().setName(cursor.getString(12));
            chatMsg.getJd().setSalary(cursor.getString(13));
            chatMsg.getJd().setWorkYear(cursor.getString(14));
            chatMsg.getJd().setEducation(cursor.getString(15));
            chatMsg.getJd().setCity(cursor.getString(16));
            chatMsg.setUid(cursor.getInt(17));
            chatMsgList.add(chatMsg);
        }
        cursor.close();
        db.close();
        return chatMsgList;
    }

    /**
     * Returns the newest system notice for the account and role, or null when there is none, in
     * which case the count query is skipped. When one is found, its unReadNum is replaced by the
     * number of notices with unReadNum above 0: three unread notices give 3 even if the newest one
     * was already read.
     */
    public ChatMsg querySystemConversation() {
        sql.setLength(0);
        sql.append("select _id,name,msg, unReadNum, date, type," +
                "avatar,token,cp,jdCount,jdId,rsId,jdName,salary,year," +
                "education,city,uid,sendType, wx, yms, ly from ")
                .append(DBHelper.TABLE_SYSTEMMESSAGE).append(" where objectId = ? and bossOrWorker = ? order by " +
                "date desc limit 1");
        db = dBHelper.getReadableDatabase();
        String[] selectionArgs = new String[]{AVUser.getCurrentUser().getObjectId(),
                String.valueOf(IMClientService.getInstance().getUser().getBossOrWorker())};
        Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
        ChatMsg chatMsg = null;
        if (cursor.moveToNext()) {
            chatMsg = new ChatMsg();
            chatMsg.setId(cursor.getInt(0));
            chatMsg.setName(cursor.getString(1));
            chatMsg.setMsg(cursor.getString(2));
            chatMsg.setUnReadNum(cursor.getInt(3));
            chatMsg.setDate(cursor.getLong(4));
            chatMsg.setSubType(cursor.getInt(5));
            chatMsg.setAvatar(cursor.getString(6));
            chatMsg.setToken(cursor.getString(7));
            chatMsg.setJd(new JD());
            chatMsg.getJd().setCpName(cursor.getString(8));
            chatMsg.setJdCount(cursor.getInt(9));
            chatMsg.setJdId(cursor.getInt(10));
            chatMsg.setRsId(cursor.getInt(11));
            chatMsg.getJd().setName(cursor.getString(12));
            chatMsg.getJd().setSalary(cursor.getString(13));
            chatMsg.getJd().setWorkYear(cursor.getString(14));
            chatMsg.getJd().setEducation(cursor.getString(15));
            chatMsg.getJd().setCity(cursor.getString(16));
            chatMsg.setUid(cursor.getInt(17));
            chatMsg.setSendType(cursor.getString(18));
            chatMsg.setWx(cursor.getString(19));
            chatMsg.setYms(cursor.getString(20));
            chatMsg.setLy(cursor.getString(21));
        }
        cursor.close();
        if (chatMsg != null) {
            sql.setLength(0);
            sql.append("select count() from ").append(DBHelper.TABLE_SYSTEMMESSAGE).append(" where unReadNum > 0 and" +
                    " objectId = ? and bossOrWorker = ? order by date desc");
            db = dBHelper.getReadableDatabase();
            String[] selectionArgs2 = new String[]{AVUser.getCurrentUser().getObjectId(),
                    String.valueOf(IMClientService.getInstance().getUser().getBossOrWorker())};
            cursor = db.rawQuery(sql.toString(), selectionArgs2);
            if (cursor.moveToNext()) {
                chatMsg.setUnReadNum(cursor.getInt(0));
            }
            cursor.close();
        }
        db.close();
        return chatMsg;
    }

}
