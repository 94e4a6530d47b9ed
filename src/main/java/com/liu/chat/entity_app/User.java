/*
 * Read-only form values for mobile, password and recode, each null by default.
 */
package com.liu.chat.entity_app;

/**
 * 登录/注册表单：手机号、密码、验证码
 */
public class User {
    private String mobile;
    private String password;
    private String recode;

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getRecode() {
        return recode;
    }
}
