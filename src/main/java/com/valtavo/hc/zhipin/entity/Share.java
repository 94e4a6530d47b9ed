/*
 * Mutable bean of four strings and a flag, made Serializable so that a whole instance can travel
 * as one Intent extra.
 */
package com.valtavo.hc.zhipin.entity;

import java.io.Serializable;

/**
 * 分享内容 (通过 Intent 的 "share" 传递)
 */
public class Share implements Serializable {

    /**
     * Declaring the id stops Java from deriving one from the class shape, which would change
     * whenever members change.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String url;
    private String imageUrl;
    /** true = 朋友圈, false = 好友 */
    private boolean circle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }
}
