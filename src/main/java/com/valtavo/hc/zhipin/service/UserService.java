/*
 * Builds the account requests: verification codes, registration, login, password change, the
 * third-party OAuth sign-in, profile reads and edits, image upload, asset counts, feedback and
 * company audit. Calls made before sign-in start from an empty HashMap, while calls for a
 * signed-in user start from getParams(uri). Every password is hashed with MD5Utils before it goes
 * into params. freshUserProperty is the one method that acts on a reply itself: it writes the
 * counts into the stored user info and then broadcasts Broadcast_UserProperty_Changed.
 */
package com.valtavo.hc.zhipin.service;

import android.content.Context;
import android.content.Intent;

import com.valtavo.hc.zhipin.entity.Image;
import com.valtavo.hc.zhipin.entity.User;
import com.liu.chat.json.ParseJsonImp;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.MD5Utils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User Service class
 */
public class UserService extends BaseService {

    /**
     * Intent action string; receivers must register for this exact string to hear about counts
     * refreshed by freshUserProperty.
     */
    public static final String Broadcast_UserProperty_Changed = "Broadcast_UserProperty_Changed";

    /**
     * 获取注册验证码
     * @param user{手机号}
     * @param listener
     */
    public static void getVerificationCode(User user, ThreadHandler.OnThreadHandlerListener listener) {
        // The three code requests differ only in their path suffix (register, bind,
        // password_forget); each sends only the mobile number and no getParams entries.
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("comm/recode/register");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", user.getMobile());
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, true, new ParseJsonImp(), listener);
    }

    /**
     * 获取绑定手机号 (微信登录) 的验证码
     * @param user{手机号}
     * @param listener
     */
    public static void getVerificationCode2(User user, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("comm/recode/bind");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", user.getMobile());
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, true, new ParseJsonImp(), listener);
    }

    /**
     * 获取忘记密码的验证码
     * @param user{手机号}
     * @param listener
     */
    public static void getForgetRecode(User user, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("comm/recode/password_forget");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", user.getMobile());
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, true, new ParseJsonImp(), listener);
    }

    /**
     * 修改密码
     * @param user{手机号, 验证码, 新密码}
     * @param listener
     */
    public static void updatePwd(User user, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/password_modify");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", user.getMobile());
        params.put("recode", user.getRecode());
        // The new password is hashed here, so callers pass it as typed; recode goes out unchanged
        // alongside the mobile number.
        params.put("password", MD5Utils.getMD5Str(user.getPassword()));
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, true, new ParseJsonImp(), listener);
    }

    /**
     * 注册
     * @param user{手机号, 验证码, 密码}
     * @param listener
     */
    public static void register(User user, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/register");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", user.getMobile());
        params.put("recode", user.getRecode());
        // Sends the same three fields as updatePwd to a different path; nothing here checks that
        // the recode came from getVerificationCode.
        params.put("password", MD5Utils.getMD5Str(user.getPassword()));
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, true, new ParseJsonImp(), listener);
    }

    /**
     * 微信账号绑定手机号 (手机号未注册时注册)
     * @param user{手机号, 验证码, 密码}
     * @param openId 微信 unionid
     * @param listener
     */
    public static void registerWx(User user, String openId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/registerWx");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", user.getMobile());
        params.put("recode", user.getRecode());
        params.put("password", MD5Utils.getMD5Str(user.getPassword()));
        // Sends the same three fields as register plus openId, the value that loginWx also takes.
        params.put("openId", openId);
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, true, new ParseJsonImp(), listener);
    }

    /**
     * 登录
     * @param user{手机号, 密码}
     * @param listener
     */
    public static void login(User user, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/login");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", user.getMobile());
        // Only mobile and the hashed password are sent; callers pass the password as typed, since
        // hashing it first would hash it twice.
        params.put("password", MD5Utils.getMD5Str(user.getPassword()));
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, true, new ParseJsonImp(), listener);
    }

    /**
     * 微信登录 (ret = -1: 该微信账号还未绑定手机号)
     * @param openId 微信 unionid
     * @param listener
     */
    public static void loginWx(String openId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/loginWx");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openId", openId);
        // Sends only openId, with no password, from an empty map like the other calls made before
        // sign-in.
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, true, new ParseJsonImp(), listener);
    }

    /**
     * 微信授权: code 换取 access_token 和 openid
     * @param code
     * @param listener
     */
    public static void getWeChatToken(String code, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // Goes to the third-party OAuth host instead of the app server, sending the app
        // credentials with the one-time code and grant_type authorization_code, with the flag
        // false.
        uriSb.append("http://api.weixin.qq.com/").append("sns/oauth2/access_token");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", "YOUR_WX_APP_ID");
        params.put("secret", "YOUR_WX_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, false, new ParseJsonImp(), listener);
    }

    /**
     * 微信授权: 获取微信用户信息 (unionid)
     * @param accessToken
     * @param openid
     * @param listener
     */
    public static void getWeChatUserInfo(String accessToken, String openid, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://api.weixin.qq.com/").append("sns/userinfo");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access_token", accessToken);
        params.put("openid", openid);
        // Sends access_token and openid as given, with the flag false and no app-server
        // parameters.
        ThreadHandler.getInstance().sendHttpRequest(uriSb.toString(), params, false, new ParseJsonImp(), listener);
    }

    /**
     * 解除 App 账号与微信账号的绑定
     * @param openId
     * @param listener
     */
    public static void deleteOpenid(String openId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/deleteOpenid");
        String uri = uriSb.toString();
        // Unlike loginWx, this starts from getParams(uri), which groups it with the other calls
        // made after sign-in.
        Map<String, Object> params = getParams(uri);
        params.put("openId", openId);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 注销
     * @param listener
     */
    public static void logout(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/logout");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // Only sends the request: no stored user data is cleared in this method, and the listener
        // decides what follows.
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 获取用户信息
     * @param uId
     * @param listener
     */
    public static void getUserInfo(int uId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        // uId goes only into the path, e.g. 15 gives user/15, and no id is added to params.
        uriSb.append("http://203.0.113.10/v1/").append("user/").append(uId);
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 修改用户信息
     * @param info{修改的字段}
     * @param listener
     */
    public static void updateUserInfo(Map<String, Object> info, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        for (String key : info.keySet()) {
            // Values are copied as they are, so null entries pass through, and a same-named key
            // from getParams is overwritten.
            params.put(key, info.get(key));
        }
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * 上传图片 (每张图片一次请求, 结果为 List<Map>, 上传失败的为 null)
     * @param images
     * @param listener
     */
    public static void uploadImg(List<Image> images, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("image/upload");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // Hands the images to ThreadHandler.uploadImg instead of sendHttpRequest, so no parser is
        // chosen here.
        ThreadHandler.getInstance().uploadImg(uri, params, images, listener);
    }

    /**
     * 获取用户资产信息
     * @param listener
     */
    public static void getUserProperty(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/property");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // Plain fetch of the counts; freshUserProperty wraps it to store and announce them.
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * 刷新用户资产信息, 保存后发出 Broadcast_UserProperty_Changed 广播
     * @param context
     */
    public static void freshUserProperty(final Context context) {
        // Reads the stored user info first; when there is none, no request is sent and nothing is
        // broadcast.
        final Map<String, Object> mUserMap = UserInfoMapUtils.getInstance().getUserInfo(context);
        if (mUserMap != null) {
            getUserProperty(new ThreadHandler.OnThreadHandlerListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void success(Object obj) {
                    Map<String, Object> result = (Map<String, Object>) obj;
                    // ret is parsed as an int from its text, so it must be a plain integer string;
                    // any value other than 0 leaves the stored data untouched.
                    int ret = Integer.parseInt(result.get("ret").toString());
                    if (ret == 0) {
                        Map<String, Object> resultData = (Map<String, Object>) result.get("data");
                        // Each count is stored as a string under a property_ key, e.g. jdCount 3
                        // becomes property_jdCount "3"; all three data fields must be present or
                        // toString throws.
                        mUserMap.put("property_jdCount", resultData.get("jdCount").toString());
                        mUserMap.put("property_favoriteJDCount", resultData.get("favoriteJDCount").toString());
                        mUserMap.put("property_favoriteRSCount", resultData.get("favoriteRSCount").toString());
                        // The map is saved to the "user_info" preferences and set in
                        // UserInfoMapUtils before the broadcast, so receivers that read the user
                        // info see the new counts.
                        SharedPreferencesUtils.write(mUserMap, context, "user_info");
                        // Replacing the map in UserInfoMapUtils makes later reads in the process
                        // see the same map that was just saved.
                        UserInfoMapUtils.getInstance().setUserMap(mUserMap);

                        context.sendBroadcast(new Intent(Broadcast_UserProperty_Changed));
                    }
                }

                // A failed request is ignored: there is no retry and no broadcast, and the old
                // counts stay.
                @Override
                public void failure() {
                }
            });
        }
    }

    /**
     * 意见反馈
     * @param content 反馈内容
     * @param listener
     */
    public static void userAdvice(String content, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/userAdvice");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // content is sent as given, and empty text is not checked here.
        params.put("content", content);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * boss 提交公司认证 (身份证和营业执照的图片地址)
     * @param idCard
     * @param businessLicense
     * @param listener
     */
    public static void bossSubmitAudit(String idCard, String businessLicense, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/bossSubmitAudit");
        String uri = uriSb.toString();
        Map<String, Object> params = getParams(uri);
        // Only the two strings are sent; this call uploads no image itself, so the caller supplies
        // the addresses.
        params.put("idCard", idCard);
        params.put("businessLicense", businessLicense);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }
}
