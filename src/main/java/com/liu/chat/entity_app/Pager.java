/*
 * Read-only page number and page size, both 0 by default.
 */
package com.liu.chat.entity_app;

/**
 * 分页：页码与每页条数
 */
public class Pager {
    private int pagerNum;
    private int pageSize;

    public int getPagerNum() {
        return pagerNum;
    }

    public int getPageSize() {
        return pageSize;
    }
}
