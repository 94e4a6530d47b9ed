// Stand-in for WeChat SDK's BaseResp: WeChat's answer delivered to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 = OK. */
    public int errCode;

    public abstract int getType();
}
