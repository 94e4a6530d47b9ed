/*
 * Sends the app's account requests: verification codes, register, login, logout, password change,
 * profile read and update, image upload and the user's property counts. Each method appends an
 * endpoint path to the buffer from getStringBuffer, fills a parameter map and hands both to the
 * ThreadHandler singleton, which runs the call on a pooled thread and answers through the given
 * listener. Most calls are POSTs; getUserInfo and getUserProperty use GET. freshUserProperty
 * chains getUserProperty into the cached user map, saves it and then announces the change with a
 * broadcast.
 */
package com.liu.chat.service_app;

import android.content.Context;
import android.content.Intent;

import com.liu.chat.entity_app.Image;
import com.liu.chat.entity_app.User;
import com.liu.chat.json.IParseJson;
import com.liu.chat.json.ParseJsonImp;
import com.liu.chat.thread.ThreadHandler;
import com.liu.chat.thread.ThreadHandler.OnThreadHandlerListener;
import com.liu.chat.util_app.MD5Utils;
import com.liu.chat.util_app.SharedPreferencesUtils;
import com.liu.chat.util_app.UserInfoMapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService extends BaseService {
	/**
	 * Action of the Intent that freshUserProperty broadcasts once the new property counts are
	 * stored; receivers register for this string.
	 */
	public static final String Broadcast_UserProperty_Changed = "Broadcast_UserProperty_Changed";
	
	/**
	 * 获取验证码
	 */
	public static void getVerificationCode(User m,OnThreadHandlerListener lis){
		StringBuffer uri = getStringBuffer();
		uri.append("http://203.0.113.10/v1/").append("comm/recode/register");
		Map<String, Object> params = new HashMap<String, Object>();
		// The map is built fresh rather than from getParams(uri), so only the mobile number is
		// sent with this request.
		params.put("mobile", m.getMobile());
		ThreadHandler.getInstance().sendHttpRequest(uri.toString(), params, true, new ParseJsonImp(), lis);
	}
	
	/**
	 * 获取忘记密码验证码
	 */
	public static void getForgetRecode(User m,OnThreadHandlerListener lis){
		StringBuffer uri = getStringBuffer();
		uri.append("http://203.0.113.10/v1/").append("comm/recode/password_forget");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", m.getMobile());
		ThreadHandler.getInstance().sendHttpRequest(uri.toString(), params, true, new ParseJsonImp(), lis);
	}
	
	/**
	 * 注册
	 */
	public static void register(User m,OnThreadHandlerListener lis){
		StringBuffer uri = getStringBuffer();
		uri.append("http://203.0.113.10/v1/").append("user/register");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", m.getMobile());
		params.put("recode", m.getRecode());
		// The password goes through MD5Utils.getMD5Str before it is sent; login and updatePwd do
		// the same, so all three must keep the same transform or stored and entered passwords stop
		// matching.
		params.put("password", MD5Utils.getMD5Str(m.getPassword()));
		ThreadHandler.getInstance().sendHttpRequest(uri.toString(), params, true, new ParseJsonImp(), lis);
	}
	
	/**
	 * 登录
	 */
	public static void login(User m,OnThreadHandlerListener lis){
		StringBuffer uri = getStringBuffer();
		uri.append("http://203.0.113.10/v1/").append("user/login");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile",m.getMobile());
		params.put("password", MD5Utils.getMD5Str(m.getPassword()));
		ThreadHandler.getInstance().sendHttpRequest(uri.toString(), params, true, new ParseJsonImp(), lis);
	}
	
	/**
	 * 注销
	 */
	public static void logout(OnThreadHandlerListener lis){
		StringBuffer uriSb = getStringBuffer();
		uriSb.append("http://203.0.113.10/v1/").append("user/logout");
		String uri = uriSb.toString();
		
		// Logout sends only what getParams(uri) returns, with no user fields of its own.
		Map<String, Object> params = getParams(uri);
		ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), lis);
	}
	
	/**
	 * 修改密码
	 */
	public static void updatePwd(User m,OnThreadHandlerListener lis){
		StringBuffer uriSb = getStringBuffer();
		uriSb.append("http://203.0.113.10/v1/").append("user/password_modify");
		String uri = uriSb.toString();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", m.getMobile());
		params.put("recode", m.getRecode());
		params.put("password", MD5Utils.getMD5Str(m.getPassword()));
		ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), lis);
	}
	
	/**
	 * 获取用户信息
	 */
	public static void getUserInfo(int uId,OnThreadHandlerListener lis){
		StringBuffer uriSb = getStringBuffer();
		// The user id becomes a path segment, so uId 42 ends in "user/42"; the request is a GET,
		// so params are sent as a query string.
		uriSb.append("http://203.0.113.10/v1/").append("user/").append(uId);
		String uri = uriSb.toString();
		
		Map<String, Object> params = getParams(uri);
		ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), lis);
	}
	
	/**
	 * 修改用户
	 */
	public static void updateUserInfo(Map<String, Object> info,OnThreadHandlerListener lis){
		StringBuffer uriSb = getStringBuffer();
		uriSb.append("http://203.0.113.10/v1/").append("user");
		String uri = uriSb.toString();
		
		Map<String, Object> params = getParams(uri);
		// Caller entries are copied over the getParams result, so on a duplicate key the caller's
		// value wins.
		for (String key : info.keySet()) {
			params.put(key, info.get(key));
		}
		System.out.print(params+"-----");
		ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), lis);
	}
	
	
	/**
	 * 上传图片
	 */
	public static void uploadImg(List<Image> images,OnThreadHandlerListener lis){
		StringBuffer uriSb = getStringBuffer();
		uriSb.append("http://203.0.113.10/v1/").append("image/upload");
		String uri = uriSb.toString();
		
		Map<String, Object> params = getParams(uri);
		// Uses ThreadHandler.uploadImg instead of sendHttpRequest, which posts each image
		// separately and returns a list of result maps, not a parsed JSON object.
		ThreadHandler.getInstance().uploadImg(uri, params, images, lis);
	}
	
	/**
	 * 获取用户资产信息
	 */
	public static void getUserProperty(OnThreadHandlerListener lis){
		StringBuffer uriSb = getStringBuffer();
		uriSb.append("http://203.0.113.10/v1/").append("user/property");
		String uri = uriSb.toString();
		
		Map<String, Object> params = getParams(uri);
		IParseJson json = new ParseJsonImp();
		ThreadHandler.getInstance().sendHttpRequest(uri, params, false, json, lis);
	}
	/**
	 * 刷新用户资产信息
	 * @param context
	 */
	public static void freshUserProperty(final Context context){
		// With no cached user map (null), no request is made and no broadcast is sent.
		final Map<String, Object> mUserMap = UserInfoMapUtils.getInstance().getUserInfo(context);
		if(mUserMap != null){
			getUserProperty(new OnThreadHandlerListener() {
				@Override
				public void success(Object o) {
					@SuppressWarnings("unchecked")
					Map<String, Object> result = (Map<String, Object>)o;
					// The listener runs on the Handler's thread; only ret equal to 0 updates the
					// cache.
					int ret = Integer.parseInt(result.get("ret").toString());
					if(ret == 0){
						@SuppressWarnings("unchecked")
						Map<String, Object> resultData = (Map<String, Object>)result.get("data");
						// The three counts are stored as strings under keys prefixed "property_"
						// in the same map that holds the user info.
						mUserMap.put("property_jdCount", resultData.get("jdCount").toString());
						mUserMap.put("property_favoriteJDCount", resultData.get("favoriteJDCount").toString());
						mUserMap.put("property_favoriteRSCount", resultData.get("favoriteRSCount").toString());
						// The map is written to the "user_info" preferences file and set as the
						// in-memory copy before the broadcast, so receivers read the new counts
						// from either place.
						SharedPreferencesUtils.write(mUserMap, context, "user_info");
						UserInfoMapUtils.getInstance().setUserMap(mUserMap);
						
						Intent reBroCast = new Intent(Broadcast_UserProperty_Changed);
						context.sendBroadcast(reBroCast);
					}
				}
				// On failure the cached counts stay as they were and no broadcast is sent.
				@Override
				public void failure() {}
			});
		}
	
	}
	
	
}
