/*
 * Runs a 60-second countdown on a "get code" TextView. A Timer thread sends a message each second,
 * and the handler updates the text on the thread that created it. isStart blocks a second start
 * until reset restores the label.
 */
package com.liu.chat.util_app;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.liu.chat.act.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 60秒获取验证码
 */
public class GetCodeUtils {
	private TextView mGetCode;
	private int time = 60;
	private boolean isStart = false;
	private StringBuffer txt;
	
	public GetCodeUtils(TextView mGetCode){
		this.mGetCode = mGetCode;
		txt = new StringBuffer();
	}
	
	/** 用来记录60时间 */
	private Timer mTimer;
	/** 获取倒计时描述 */
	public void getCodeTime() {
		if(!isStart){
			isStart = true;
		    if(mTimer == null) 
		        mTimer = new Timer();
			// Zero delay makes the first tick immediate, so "59秒" appears at once.
			mTimer.schedule(new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 0, 1000);
		}
	}
	
	public boolean getResult(){
		return isStart;
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Time is still 60 only on the first tick, so the grey background is set once.
			if(time == 60){
				mGetCode.setBackgroundResource(R.drawable.shape_gray_corner);
			}
			time--;
			txt.setLength(0);
			mGetCode.setText(txt.append(time).append("秒").toString());
			// After 60 ticks the count reaches 0 and reset ends the countdown.
			if(time == 0){
				reset();
			}
		};
	};
	public void reset(){
		if(mTimer != null){
			mTimer.purge();
			mTimer.cancel();
			// A cancelled Timer cannot be rescheduled, so clearing it makes getCodeTime create a
			// new one.
			mTimer = null;
			time = 60;
			isStart = false;
			mGetCode.setBackgroundResource(R.drawable.shape_blue_corner);
			mGetCode.setText(R.string.get_code);
		}
	}
	
}
