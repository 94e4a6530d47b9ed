/*
 * Wraps a standard Toast. makeText records the context, the text and the short or long choice, and
 * show() displays them. The constructor and setTxt are private, so the shown text can only come
 * from makeText.
 */
package com.valtavo.hc.zhipin.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavo.hc.zhipin.act.R;

public class ToastUtils {

	private boolean isShort;
	private Context mContext;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	private View toastView;
	private String mToastContent = "";
	private String txt = "";
	private int duration = 0;

	private static Handler mHandler;
	private static final int LENGTH_SHORT = 2000;
	private static final int LENGTH_LONG = 3500;

	private Context getContext() {
		return mContext;
	}

	private void setContext(Context context) {
		this.mContext = context;
	}

	private String getTxt() {
		return txt;
	}

	private void setTxt(String txt) {
		this.txt = txt;
	}

	private boolean isShort() {
		return isShort;
	}

	private void setShort(boolean isShort) {
		this.isShort = isShort;
	}

	private ToastUtils(Context context, String content, boolean isShort) {
		setContext(context);
		setTxt(content);
		setShort(isShort);
	}

	private void init() {
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWindowParams.alpha = 1.0f;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.gravity = 81;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		mWindowParams.packageName = mContext.getPackageName();
		mWindowParams.windowAnimations = R.style.toast_anim;
		mWindowParams.y = mContext.getResources().getDisplayMetrics().widthPixels / 5;
	}

	private View getDefaultToastView() {
		TextView view = new TextView(mContext);
		view.setText(mToastContent);
		view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		view.setFocusable(false);
		view.setClickable(false);
		view.setFocusableInTouchMode(false);
		view.setTextColor(Color.WHITE);
		view.setBackgroundResource(R.drawable.shape_toast_corner);
		return view;
	}
	
	/**
	 * Builds a new system Toast on every call. It needs a thread with a Looper, normally the UI
	 * thread.
	 */
	public void show(){
		// Long unless isShort.
		Toast.makeText(getContext(), getTxt(), isShort() ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	private final Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			removeView();
		}
	};

	public void removeView() {
		if (toastView != null && toastView.getParent() != null) {
			mWindowManager.removeView(toastView);
			mHandler.removeCallbacks(timerRunnable);
		}
	}

	/**
	 * Shows nothing by itself; call show() on the result.
	 */
	public static ToastUtils makeText(Context context, String content,
			boolean isShort) {
		return new ToastUtils(context, content, isShort);
	}

	public static ToastUtils makeText(Context context, int strId,
			boolean isShort) {
		// Resolves the string resource at once, so a missing id throws here rather than in show().
		return new ToastUtils(context, context.getString(strId), isShort);
	}

	public void setContent(String content) {
		mToastContent = content;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * 自定义view
	 */
	public ToastUtils setView(View view) {
		// Returns the same instance so the call can be chained after makeText.
		this.toastView = view;
		return this;
	}
}
