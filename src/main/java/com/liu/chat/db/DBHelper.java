/*
 * Defines the three-table SQLite schema for local chat storage, covering conversations, their
 * messages and system notices, and migrates older files to it. On a new database onCreate runs the
 * three create statements with every column. On an existing file with a lower version, onUpgrade
 * runs alter table steps chosen by the old version. ChatDB builds its statements from the column
 * name constants, and several of them hold the same text across tables, such as wx, yms, ly and
 * rsId.
 */
package com.liu.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String TABLE_CONVERSATION = "t_conversation";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FRIENDOBJECTID = "friendObjectId";//好友的ID
    public static final String COLUMN_OBJECTID = "objectId";//自己的ID
    public static final String COLUMN_CONNAME = "name";
    public static final String COLUMN_UNREADNUM = "unReadNum";
    public static final String COLUMN_BOSSORWORKER = "bossOrWorker";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_JDID = "jdId";
    public static final String COLUMN_CONVERSATION_TOTOP = "toTop";
    public static final String COLUMN_CONVERSATION_RSID = "rsId";
    public static final String COLUMN_CONVERSATION_WX = "wx";
    public static final String COLUMN_CONVERSATION_YMS = "yms";
    public static final String COLUMN_CONVERSATION_LY = "ly";


    /**
     * No unique constraint covers friendObjectId, objectId and jdId together; one row per trio
     * holds only because ChatDB looks the trio up before inserting.
     */
    private String conversationSql = "create table if not exists "
            + TABLE_CONVERSATION
            + "("
            + COLUMN_ID
            + " integer primary key autoincrement,"
            + COLUMN_FRIENDOBJECTID
            + " text,"
            + COLUMN_OBJECTID
            + " text, "
            + COLUMN_JDID
            + " integer, "
            + COLUMN_CONNAME
            + " text, "
            + COLUMN_UNREADNUM
            + " int, "
            + COLUMN_BOSSORWORKER
            + " int, "
            + COLUMN_AVATAR
            + " text, "
            + COLUMN_CONVERSATION_TOTOP
            + " int, "
            + COLUMN_CONVERSATION_RSID
            + " int, "
            + COLUMN_CONVERSATION_WX
            + " text, "
            + COLUMN_CONVERSATION_YMS
            + " text, "
            + COLUMN_CONVERSATION_LY
            + " text)";

    public static final String TABLE_MESSAGE = "t_message";
    public static final String COLUMN_MESSAGE_ID = "_id";
    public static final String COLUMN_CID = "cId";
    public static final String COLUMN_MSG = "msg";
    public static final String COLUMN_MSGTYPE = "msgType";// 消息类型
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SUCCESSORFAILURE = "successOrFailure";
    public static final String COLUMN_SECOND = "second";
    public static final String COLUMN_MESSAGE_WX = "wx";
    public static final String COLUMN_MESSAGE_YMS = "yms";
    public static final String COLUMN_MESSAGE_LY = "ly";

    /**
     * cId links each message to t_conversation._id. SQLite leaves foreign key enforcement off
     * unless it is turned on for the connection, which this class does not do, so
     * ChatDB.deleteConversation removes messages itself. COLUMN_SENDTYPE is used here before its
     * declaration; that compiles because it is a static constant read from an instance field
     * initializer.
     */
    private String messageSql = "create table if not exists " + TABLE_MESSAGE
            + "(" + COLUMN_MESSAGE_ID
            + " integer primary key autoincrement,"
            + COLUMN_CID + " integer," + COLUMN_MSG + " text,"
            + COLUMN_MSGTYPE + " int," + COLUMN_DATE + " long,"
            + COLUMN_TYPE + " integer, " + COLUMN_SUCCESSORFAILURE + " int, "
            + COLUMN_SECOND + " int,"+ COLUMN_SENDTYPE+ " text," + COLUMN_MESSAGE_WX + " text," + COLUMN_MESSAGE_YMS + " text," + COLUMN_MESSAGE_LY + " text,"
            + "foreign key" + "(" + COLUMN_CID + ") references "
            + TABLE_CONVERSATION + " (" + COLUMN_ID + ")" + ")";

    /**
     * Used by both t_message and t_systemmessage; on upgraded files the column is added with the
     * default 'comm'.
     */
    public static final String COLUMN_SENDTYPE = "sendType";// msg send type

    // 系统消息

    public static final String TABLE_SYSTEMMESSAGE = "t_systemmessage";
    public static final String COLUMN_MESSAGE_SYSTEM_ID = "_id";
    public static final String COLUMN_COMPANYUID = "uid";
    public static final String COLUMN_TOKEN = "token";//系统消息
    public static final String COLUMN_JDNAME = "jdName";//系统消息
    public static final String COLUMN_SALARY = "salary";//系统消息
    public static final String COLUMN_YEAR = "year";//系统消息
    public static final String COLUMN_CP = "cp";//系统消息
    public static final String COLUMN_EDUCATION = "education";//系统消息
    public static final String COLUMN_CITY = "city";//系统消息
    public static final String COLUMN_JDCOUNT = "jdCount";//系统消息
    public static final String COLUMN_RSID = "rsId";//系统消息
    public static final String COLUMN_SYSTEM_WX = "wx";//系统消息
    public static final String COLUMN_SYSTEM_YMS = "yms";//系统消息
    public static final String COLUMN_SYSTEM_LY = "ly";//系统消息

    /**
     * Notices have no link to a conversation row; each row carries its own contact, job and
     * read-state fields, and the type column stores the notice subType.
     */
    private String systemMessageSql = "create table if not exists "
            + TABLE_SYSTEMMESSAGE
            + " ("
            + COLUMN_MESSAGE_SYSTEM_ID
            + " integer primary key autoincrement,"
            + COLUMN_FRIENDOBJECTID
            + " text,"
            + COLUMN_OBJECTID
            + " text,"
            + COLUMN_CONNAME
            + " text,"
            + COLUMN_MSG
            + " text,"
            + COLUMN_COMPANYUID
            + " integer,"
            + COLUMN_AVATAR
            + " text,"
            + COLUMN_TOKEN
            + " text,"
            + COLUMN_CP
            + " text,"
            + COLUMN_JDCOUNT
            + " integer,"
            + COLUMN_JDID
            + " integer,"
            + COLUMN_RSID
            + " integer,"
            + COLUMN_JDNAME
            + " text,"
            + COLUMN_SALARY
            + " text,"
            + COLUMN_YEAR
            + " text,"
            + COLUMN_EDUCATION
            + " text,"
            + COLUMN_CITY
            + " text,"
            + COLUMN_DATE + " long,"
            + COLUMN_TYPE + " integer, "
            + COLUMN_UNREADNUM
            + " integer, "
            + COLUMN_BOSSORWORKER
            + " integer," + COLUMN_SENDTYPE + " text," + COLUMN_SYSTEM_WX + " text," + COLUMN_SYSTEM_YMS + " text," + COLUMN_SYSTEM_LY + " text)";

    /**
     * Upgrade-only statements. The columns they add get defaults (rsId 0, sendType 'comm', and
     * 'no' for wx, yms and ly), so rows written before an upgrade read those values. Fresh tables
     * from onCreate declare the same columns without defaults, so there they are null when an
     * insert leaves them out.
     */
    private String addRsIdSql = "alter table t_conversation add column rsId int default 0";
    private String addMsgSendType = "alter table t_message add column sendType text default 'comm'";
    private String addSysSendType = "alter table t_systemmessage add column sendType text default 'comm'";
    private String addMsgWx = "alter table t_message add column wx text default 'no'";
    private String addSysWx = "alter table t_systemmessage add column wx text default 'no'";
    private String addConWx = "alter table t_conversation add column wx text default 'no'";

    private String addMsgYms = "alter table t_message add column yms text default 'no'";
    private String addSysYms = "alter table t_systemmessage add column yms text default 'no'";
    private String addConYms = "alter table t_conversation add column yms text default 'no'";

    private String addMsgLy = "alter table t_message add column ly text default 'no'";
    private String addSysLy = "alter table t_systemmessage add column ly text default 'no'";
    private String addConLy = "alter table t_conversation add column ly text default 'no'";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        handlerSql(db);
    }

    /**
     * Each block runs when the stored version is below the release that added its columns, so a
     * jump over several versions applies them in order: from 5 to 7, the version-6 block adds wx
     * to all three tables and the version-7 block adds yms and ly. SQLite rejects adding a column
     * that already exists, so each block must stay tied to the version that introduced it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            db.execSQL(addRsIdSql);
        }
        // The cut is at the first ",sendType", so the statement ends "... bossOrWorker integer)";
        // because it uses if not exists, a table already present is left as it is.
        if (oldVersion == 4) {
            // Creates the table, if it is missing, without sendType, wx, yms and ly, which the
            // steps below add.
            db.execSQL(systemMessageSql.substring(0, systemMessageSql.indexOf("," + COLUMN_SENDTYPE)) + ")");
        }
        if (oldVersion < 5) {
            if (oldVersion < newVersion) {
                db.execSQL(addMsgSendType);
                db.execSQL(addSysSendType);
            }
        }
        if (oldVersion < 6) {
            if (oldVersion < newVersion) {
                db.execSQL(addConWx);
                db.execSQL(addMsgWx);
                db.execSQL(addSysWx);
            }
        }
        if (oldVersion < 7) {
            if (oldVersion < newVersion) {
                db.execSQL(addConYms);
                db.execSQL(addMsgYms);
                db.execSQL(addSysYms);
                db.execSQL(addConLy);
                db.execSQL(addMsgLy);
                db.execSQL(addSysLy);
            }
        }
    }

    /**
     * 处理sql
     */
    private void handlerSql(SQLiteDatabase db) {
        // Runs the full create statements, including sendType, wx, yms and ly, so a new file needs
        // none of the onUpgrade steps; with if not exists, tables that already exist are left
        // unchanged.
        db.execSQL(conversationSql);
        db.execSQL(messageSql);
        db.execSQL(systemMessageSql);
    }


}
