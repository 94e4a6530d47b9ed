/*
 * Paging state whose page number starts at 0 and can be set, while the page size stays at 10
 * because it has no setter.
 */
package com.valtavo.hc.zhipin.entity;

/**
 * 分页: 页码 (从 0 开始) + 每页条数
 */
public class Pager {

    private int pagerNum = 0;
    private int pageSize = 10;

    public int getPagerNum() {
        return pagerNum;
    }

    public void setPagerNum(int pagerNum) {
        this.pagerNum = pagerNum;
    }

    public int getPageSize() {
        return pageSize;
    }
}
