// Stand-in for WeChat SDK's BaseReq: a request the app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** 1 = sign-in (SendAuth), 2 = share (SendMessageToWX), as WXEntryActivity reads them. */
    public abstract int getType();
}
