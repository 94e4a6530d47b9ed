// Stands in for LeanCloud's SDK: the error handed to IM callbacks.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {
    public AVIMException(int code, String message) {
        super(code, message);
    }

    static AVIMException wrap(AVException e) {
        return e == null || e instanceof AVIMException ? (AVIMException) e : new AVIMException(e.getCode(), e.getMessage());
    }
}
