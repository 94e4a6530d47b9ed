/*
 * Badge with two independent markers: a red rounded count text, and a dot image. setNum shows the
 * count or an ellipsis, or hides it. showDot shows or hides the dot. Both start hidden, and
 * negative margins pull them up and to the right of their slots.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.DensityUtils;

public class MainCornerView extends LinearLayout {
	private ImageView mDot;
	private TextView mNum;

	public MainCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context,AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.MainCornerView);
		// Size of the count badge in pixels; the -1 default means absent, and a 10dp square is
		// used instead.
		float size = ta.getDimension(0,-1);
		ta.recycle();

		mNum = new TextView(context);
		LayoutParams params ;
		if(size==-1){
			int val= DensityUtils.dp2Px(context, 10);
			params = new LayoutParams(val,val);
			
		}else{
			int val= (int)size;
			params = new LayoutParams(val,val);
		}
		// Negative margins move the count upward and shrink the space it takes on its right.
		params.topMargin = -DensityUtils.dp2Px(context, 8);
		params.rightMargin = -DensityUtils.dp2Px(context, 28);
		mNum.setLayoutParams(params);
		mNum.setSingleLine(true);
		mNum.setEllipsize(TextUtils.TruncateAt.END);
		mNum.setTextSize(TypedValue.COMPLEX_UNIT_SP,10f);
		mNum.setTextColor(Color.WHITE);
		mNum.setBackgroundResource(com.liu.chat.act.R.drawable.shape_corner_red);
		mNum.setGravity(Gravity.CENTER);
		// Hidden until setNum gets a positive number.
		mNum.setVisibility(View.GONE);
		addView(mNum);
		
		mDot =  new ImageView(context);
		mDot.setImageResource(R.drawable.tishi);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params2.topMargin = -DensityUtils.dp2Px(context, 16);
		params2.rightMargin = -DensityUtils.dp2Px(context, 24);
		mDot.setLayoutParams(params2);
		addView(mDot);
		// INVISIBLE, unlike GONE, keeps the dot's space, so showing it does not move the count.
		mDot.setVisibility(View.INVISIBLE);
		
		setGravity(Gravity.CENTER);
	}
	
	public void setNum(int num){
		// 5 shows "5"; 120 shows "..." because two digits fill the small square; 0 or a negative
		// hides the count.
		if(num>0 && num<=99){
			mNum.setVisibility(View.VISIBLE);
			mNum.setText(String.valueOf(num));
		}else if(num>99){
			mNum.setVisibility(View.VISIBLE);
			mNum.setText("...");
		}else{
			mNum.setVisibility(View.GONE);
		}
	}
	
	public void showDot(int num){
		// Any positive number shows the dot; its value is not displayed.
		mDot.setVisibility(num>0?View.VISIBLE:View.INVISIBLE);
	}

}
