package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.liu.chat.service.IMClientService;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

/**
 * Shown when the IM client went offline because the account logged in on another device (code
 * 4111). Confirming closes the session and leads to the login screen.
 */
public class OtherLoginAct extends BaseAct implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_login);
		closeSwipeBack();
		findViewById(R.id.other_login_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		IMClientService.getInstance().close(null);
		SharedPreferencesUtils.clear(this, "user_info");
		UserInfoMapUtils.getInstance().setUserMap(null);
		Intent intent = new Intent(this, LoginRegisterAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		onClick(null);
	}
}
