// Stands in for LeanCloud's SDK: options for AVIMClient.open.
package com.avos.avoscloud.im.v2;

public class AVIMClientOpenOption {
    boolean forceSingleLogin;

    /** With it, opening elsewhere sends the older session offline with code 4111. */
    public void setForceSingleLogin(boolean force) {
        forceSingleLogin = force;
    }
}
