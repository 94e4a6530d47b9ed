/*
 * Mutable pair of an int id and an int count, both 0 until set, with no checks on either value.
 */
package com.valtavo.hc.zhipin.entity;

/**
 * 通知栏: 每个好友一个通知 id 和未读条数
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
