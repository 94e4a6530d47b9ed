/*
 * Receives WeChat SDK responses and turns a successful WeChat login into an app session. onCreate
 * hands the launching intent to the SDK, which reports results to onResp. A share result logs
 * analytics events and closes. A login result starts a chain: auth code, then access token and
 * openid, then user info with a unionid, then a server login with that unionid. The server either
 * sends the user to BindPhoneAct or returns user data that is used for chat login, cached, and
 * followed by LoginRegisterAct.
 */
package com.valtavo.hc.zhipin.act.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.BindPhoneAct;
import com.valtavo.hc.zhipin.act.LoginRegisterAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.config.CommonConfig;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.MD5Utils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.liu.chat.service.IMClientService;
import com.liu.chat.service.IMUserService;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.util.Map;

public class WXEntryActivity extends BaseAct implements IWXAPIEventHandler{

	private IWXAPI mApi;
	private PromptDialog mDialog;
    /**
     * Compared with respon.getType() to tell login responses from share responses.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		mApi.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp respon) {
		
		// Only errCode 0 proceeds; any other code, such as a cancelled or denied auth, finishes
		// the activity.
		switch (respon.errCode) {
		case 0:
			switch (respon.getType()) {
			case RETURN_MSG_TYPE_LOGIN:
				//登录回调
				//拿到了微信返回的code,立马再去请求access_token
				String code=((SendAuth.Resp) respon).code;
				getWxInfo(code);
				break;
			case RETURN_MSG_TYPE_SHARE:
				//微信分享回调
	            MobclickAgent.onEvent(WXEntryActivity.this, "Share_Ok");
	            ToastUtils.makeText(WXEntryActivity.this, R.string.share_success,true).show();
	            Map<String,Object> mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);
				// Reports the share to analytics under the cached user's uid.
				UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, mUserMap.get("uid").toString());
				MobclickAgent.onSocialEvent(this, platform );
	            finish();
	            break;
	        default:
	            break;
			}
			break;
		default:		
			finish();
		}
	}
	
	private void getWxInfo(final String code) {
		// Shown for the whole chain and dismissed at the points where it ends.
		mDialog = new PromptDialog(this, R.style.prompt_dialog);
		mDialog.setText(R.string.ing_login);
		mDialog.show();
		UserService.getWeChatToken(code, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				Map<String,Object> map = (Map<String,Object>) obj;
				// Without both a token and an openid the flow ends quietly.
				if(map.containsKey("access_token") && map.containsKey("openid")){
					String access_token = map.get("access_token").toString();
					String openid = map.get("openid").toString();
					UserService.getWeChatUserInfo(access_token, openid, new ThreadHandler.OnThreadHandlerListener() {
						
						@Override
						public void success(Object obj) {
							Map<String,Object> map = (Map<String,Object>) obj;
							// The unionid, not the openid, is the id used for the server login.
							if(map.get("unionid") != null){
								loginWx(map.get("unionid").toString());
							}else{
								mDialog.dismiss();
								finish();
							}
						}

						@Override
						public void failure() {
							httpFailure();
						}
					});
				}else{
					mDialog.dismiss();
					finish();
				}
			}
			
			@Override
			public void failure() {
				httpFailure();
			}
		});
	}
	
	/**
	 * 微信登录后的操作
	 * @param openId
	 */
	private void loginWx(final String openId){
		UserService.loginWx(openId, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				Map<String,Object> map = (Map<String,Object>) obj;
				if(map.containsKey("ret")){
					// A ret of "-1" sends the user to BindPhoneAct with this id to bind a phone;
					// any other ret is handled as a login answer.
					if("-1".equals(map.get("ret").toString())){
						mDialog.dismiss();
						Intent intent = new Intent(WXEntryActivity.this, BindPhoneAct.class);
						intent.putExtra("openId", openId);
						startActivity(intent);
						finish();
					}else{
						saveUserInfo(obj);
					}
				}
			}
			
			@Override
			public void failure() {
				httpFailure();
			}
		});
		
	}

	private void saveUserInfo(Object obj) {
		Map<String,Object> map = (Map<String,Object>) obj;
		// A non-success answer only closes the dialog and leaves this activity open.
		if(httpSuccess(map)){
			final Map<String,Object> dataMap = (Map<String,Object>) map.get("data");
			// The mobile number is the chat login name, and its MD5 hash is the chat password.
			final String mobile = dataMap.get("mobile").toString();
			// 友盟统计登录用户
			MobclickAgent.onProfileSignIn(mobile);
			IMUserService.login(mobile, MD5Utils.getMD5Str(mobile), new LogInCallback<AVUser>() {
				@Override
				public void done(AVUser avUser, AVException e) {
					mDialog.dismiss();
					// On success the chat client is opened, first-run flags are added and the map
					// is cached on disk and in memory before navigating; on error only the message
					// is shown.
					if (null == e) {
						IMClientService.getInstance().open();
						CommonConfig.notification = 0;
						dataMap.put("guideNum", 1);
						dataMap.put("mobile", mobile);
						dataMap.put("work_first", "true");
						dataMap.put("boss_first", "true");
						SharedPreferencesUtils.write(dataMap, WXEntryActivity.this,
								"user_info");
						UserInfoMapUtils.getInstance().setUserMap(dataMap);
						goSelectIdentity();
					} else {
						ToastUtils.makeText(WXEntryActivity.this, e.getMessage(), true).show();
					}
				}
			});
		}else {
			mDialog.dismiss();
		}			
	}
	
	private void goSelectIdentity(){
		Intent intent=new Intent(WXEntryActivity.this, LoginRegisterAct.class);
		// The "isWx" extra tells LoginRegisterAct that this login came from WeChat.
		intent.putExtra("isWx", true);
		startActivity(intent);
		animActIn();
		finish();
	}
	
}
