/*
 * Binds a phone number to an account reached through an external openId. The user enters a phone,
 * a password and an SMS code; the form is checked and sent to UserService.registerWx. A successful
 * reply is used to log into the chat service, cache the user data and move on to identity
 * selection. mUser collects the form values across both the code request and the bind request. The
 * progress prompt opened before each network call is closed on every failure path, and for binding
 * only after the chat login finishes.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.valtavo.hc.zhipin.config.CommonConfig;
import com.valtavo.hc.zhipin.entity.User;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.CheckUtil;
import com.valtavo.hc.zhipin.util.GetCodeUtils;
import com.valtavo.hc.zhipin.util.MD5Utils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.liu.chat.service.IMClientService;
import com.liu.chat.service.IMUserService;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 微信绑定手机号界面
 *
 */
public class BindPhoneAct extends BaseAct implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_get_code;
	private LinearLayout ll_finish;
	private EditText et_phone;
	private EditText et_verification_code;
	private EditText et_pwd;

	private GetCodeUtils mGetCodeUtils;
	/**
	 * Shared by getVerificationCode and bind: the code request stores the trimmed phone and the
	 * returned code here, and bind then overwrites all three fields from the inputs.
	 */
	private User mUser;
	/**
	 * Read from the launching intent's "openId" extra, so it is null if the caller omitted it; it
	 * is passed unchanged to registerWx.
	 */
	private String openId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		closeSwipeBack();

		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(true);

		init();
	}

	private void init() {
		mUser = new User();
		openId = getIntent().getStringExtra("openId");

		iv_back = (ImageView) findViewById(R.id.header_back);
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		ll_finish = (LinearLayout) findViewById(R.id.ll_finish);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);

		iv_back.setOnClickListener(this);
		tv_get_code.setOnClickListener(this);
		ll_finish.setOnClickListener(this);

		tv_title.setText("验证手机号");
		// Wraps the code button: getCodeTime() is called on it after a code is sent, and
		// getResult() decides whether a new code request may start.
		mGetCodeUtils = new GetCodeUtils(tv_get_code);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_code:
			getVerificationCode();
			break;
		case R.id.ll_finish:
			bind();
			break;
		case R.id.header_back:
			finish();
			break;
		}
	}

	/**
	 * Checks run in a fixed order (phone, then password, then code), and only the first failing
	 * check shows its toast. The request goes out only when all three pass. Unlike
	 * getVerificationCode, the phone is not trimmed here.
	 */
	private void bind() {
		mUser.setMobile(et_phone.getText().toString());
		mUser.setPassword(et_pwd.getText().toString());
		mUser.setRecode(et_verification_code.getText().toString());
		if (CheckUtil.isMoblie(mUser.getMobile())) {
			if (CheckUtil.isPassword(mUser.getPassword())) {
				if (CheckUtil.isRecode(mUser.getRecode())) {
					showPrompt(R.string.ing_bind);
					UserService.registerWx(mUser, openId,
							new ThreadHandler.OnThreadHandlerListener() {

								@Override
								public void success(Object obj) {
									// The prompt is left open here; saveUserInfo closes it once
									// the reply and the chat login are handled.
									saveUserInfo(obj);
								}

								@Override
								public void failure() {
									dismissPrompt();
									httpFailure();
								}
							});
				} else {
					ToastUtils.makeText(this, R.string.no_recode, true).show();
				}
			} else {
				ToastUtils.makeText(this, R.string.no_pwd, true).show();
			}
		} else {
			ToastUtils.makeText(this, R.string.no_moblie, true).show();
		}
	}

	@SuppressWarnings("unchecked")
	private void saveUserInfo(Object obj) {

		Map<String, Object> map = (Map<String, Object>) obj;
		// A reply rejected by httpSuccess only closes the prompt; this method does nothing more
		// for it.
		if (httpSuccess(map)) {
			final Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
			// The mobile returned by the server, not the typed one, identifies the user for the
			// analytics sign-in and as the chat login name.
			final String mobile = dataMap.get("mobile")
					.toString();

			//--------------------------------------umeng-------------------------------------------
			MobclickAgent.onProfileSignIn(mobile);
			//--------------------------------------end umeng-------------------------------------------

			IMUserService.login(mobile, MD5Utils.getMD5Str(mobile),
					new LogInCallback<AVUser>() {
						@Override
						public void done(AVUser avUser, AVException e) {
							dismissPrompt();
							// On success, the reply map gets first-use values (guideNum 1,
							// work_first and boss_first "true") before it is written both to the
							// "user_info" preferences and to the in-memory user map, so both
							// stores hold the same data. On failure, the exception message is
							// toasted and the screen stays open for another try.
							if (e == null) {
								IMClientService.getInstance().open();
								CommonConfig.notification = 0;
								dataMap.put("guideNum", 1);
								dataMap.put("mobile", mobile);
								dataMap.put("work_first", "true");
								dataMap.put("boss_first", "true");
								SharedPreferencesUtils.write(dataMap,
										BindPhoneAct.this, "user_info");
								UserInfoMapUtils.getInstance().setUserMap(dataMap);
								goSelectIdentity();
							} else {
								ToastUtils.makeText(BindPhoneAct.this,
										e.getMessage(), true).show();
							}
						}
					});
		}else{
			dismissPrompt();
		}
	}

	/**
	 * 选择求职/招聘
	 */
	private void goSelectIdentity() {
		// The isWx extra marks the launch as coming from this flow. Finishing afterwards removes
		// the bind screen from the back stack.
		Intent intent = new Intent(this, LoginRegisterAct.class);
		intent.putExtra("isWx", true);
		startActivity(intent);
		animActIn();
		finish();
	}

	private void getVerificationCode() {
		mUser.setMobile(et_phone.getText().toString().trim());
		if (CheckUtil.isMoblie(mUser.getMobile())) {
			// A request is sent only while getResult() is false, so taps in the other state are
			// ignored without a message.
			if (!mGetCodeUtils.getResult()) {
				showPrompt(R.string.ing_send_recode);
				UserService.getVerificationCode2(mUser,
						new ThreadHandler.OnThreadHandlerListener() {

							@SuppressWarnings("unchecked")
							@Override
							public void success(Object obj) {
								dismissPrompt();
								Map<String, Object> map = (Map<String, Object>) obj;
								// getCodeTime() is called only when the server accepts the
								// request; a failure just closes the prompt.
								if (httpSuccess(map)) {
									mGetCodeUtils.getCodeTime();
									Map<String, Object> dataMap = (Map<String, Object>) map
											.get("data");
									mUser.setRecode(dataMap.get("recode")
											.toString());
									et_verification_code.setText(mUser
											.getRecode());
								}
							}

							@Override
							public void failure() {
								dismissPrompt();
								httpFailure();
							}
						});
			}

		} else {
			ToastUtils.makeText(this, R.string.no_moblie, true).show();
		}
	}

	@Override
	public void finish() {
		// The exit animation runs after super.finish for every close path, including the back
		// button and the jump to identity selection.
		super.finish();
		animActOut();
	}
}
