/*
 * Serializable chat message record that carries both the message content and the conversation-list
 * data kept beside it, such as the unread count, the pin flag and an attached JD. Callers fill it
 * through setters and read it back through getters. No method validates fields or links one field
 * to another. Instances sort by date through compareTo, oldest first.
 */
package com.liu.chat.entity;

import java.io.Serializable;

public class ChatMsg implements Comparable<ChatMsg>, Serializable {

    public String getFriendObjectId() {
        return friendObjectId;
    }

    public void setFriendObjectId(String friendObjectId) {
        this.friendObjectId = friendObjectId;
    }

    /**
     * Stored and returned unchanged. Neither this nor objectId takes part in compareTo, so two
     * messages with different ids still compare as equal when their dates match.
     */
    private String friendObjectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    private String objectId;

    private String msg;
    /**
     * The only field compareTo reads. Any long is accepted, and its unit is whatever callers
     * store.
     */
    private long date;
    private long id;
    /**
     * Package-private, unlike the other fields, so classes in com.liu.chat.entity can read it
     * without going through getUid.
     */
    int uid;
    private int msgType;
    private int type;
    private String name;
    private int unReadNum;
    private String avatar;
    private int successOrFailure;
    private int bossOrWorker;
    private int jdId;
    /**
     * JD must stay Serializable, or writing this message fails with NotSerializableException
     * whenever jd is non-null.
     */
    private JD jd;
    private int toTop;
    private String token;
    private int second;
    private int rsId;
    private int subType;
    private int jdCount;
    private int show;
    /**
     * New instances start with sendType "common" and with wx, yms and ly set to "no". These
     * defaults hold until a setter replaces them, and the setters also accept null.
     */
    private String sendType = "common";
    private String wx = "no";
    private String yms = "no";
    private String ly = "no";

    public String getSendType() {
        return sendType;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSuccessOrFailure() {
        return successOrFailure;
    }

    public void setSuccessOrFailure(int successOrFailure) {
        this.successOrFailure = successOrFailure;
    }

    public int getBossOrWorker() {
        return bossOrWorker;
    }

    public void setBossOrWorker(int bossOrWorker) {
        this.bossOrWorker = bossOrWorker;
    }

    public int getJdId() {
        return jdId;
    }

    public void setJdId(int jdId) {
        this.jdId = jdId;
    }

    public JD getJd() {
        return jd;
    }

    public void setJd(JD jd) {
        this.jd = jd;
    }

    public int getToTop() {
        return toTop;
    }

    public void setToTop(int toTop) {
        this.toTop = toTop;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getRsId() {
        return rsId;
    }

    public void setRsId(int rsId) {
        this.rsId = rsId;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getJdCount() {
        return jdCount;
    }

    public void setJdCount(int jdCount) {
        this.jdCount = jdCount;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public String getYms() {
        return yms;
    }

    public void setYms(String yms) {
        this.yms = yms;
    }

    public String getLy() {
        return ly;
    }

    public void setLy(String ly) {
        this.ly = ly;
    }

    @Override
    public String toString() {
        // Lists every field, with string fields wrapped in single quotes. jd is appended through
        // JD's own toString, so a null jd prints as null.
        return "ChatMsg{" +
                "friendObjectId='" + friendObjectId + '\'' +
                ", objectId='" + objectId + '\'' +
                ", msg='" + msg + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", token='" + token + '\'' +
                ", sendType='" + sendType + '\'' +
                ", wx='" + wx + '\'' +
                ", yms='" + yms + '\'' +
                ", ly='" + ly + '\'' +
                ", date=" + date +
                ", id=" + id +
                ", uid=" + uid +
                ", msgType=" + msgType +
                ", type=" + type +
                ", unReadNum=" + unReadNum +
                ", successOrFailure=" + successOrFailure +
                ", bossOrWorker=" + bossOrWorker +
                ", jdId=" + jdId +
                ", toTop=" + toTop +
                ", second=" + second +
                ", rsId=" + rsId +
                ", subType=" + subType +
                ", jdCount=" + jdCount +
                ", show=" + show +
                ", jd=" + jd +
                '}';
    }

    @Override
    public int compareTo(ChatMsg another) {
        // Orders by date, ascending: 5 against 9 gives -1, 9 against 5 gives 1, and equal dates
        // give 0. Comparing directly avoids subtracting two longs and casting the result to int,
        // which could overflow or lose the sign. Passing null for another throws
        // NullPointerException. Collections.sort keeps messages with equal dates in their original
        // order because that sort is stable.
        return getDate() > another.getDate() ? 1 : (getDate() == another.getDate() ? 0 : -1);
    }

}
