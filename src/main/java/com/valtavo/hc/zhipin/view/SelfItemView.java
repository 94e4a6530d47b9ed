/*
 * Settings-style row built from the SelfItemView styled attributes. It has an optional left icon,
 * an optional icon aligned right, and a gray text placed right of the left icon. No references are
 * kept, so the row cannot change after it is built.
 */
package com.valtavo.hc.zhipin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.DensityUtils;

public class SelfItemView extends RelativeLayout {
	public SelfItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressLint("Recycle")
	private void init(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.SelfItemView);
		// -1 marks an icon attribute as absent, and its setImageResource call is then skipped.
		int leftImgSrc = ta.getResourceId(0,-1);
		int rightImgSrc = ta.getResourceId(2,-1);
		String txt = ta.getString(1);

		ta.recycle();
		
		ImageView leftImg = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	
		// Id 1 is what the text's RIGHT_OF rule points to; the two must change together.
		leftImg.setId(1);
		
		leftImg.setLayoutParams(params);
		if (leftImgSrc != -1) {
			leftImg.setImageResource(leftImgSrc);
		}

		ImageView rightImg = new ImageView(context);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightImg.setLayoutParams(params1);
		if (rightImgSrc != -1) {
			rightImg.setImageResource(rightImgSrc);
		}

		TextView content = new TextView(context);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		params2.leftMargin = DensityUtils.dp2Px(context, 5);
		// The text starts 5dp after the left icon.
		params2.addRule(RelativeLayout.RIGHT_OF, 1);
		content.setLayoutParams(params2);
		content.setText(txt);
		content.setTextColor(context.getResources().getColor(R.color.gray));
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
		
		addView(leftImg);
		addView(rightImg);
		addView(content);
		// Centres all children vertically within the row.
		setGravity(Gravity.CENTER_VERTICAL);

	}
}
