/*
 * Picks the first screen at launch and finishes itself on every path. A chat target from a
 * notification is copied into the static CommonConfig fields first, before any login work. The
 * stored user info then decides the route. If the session is incomplete, the user goes to
 * LoginRegisterAct. Otherwise the info is installed in UserInfoMapUtils and used for an IM login,
 * and its callback opens SelectIdentityAct with type 1 whatever the login result.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.liu.chat.service.IMClientService;
import com.liu.chat.service.IMUserService;
import com.valtavo.hc.zhipin.config.CommonConfig;
import com.valtavo.hc.zhipin.util.MD5Utils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import java.util.Map;

/**
 * Launcher. Takes a notification's chat target into CommonConfig, then opens the login screen,
 * or, with a stored session, logs the IM user in again and lets SelectIdentityAct route by role.
 */
public class WelcomeAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Only the friend id is tested, so the job id falls back to -1 when the notification lacks
		// it.
		if (intent.hasExtra("conver_friendObjectId")) {
			CommonConfig.conver_jdId = intent.getIntExtra("conver_jdId", -1);
			CommonConfig.conver_friendObjectId = intent.getStringExtra("conver_friendObjectId");
		}

		Map<String, Object> userMap = UserInfoMapUtils.getInstance().getUserInfo(this);
		// Both uid and mobile must be stored; either key missing is treated as no session at all.
		if (userMap == null || !userMap.containsKey("uid") || !userMap.containsKey("mobile")) {
			startActivity(new Intent(this, LoginRegisterAct.class));
			animActIn();
			finish();
			return;
		}
		UserInfoMapUtils.getInstance().setUserMap(userMap);
		String mobile = userMap.get("mobile").toString();
		// The password sent is the MD5 of the mobile number, so the login needs nothing beyond the
		// stored info.
		IMUserService.login(mobile, MD5Utils.getMD5Str(mobile), new LogInCallback<AVUser>() {
			@Override
			public void done(AVUser avUser, AVException e) {
				// A failed login still continues to SelectIdentityAct; only the IM client is left
				// unopened.
				if (e == null) {
					IMClientService.getInstance().open();
				}
				Intent select = new Intent(WelcomeAct.this, SelectIdentityAct.class);
				select.putExtra("type", 1);
				startActivity(select);
				animActIn();
				finish();
			}
		});
	}
}
