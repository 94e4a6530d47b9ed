/*
 * This screen resets the password in two steps: getCode requests an SMS code for the mobile
 * number, then commit sends the mobile, code and new password. mUser carries the inputs into both
 * requests. On success the result code equals type, with the mobile number attached.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.entity.User;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.CheckUtil;
import com.valtavo.hc.zhipin.util.GetCodeUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import java.util.Map;

/**
 * Sets a new password with an SMS code. Type 60 (from settings, logged in) returns 60 and the
 * mobile, after which the settings screen logs out; type 61 (forgotten password, from the login
 * screen) returns 61 and the mobile, which the login screen fills in.
 */
public class UpdatePwdAct extends BaseAct implements View.OnClickListener {

	/**
	 * 60 or 61; it defaults to 61 when the caller passes no type.
	 */
	private int type;
	/**
	 * A single request holder that is reused; its fields are refreshed from the inputs before each
	 * request.
	 */
	private User mUser = new User();
	private EditText mMobile, mCode, mPwd;
	private GetCodeUtils mGetCodeUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);
		// The mobile number is locked to the stored user's number in the type 60 case below.
		type = getIntent().getIntExtra("type", 61);
		ImageView back = (ImageView) findViewById(R.id.header_back);
		TextView title = (TextView) findViewById(R.id.header_title);
		TextView getCode = (TextView) findViewById(R.id.update_pwd_get_code);
		mMobile = (EditText) findViewById(R.id.update_pwd_mobile);
		mCode = (EditText) findViewById(R.id.update_pwd_code);
		mPwd = (EditText) findViewById(R.id.update_pwd_password);
		mGetCodeUtils = new GetCodeUtils(getCode);
		title.setText(type == 60 ? R.string.update_pwd : R.string.forget_pwd);
		back.setOnClickListener(this);
		getCode.setOnClickListener(this);
		findViewById(R.id.update_pwd_commit).setOnClickListener(this);
		// Type 60 takes the mobile number from the logged-in user's map and prevents editing it.
		if (type == 60) {
			Map<String, Object> userMap = UserInfoMapUtils.getInstance().getUserMap();
			mMobile.setText(userMap.get("mobile").toString());
			mMobile.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			case R.id.update_pwd_get_code:
				getCode();
				break;
			case R.id.update_pwd_commit:
				commit();
				break;
		}
	}

	/**
	 * The mobile number is checked before anything is sent; an invalid number shows a toast, and
	 * no request is made.
	 */
	private void getCode() {
		mUser.setMobile(mMobile.getText().toString().trim());
		if (!CheckUtil.isMoblie(mUser.getMobile())) {
			ToastUtils.makeText(this, R.string.no_moblie, true).show();
			return;
		}
		// No request is sent while mGetCodeUtils.getResult() is true.
		if (mGetCodeUtils.getResult()) {
			return;
		}
		showPrompt(R.string.ing_send_recode);
		UserService.getForgetRecode(mUser, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				dismissPrompt();
				Map<String, Object> dataMap = (Map<String, Object>) obj;
				if (httpSuccess(dataMap)) {
					// getCodeTime is started only after the server accepts the request; the code
					// from data.recode is then put into the code field.
					mGetCodeUtils.getCodeTime();
					Map<String, Object> dMap = (Map<String, Object>) dataMap.get("data");
					mCode.setText(dMap.get("recode").toString());
				}
			}

			@Override
			public void failure() {
				dismissPrompt();
				httpFailure();
			}
		});
	}

	/**
	 * The mobile number, code and password are checked in that order; the first failing check
	 * shows its toast, and no request is sent.
	 */
	private void commit() {
		mUser.setMobile(mMobile.getText().toString().trim());
		mUser.setRecode(mCode.getText().toString().trim());
		mUser.setPassword(mPwd.getText().toString().trim());
		if (!CheckUtil.isMoblie(mUser.getMobile())) {
			ToastUtils.makeText(this, R.string.no_moblie, true).show();
		} else if (!CheckUtil.isRecode(mUser.getRecode())) {
			ToastUtils.makeText(this, R.string.no_recode, true).show();
		} else if (!CheckUtil.isPassword(mUser.getPassword())) {
			ToastUtils.makeText(this, R.string.no_pwd, true).show();
		} else {
			showPrompt(R.string.ing_update_pwd);
			UserService.updatePwd(mUser, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object obj) {
					dismissPrompt();
					if (httpSuccess((Map<String, Object>) obj)) {
						Intent data = new Intent();
						data.putExtra("mobile", mUser.getMobile());
						// The result code equals type, so the caller tells the settings flow (60)
						// from the forgotten-password flow (61).
						setResult(type, data);
						finish();
					}
				}

				@Override
				public void failure() {
					dismissPrompt();
					httpFailure();
				}
			});
		}
	}
}
