/*
 * Horizontal, centered row that shows a 12sp gray label followed by an icon 6dp to its right. It
 * is built in code from two styled attributes, and the setText overloads change only the label.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.DensityUtils;

public class ConditionView extends LinearLayout {

    private TextView content;

    public ConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ConditionView);
        // attribute 1: icon, attribute 0: text
        int icon = ta.getResourceId(1, -1);
        String text = ta.getString(0);
        ta.recycle();

        content = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(params);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        content.setTextColor(ContextCompat.getColor(context, R.color.gray));
        content.setText(text);

        ImageView img = new ImageView(context);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Puts a 6dp gap between the label and the icon.
        params1.leftMargin = DensityUtils.dp2Px(context, 6);
        img.setLayoutParams(params1);
        // Without an icon attribute the arrow drawable is used, so the row always ends with an
        // icon.
        if (icon == -1) {
            img.setImageResource(R.drawable.icon_arrow_line);
        } else {
            img.setImageResource(icon);
        }

        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(com.liu.chat.act.R.drawable.selector_bg);
        setGravity(Gravity.CENTER);

        // Added label first, so the icon trails the text.
        addView(content);
        addView(img);
    }

    public void setText(String text) {
        content.setText(text);
    }

    /**
     * Takes a string resource id, not a number to display.
     */
    public void setText(int text) {
        content.setText(text);
    }
}
