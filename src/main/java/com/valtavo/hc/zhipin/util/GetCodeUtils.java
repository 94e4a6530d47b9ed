/*
 * Counts down from 60 seconds on a given TextView, then restores the get_code text. getCodeTime
 * starts a Timer whose background ticks reach a Handler, so the text changes on the Handler's
 * thread. reset stops the timer and rearms the count.
 */
package com.valtavo.hc.zhipin.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时60秒
 *
 */

public class GetCodeUtils {
	private int time = 60;
	private Timer mTimer;
	private boolean isStart = false;
	private TextView mGetCode;
	private StringBuffer txt;
	public GetCodeUtils(TextView mGetCode) {
		this.mGetCode = mGetCode;
		txt = new StringBuffer();
	}

	public void getCodeTime() {
		// The break makes this run at most once, so a second call while counting schedules nothing
		// new.
		while(!isStart){
			isStart = true;
			if(mTimer == null){
				mTimer = new Timer();
			}
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 0, 1000);
			break;
		}
	}
	
	public boolean getResult(){
		return isStart;
	}

	/**
	 * Bound to the constructing thread's Looper, so the object must be built on a thread that has
	 * one, normally the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The first tick fires immediately, so "59 秒" shows at once and 0 is reached after 60
			// ticks.
			time--;
			txt.setLength(0);
			txt.append(time).append(" 秒");
			mGetCode.setText(txt.toString());
			if(time == 0){
				reset();
			}
		}
	};

	public void reset() {
		if(mTimer != null ){
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
			time = 60;
			isStart = false;
			mGetCode.setText(R.string.get_code);
		}
	}
}
