/*
 * Runs a combined login and registration screen. Its two forms sit in a ViewFlipper, child 0 for
 * login and child 1 for registration, and the tab headers or a horizontal fling switch between
 * them. Login and registration check the form fields in order, show a progress prompt, and send
 * the shared mUser through UserService. Both success paths go through saveUserInfo, which logs
 * into the IM server, stores the returned user map in preferences and in the in-memory singleton,
 * then opens identity selection and finishes this screen. The verification code request fills the
 * code field from the response. WeChat login only sends an authorisation request, and a later
 * intent flagged isWx reaches onNewIntent and goes on to identity selection. KeyboardPatch adds
 * bottom padding so the content stays above the soft keyboard.
 */
package com.valtavo.hc.zhipin.act;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 登录注册页面
 *
 */
public class LoginRegisterAct extends BaseAct implements View.OnClickListener, View.OnTouchListener{
	private LinearLayout mRegisterLl;
	private LinearLayout mLoginLl;
	private ImageView mLoginLine;
	private ImageView mRegisterLine;
	private LinearLayout mBtnLogin;
	private LinearLayout mBtnRegister;
	private ImageView mForget;
	private TextView mGetCode;
	private EditText mLoginMoblie;
	private EditText mLoginPwd;
	private EditText mRegisterMoblie;
	private EditText mRegisterCode;
	private EditText mRegisterPwd;
	private ViewFlipper mViewFlipper;
	private GestureDetector detector;
	/**
	 * One User object is shared by login, register and the code request. Each fills only the
	 * fields it needs, so values set by an earlier action can remain in the others.
	 */
	private User mUser;
	/**
	 * Wraps the get-code TextView. getResult gates new code requests, and getCodeTime starts its
	 * timer after a code is sent.
	 */
	private GetCodeUtils mGetCodeUtils;

	private ImageView iv_wx;//微信登陆按钮


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 21 and up the bars become transparent and the layout extends behind them. API 19
		// and 20 use the translucent bar flags instead, and older versions keep the default bars.
		if (Build.VERSION.SDK_INT >= 21) {//5.0及以上
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19) {//4.4到5.0
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		setContentView(R.layout.login);
		closeSwipeBack();
		
	    MobclickAgent.setDebugMode( true );
	    MobclickAgent.openActivityDurationTrack(true);
		init();
		// Fills the login mobile field from the launching intent's "mobile" extra.
		mLoginMoblie.setText(getIntent().getStringExtra("mobile"));
	}

	/*
	* 从微信跳转回来
	* */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents flagged isWx go on to identity selection; other new intents are ignored.
		boolean isWx = intent.getBooleanExtra("isWx", false);
		if (isWx) {
			goSelectIdentity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		mUser = new User();
		// The detector gets every touch on the flipper through onTouch and turns flings into form
		// switches.
		detector = new GestureDetector(new MyGestureListener());
		mLoginLl = (LinearLayout) findViewById(R.id.ll_login);
        mRegisterLl = (LinearLayout) findViewById(R.id.ll_register);
        mLoginLine = (ImageView) findViewById(R.id.iv_login_line);
        mRegisterLine = (ImageView) findViewById(R.id.iv_register_line);
        mBtnLogin = (LinearLayout) findViewById(R.id.btn_login);
        mBtnRegister = (LinearLayout) findViewById(R.id.btn_register);
        mForget = (ImageView) findViewById(R.id.login_container_forget);
        mGetCode = (TextView) findViewById(R.id.register_container_get_code);
        mLoginMoblie = (EditText) findViewById(R.id.login_container_mobile);
        mLoginPwd = (EditText) findViewById(R.id.login_container_pwd);
        mRegisterMoblie = (EditText) findViewById(R.id.register_container_mobile);
        mRegisterCode = (EditText) findViewById(R.id.register_container_code);
        mRegisterPwd = (EditText) findViewById(R.id.register_container_pwd);
        
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		mViewFlipper.setOnTouchListener(this);
		
		iv_wx = (ImageView) findViewById(R.id.iv_wx);
		iv_wx.setOnClickListener(this);
		
		mLoginLl.setOnClickListener(this);
		mRegisterLl.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mGetCode.setOnClickListener(this);
		mForget.setOnClickListener(this);
		mGetCodeUtils = new GetCodeUtils(mGetCode);
		//初始化键盘补丁，防止键盘遮挡输入内容
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.content);
		// Adds bottom padding to the content layout so input fields stay above the keyboard.
		// enable also sets resize mode and keeps the keyboard hidden at start.
		KeyboardPatch mKeyboardPatch = new KeyboardPatch(this, relativeLayout);
		mKeyboardPatch.enable();
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes onTouch return true for it, so the flipper keeps
            // getting the move and up events that form a fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
        	boolean performed = false;
            // More than 100 px of horizontal travel sets the direction. A fling from x 400 to x
            // 250 travels 150 px to the left and shows the register form. A travel of exactly 100
            // does nothing, and the fling is reported as not handled.
            if (e1.getX() - e2.getX() > 100) {
                showNext();
                performed = true;
            } else if (e2.getX() - e1.getX() > 100) {
                showPrevious();
                performed = true;
            }
            return performed;
        }
    }

	/*
	 * 账号登录
	 * */
	private void login() {
		// Field text is used as typed. Mobile is checked first, then password, and only the first
		// rule that fails shows a toast.
		mUser.setMobile(mLoginMoblie.getText().toString());
		mUser.setPassword(mLoginPwd.getText().toString());

		if(CheckUtil.isMoblie(mUser.getMobile())){
			if(CheckUtil.isPassword(mUser.getPassword())) {
				showPrompt(R.string.ing_login);
				// The prompt stays open on success; saveUserInfo closes it once the server
				// response and the IM login are settled.
				UserService.login(mUser, new ThreadHandler.OnThreadHandlerListener() {
					@Override
					public void success(Object obj) {
						saveUserInfo(obj);
						MobclickAgent.onProfileSignIn(mUser.getMobile());
					}

					@Override
					public void failure() {
						dismissPrompt();
						httpFailure();
					}
				});
			}
			else {
				ToastUtils.makeText(this, R.string.no_pwd, true).show();
			}
		}
		else {
			ToastUtils.makeText(this, R.string.no_moblie, true).show();
		}
	}

	/*
	 * 注册
	 * */
	private void register() {
		mUser.setMobile(mRegisterMoblie.getText().toString());
		mUser.setPassword(mRegisterPwd.getText().toString());
		// Registration adds a third check, for the verification code, after the mobile and
		// password checks.
		mUser.setRecode(mRegisterCode.getText().toString());

		if(CheckUtil.isMoblie(mUser.getMobile())){
			if(CheckUtil.isPassword(mUser.getPassword())) {
				if(CheckUtil.isRecode(mUser.getRecode())){
					showPrompt(R.string.ing_register);
					UserService.register(mUser, new ThreadHandler.OnThreadHandlerListener() {
						@Override
						public void success(Object obj) {
							saveUserInfo(obj);
							MobclickAgent.onProfileSignIn(mUser.getMobile());
						}

						@Override
						public void failure() {
							dismissPrompt();
							httpFailure();
						}
					});
				}
				else {
					ToastUtils.makeText(this, R.string.no_recode, true).show();
				}
			}
			else {
				ToastUtils.makeText(this, R.string.no_pwd, true).show();
			}
		}
		else {
			ToastUtils.makeText(this, R.string.no_moblie, true).show();
		}
	}

	/*
	 * 保存用户信息,登陆注册处于一个页面
	 * */
	private void saveUserInfo(Object obj) {
		@SuppressWarnings("unchecked")
		final Map<String, Object> dataMap = (Map<String, Object>) obj;
		if(httpSuccess(dataMap)){
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) dataMap.get("data");
			final String mobile = map.get("mobile").toString();

			//登录im服务器
			IMUserService.login(mobile, MD5Utils.getMD5Str(mobile), new LogInCallback<AVUser>() {
				@Override
				public void done(AVUser avUser, AVException e) {
					// Closed here for both outcomes, which covers the prompt left open by login or
					// register.
					dismissPrompt();
					if (e == null) {
						//登陆im服务器成功
						// 打开 Messager 服务，让当前用户状态变成在线，可以收发消息
						IMClientService.getInstance().open();
						CommonConfig.notification = 0;

						// Local flags are added before saving: guideNum is 1 and both first-visit
						// flags are "true". The map written to "user_info" therefore holds these
						// values after every login.
						map.put("guideNum", 1);
						map.put("mobile", mobile);
						map.put("work_first", "true");// 求职者第一次进详情
						map.put("boss_first", "true");// 招聘者第一次进详情
						SharedPreferencesUtils.write(map, LoginRegisterAct.this, "user_info");
						// Preferences and the singleton get the same map, so later screens can
						// read user info without loading it again.
						UserInfoMapUtils.getInstance().setUserMap(map);

						goSelectIdentity();
					} else {
						// If the IM login fails, the user stays on this screen with the error text
						// and no user data is saved.
						ToastUtils.makeText(LoginRegisterAct.this, e.getMessage(), true).show();
					}
				}
			});
		} else {
			// When httpSuccess rejects the response, this branch only closes the prompt.
			dismissPrompt();
		}
	}

	/*
	 * 转到选择身份的界面，并关闭当前页面
	 * */
	private void goSelectIdentity(){
		Intent intent = new Intent(this, SelectIdentityAct.class);
		// Passes type 1 to identity selection. The finish call after it removes this screen, so
		// pressing back does not return to the forms.
		intent.putExtra("type", 1);
		startActivity(intent);
		animActIn();

		finish();
	}

	/*
	 * 获取注册验证码
	 * */
	private void getVerificationCode() {
		// The mobile is trimmed before it is checked.
		mUser.setMobile(mRegisterMoblie.getText().toString().trim());
		if (CheckUtil.isMoblie(mUser.getMobile())) {
			// When getResult returns true, no request is sent and no message is shown.
			if(!mGetCodeUtils.getResult()){
				showPrompt(R.string.ing_send_recode);
				UserService.getVerificationCode(mUser, new ThreadHandler.OnThreadHandlerListener() {
					@Override
					public void success(Object obj) {
						dismissPrompt();
						@SuppressWarnings("unchecked")
						Map<String, Object> dataMap = (Map<String, Object>) obj;
						if (httpSuccess(dataMap)) {
							// The timer starts only after the server accepts the request.
							mGetCodeUtils.getCodeTime();//启动定时器
							@SuppressWarnings("unchecked")
							Map<String, Object> dMap = (Map<String, Object>) dataMap.get("data");
							// The code returned in the response is copied into the code field, so
							// the user does not have to type it.
							mUser.setRecode(dMap.get("recode").toString());
							mRegisterCode.setText(mUser.getRecode());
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 belongs to the forgot-password screen started in onClick. Result code 61,
		// the same value sent there as the type extra, carries the mobile to put in the login
		// field.
		case 0:
			if (resultCode == 61) {
				mLoginMoblie.setText(data.getStringExtra("mobile"));
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_login://登录
			login();
			break;
		case R.id.login_container_forget://忘记密码-->设置密码页面
			intent = new Intent(this, UpdatePwdAct.class);
			intent.putExtra("type", 61);
			startActivityForResult(intent, 0);
			animActIn();
			break;
		case R.id.iv_wx://微信登陆
			wxLogin();
			break;
		case R.id.register_container_get_code://获取注册验证码
			getVerificationCode();
			break;
		case R.id.btn_register://注册
			register();
			break;
		// The tab headers use the same guarded switches as flings.
		case R.id.ll_login:
			showPrevious();
			break;
		case R.id.ll_register:
			showNext();
			break;
		default:
			break;
		}
	}
	/* 解绑App和第三方账号 */
	private void unBind() {
		UserService.deleteOpenid("", new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				Log.e("----", "success: "+obj.toString());
			}
			@Override
			public void failure() {
				httpFailure();
			}
		});
	}
	/**
	 *微信登陆
	 */
	public void wxLogin() {
		// If the WeChat app is not installed, a toast explains this and no request is sent.
		if (!UILApplication.mWxApi.isWXAppInstalled()) {
			ToastUtils.makeText(this, "您还未安装微信客户端", true).show();// 用户没有安装微信的提示
		} else {
			SendAuth.Req req = new SendAuth.Req();
			// Asks for the user-info scope. The state string comes back with the response and ties
			// it to this request.
			req.scope = "snsapi_userinfo";
			req.state = "diandi_wx_login";
			UILApplication.mWxApi.sendReq(req);
		}
	}
	
	private void showPrevious() {
		// Moves only from the register form (child 1) back to login. On child 0 nothing happens,
		// so the flipper never wraps around to its last child.
		boolean canShow= mViewFlipper.getDisplayedChild()==1?true:false;
		if(canShow){
			// Right-push animations are used going back and left-push animations in showNext. The
			// underline shown follows the form on screen.
			mViewFlipper.setInAnimation(this, R.anim.push_right_in);
			mViewFlipper.setOutAnimation(this, R.anim.push_right_out);
	        mViewFlipper.showPrevious();
	        mLoginLine.setVisibility(View.VISIBLE);
	        mRegisterLine.setVisibility(View.GONE);
		}
		
	}

	private void showNext() {
		// Mirrors showPrevious: it moves forward only from child 0, and on child 1 nothing
		// happens.
		boolean canShow= mViewFlipper.getDisplayedChild()==0?true:false;
		if(canShow){
			mViewFlipper.setInAnimation(this, R.anim.push_left_in);
	        mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
	        mViewFlipper.showNext();
	        mLoginLine.setVisibility(View.GONE);
	        mRegisterLine.setVisibility(View.VISIBLE);
		}
		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
	
	/*
	 * 修复键盘遮挡输入内容
	 */
	  public class KeyboardPatch {
	    private Activity activity;
	    private View decorView;
	    private View contentView;

	    /**
	     * Works out the bottom padding again after every layout pass of the window.
	     */
	    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
	        new ViewTreeObserver.OnGlobalLayoutListener() {
	          @Override
	          public void onGlobalLayout() {
	            Rect r = new Rect();
	            // r will be populated with the coordinates of your view that area still visible.
	            decorView.getWindowVisibleDisplayFrame(r);
	            
	            int height = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
	            // The gap between screen height and the visible bottom is taken as the keyboard
	            // height. With heightPixels 1920 and r.bottom 1100, the content gets 820 px of
	            // bottom padding. When the keyboard closes, r.bottom goes back to 1920, diff is 0
	            // and the padding is removed.
	            int diff = height - r.bottom;

	            if (diff != 0) {
	              // Padding is set only when it changes, because setPadding requests a layout that
	              // would run this listener again. Left, top and right padding are reset to 0 each
	              // time.
	              if (contentView.getPaddingBottom() != diff) {
	                contentView.setPadding(0, 0, 0, diff);
	              }
	            } else {
	              if (contentView.getPaddingBottom() != 0) {
	                contentView.setPadding(0, 0, 0, 0);
	              }
	            }
	          }
	        };

	    KeyboardPatch(Activity act, View contentView) {
	      this.activity = act;
	      // The decor view measures the visible window frame, and contentView is the view that
	      // gets the padding.
	      this.decorView = act.getWindow().getDecorView();
	      this.contentView = contentView;
	    }

	    void enable() {
	      // Resize mode lets the window shrink for the keyboard. The layout listener is added only
	      // on API 19 and up, matching the versions where onCreate extends the layout under the
	      // system bars.
	      activity.getWindow()
	          .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	      if (Build.VERSION.SDK_INT >= 19) {
	        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	      }
	    }

	    void disable() {
	      activity.getWindow()
	          .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	      if (Build.VERSION.SDK_INT >= 19) {
	        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
	      }
	    }
	  }
}
