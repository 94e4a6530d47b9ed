/*
 * Dialog showing one text from the prompt_dialog layout; the constructor binds that text view, so
 * both setText overloads work right after construction.
 */
package com.liu.chat.act;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

public class PromptDialog extends Dialog{
	private TextView mTxt;
	
	public PromptDialog(Context context,int style){
		super(context,style);
		init(context);
	}
	
	private void init(Context context){
		Window window = getWindow();
		window.setContentView(R.layout.prompt_dialog);
		mTxt = (TextView) window.findViewById(R.id.prompt_txt);
	}
	
	public void setText(String s){
		mTxt.setText(s);
	}
	
	public void setText(int resId){
		mTxt.setText(resId);
	}
	
	/**
	 * Returning true without calling super skips Dialog's own touch handling, so an outside touch
	 * never cancels it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
