// Stand-in for WeChat SDK's WXAPIFactory and the WeChat client behind it (a sign-in service).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.security.SecureRandom;

/**
 * WeChat is "installed" and signed in as the account named by the JVM property wx.user (default "wxuser"). Each
 * request is answered OK the way WeChat answers: it starts <package>.wxapi.WXEntryActivity with the answer in
 * the intent, and handleIntent there hands it to the handler. A sign-in answer carries a fresh one-time code
 * "<wx.user>_<hex>".
 */
public final class WXAPIFactory {
    private static final String TYPE = "wxapi_resp_type", ERR = "wxapi_errcode", CODE = "wxapi_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String pkg = context.getPackageName();
                Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(TYPE, req.getType()).putExtra(ERR, 0);
                if (req instanceof SendAuth.Req) {
                    answer.putExtra(CODE, System.getProperty("wx.user", "wxuser") + "_"
                            + Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE));
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(TYPE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra(TYPE, 0) == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra(ERR, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
