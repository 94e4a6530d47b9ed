/*
 * Mutable form holder for three strings; the password is kept as typed, the UserService calls hash
 * it with MD5Utils before sending, and recode is sent unchanged.
 */
package com.valtavo.hc.zhipin.entity;

/**
 * 登录/注册表单: 手机号, 密码, 验证码
 */
public class User {

    private String mobile;
    private String password;
    private String recode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRecode() {
        return recode;
    }

    public void setRecode(String recode) {
        this.recode = recode;
    }
}
