/*
 * Mutable pair of a notification id and its unread count, both 0 until set.
 */
package com.liu.chat.entity_app;

/**
 * 通知栏条目：通知 id 与未读条数
 */
public class Notify {
    private int id;
    private int infoNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInfoNum() {
        return infoNum;
    }

    public void setInfoNum(int infoNum) {
        this.infoNum = infoNum;
    }
}
