/*
 * Immutable progress snapshot in which the id ties events to one wrapped body; the share follows
 * from currentbytes / contentLength, e.g. 512 of 2048 is 25%, and contentLength can be -1 when the
 * body size is unknown.
 */
package com.valtavo.hc.zhipin.progressmanager.body;

/**
 * 一次请求的进度: 已写出的字节数 / 总字节数
 */
public class ProgressInfo {

    private final long id;
    private final long currentbytes;
    private final long contentLength;

    public ProgressInfo(long id, long currentbytes, long contentLength) {
        this.id = id;
        this.currentbytes = currentbytes;
        this.contentLength = contentLength;
    }

    public long getId() {
        return id;
    }

    public long getCurrentbytes() {
        return currentbytes;
    }

    public long getContentLength() {
        return contentLength;
    }
}
