/*
 * Holds the current chat user's name, avatar and role code, all given at construction; the name
 * and avatar can be replaced later.
 */
package com.liu.chat.entity;

/**
 * 当前聊天用户：昵称、头像、身份（1 求职者 / 2 招聘者）
 */
public class User {
    private String name;
    private String avatar;
    private int bossOrWorker;

    public User(String name, String avatar, int bossOrWorker) {
        this.name = name;
        this.avatar = avatar;
        this.bossOrWorker = bossOrWorker;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the role code exactly as given, without checking its value.
     */
    public int getBossOrWorker() {
        return bossOrWorker;
    }
}
