/*
 * Builds a horizontal row with an optional image and then a text, from the ImageTextView styled
 * attributes. setText later replaces only the text.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.DensityUtils;

public class ImageTextView extends LinearLayout {
	private TextView content;

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.ImageTextView);
		// Attributes are read by index in the styleable array; -1 (or 0 for the margin) means the
		// attribute is absent, and the matching setter is then skipped.
		int leftImgSrc = ta.getResourceId(6,-1);
		int gravity = ta.getInteger(8, -1);
		int left = ta.getInteger(9,0);
		int fontSize = ta.getInteger(4, -1);
		int color = ta.getResourceId(11, -1);
		boolean flag = ta.getBoolean(12,true);
		String txt = ta.getString(7);
		ta.recycle();

		ImageView leftImg = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		leftImg.setLayoutParams(params);
		if (leftImgSrc != -1) {
			leftImg.setImageResource(leftImgSrc);
		}

		content = new TextView(context);
		LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		if(left!=0){
			// The margin attribute is in dp and is turned into pixels here.
			params2.leftMargin = DensityUtils.dp2Px(context, left);	
		}
		content.setLayoutParams(params2);
		// The flag defaults to true, so text is single-line with an end ellipsis unless turned
		// off.
		if(flag){
			content.setSingleLine(true);
			content.setEllipsize(TextUtils.TruncateAt.END);
		}
		content.setText(txt);
		// Gray is the default; the color attribute, when given, replaces it just below.
		content.setTextColor(context.getResources().getColor(R.color.gray));
		if(fontSize!=-1){
			content.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);			
		}
		if(color!=-1){
			content.setTextColor(getResources().getColor(color));
		}
		content.setTypeface(Typeface.SANS_SERIF);
		
		
		setOrientation(HORIZONTAL);
		addView(leftImg);
		addView(content);
		// Gravity value 1 centres the row, 2 aligns it right and vertically centred; anything
		// else, including absent (-1), only centres vertically.
		if(gravity == 1){
			setGravity(Gravity.CENTER);
		}else if(gravity ==2){
			setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		}else{
			setGravity(Gravity.CENTER_VERTICAL);			
		}
	}

	public void setText(String text){
		content.setText(text);
	}
}
