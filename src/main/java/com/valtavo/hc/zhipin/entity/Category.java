/*
 * Plain mutable holder for two id and name pairs, read and written only through getters and
 * setters.
 */
package com.valtavo.hc.zhipin.entity;

/**
 * 选中的职位分类: 父类 (pId, pName) + 子类 (cId, cName)
 */
public class Category {

    /**
     * Ids start at 0 and names at null until set; nothing here checks that the two pairs belong
     * together.
     */
    private int pId;
    private String pName;
    private int cId;
    private String cName;

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }
}
