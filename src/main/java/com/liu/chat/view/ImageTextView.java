/*
 * Builds a horizontal row with an icon followed by a one-line text label, configured entirely from
 * XML styled attributes read once in the constructor. The label truncates with an ellipsis at the
 * end and defaults to gray text. Afterwards only the label's text can be changed, through setText.
 */
package com.liu.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liu.chat.act.R;
import com.liu.chat.util.DensityUtils;

public class ImageTextView extends LinearLayout{
	private TextView content;
	public ImageTextView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.ImageTextView);
		// -1 marks an unset resource id, gravity, font size or color; each is checked against -1
		// before use, so a missing attribute keeps the platform default.
		int leftImgSrc = array.getResourceId(R.styleable.ImageTextView_leftImgTxt_, -1);
		int gravity = array.getInteger(R.styleable.ImageTextView_imgTxtGravity_, -1);
		int left =(int)array.getInteger(R.styleable.ImageTextView_txtPaddingLeft_, 0);
		int fontSize = (int)array.getInteger(R.styleable.ImageTextView_txtFontSize_, -1);
		int color = array.getResourceId(R.styleable.ImageTextView_txtColor_, -1);
		String txt = array.getString(R.styleable.ImageTextView_txtContent_);
		array.recycle();
		ImageView leftImg = new ImageView(context);
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		leftImg.setLayoutParams(imgParams);
		if(leftImgSrc!=-1){
			leftImg.setImageResource(leftImgSrc);	
		}	
		
		content = new TextView(context);
		LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(left!=0){
			txtParams.leftMargin = DensityUtils.dp2Px(context, left);
		}
		content.setLayoutParams(txtParams);
		content.setSingleLine(true);
		content.setEllipsize(TextUtils.TruncateAt.END);
		content.setText(txt);	
		// Gray is applied first so that the txtColor resource, when present, overrides it further
		// down.
		content.setTextColor(context.getResources().getColor(R.color.gray));
		if(fontSize!=-1){
			// The integer attribute is taken as sp, so a value of 14 yields 14sp text.
			content.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
		}
		if(color!=-1){
			content.setTextColor(getResources().getColor(color));
		}
		this.setOrientation(HORIZONTAL);
		this.addView(leftImg);
		this.addView(content);
		// Code 1 centers on both axes, 2 aligns right and centers vertically, and any other value,
		// including unset -1, only centers vertically.
		if(gravity==1){			
			this.setGravity(Gravity.CENTER);
		}else if(gravity==2){
			this.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}else{
			this.setGravity(Gravity.CENTER_VERTICAL);
		}
		
	}
	
	/**
	 * content is always created by init in the constructor, so this never sees a null label.
	 */
	public void setText(String txt){
		this.content.setText(txt);
	}
}
