/*
 * White overlay that first shows a centred 30dp spinner. loadingDataError swaps the spinner for a
 * full-size reload text. Tapping that text brings the spinner back and calls
 * OnErrorReloadListener.reload, so the caller can retry and call loadingDataError again on
 * failure.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.DensityUtils;

public class LoadingView extends RelativeLayout  implements View.OnClickListener{
	private ProgressBar mBar;
	public interface OnErrorReloadListener{
		public void reload();
	}
	private TextView mError;
	
	 private OnErrorReloadListener onErrorReloadListener;


	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundResource(R.color.white);
		mError = new TextView(context);
		// The error text fills the whole view, so a tap anywhere on it triggers a reload.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mError.setLayoutParams(params);
		mError.setText(com.liu.chat.act.R.string.http_reload);
		// Hidden until loadingDataError is called.
		mError.setVisibility(View.GONE);
		mError.setGravity(Gravity.CENTER);
		mError.setTextColor(context.getResources().getColor(R.color.gray));
		mError.setOnClickListener(this);

		mBar = new ProgressBar(context);
		int val = DensityUtils.dp2Px(context, 30);
		LayoutParams params2 = new LayoutParams(val,val);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBar.setLayoutParams(params2);
		
		addView(mError);
		// Added after the error text, so the spinner is drawn on top of it.
		addView(mBar);

		// Being clickable, the overlay consumes touches so views beneath it do not get them.
		setClickable(true);
		
	}

	public void loadingDataError(){
		mError.setVisibility(View.VISIBLE);
		mBar.setVisibility(View.GONE);
	}

	public void setOnErrorReloadListener(OnErrorReloadListener onErrorReloadListener) {
		this.onErrorReloadListener=onErrorReloadListener;
	}

	@Override
	public void onClick(View v) {
		// The view is reset to loading before the listener runs, so a reload that fails at once
		// can switch it straight back to the error state.
		mError.setVisibility(View.GONE);
		mBar.setVisibility(View.VISIBLE);
		if(onErrorReloadListener!=null){
			onErrorReloadListener.reload();
		}
	}
}
