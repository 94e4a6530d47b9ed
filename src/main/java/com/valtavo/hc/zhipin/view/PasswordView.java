/*
 * Horizontal row with a gray label and a borderless edit field next to it. Label text, hint and
 * input kind come from the PasswordView styled attributes. getText returns the trimmed input and
 * setText fills it.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.DensityUtils;

public class PasswordView extends LinearLayout {
	private EditText et;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.PasswordView);
		String txt = ta.getString(0);
		String hint = ta.getString(1);
		// 1 selects phone input, 2 hidden password text; any other value, including absent (-1),
		// keeps the EditText default.
		int inputType = ta.getInteger(2,-1);
		ta.recycle();
		int val;
		TextView show = new TextView(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		show.setLayoutParams(params);
		show.setTextColor(getResources().getColor(R.color.gray));
		show.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		show.setText(txt);

		// The same 10dp value is used as the field's left margin and as the row's right padding.
		val = DensityUtils.dp2Px(context, 10);
		et = new EditText(context);
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params2.leftMargin = val;
		et.setLayoutParams(params2);
		et.setBackgroundResource(R.drawable.shape_no_border);
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		et.setTextColor(getResources().getColor(R.color.gray));
		et.setHintTextColor(getResources().getColor(com.liu.chat.act.R.color.gray_boder));
		et.setHint(hint);
		if(inputType==1){
			et.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if(inputType==2){
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 0, val, 0);
		addView(show);
		addView(et);
	}

	public String getText() {
		// Trimming removes leading and trailing spaces, including in password input.
		return et.getText().toString().trim();
	}

	public void setText(String text){
		et.setText(text);
	}
}
