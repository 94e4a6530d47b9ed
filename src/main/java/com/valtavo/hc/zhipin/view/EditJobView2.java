/*
 * Two-part row: a dark label on the left and a blue, right-aligned value text that fills the rest
 * of the row on one line. It reads EditJobView's styleable plus a third attribute used as the
 * value's hint, and the setText overloads change only the value.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.DensityUtils;

public class EditJobView2 extends RelativeLayout {

    private TextView mRight;

    public EditJobView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditJobView);
        // attribute 0: left text, attribute 1: right text, attribute 2: hint
        String leftTxt = ta.getString(0);
        String rightTxt = ta.getString(1);
        String hintTxt = ta.getString(2);
        ta.recycle();

        TextView left = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        left.setLayoutParams(params);
        left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        left.setTextColor(getResources().getColor(com.liu.chat.act.R.color.black_deep));
        left.setText(leftTxt);
        // Id 2 is the anchor for the value's RIGHT_OF rule.
        left.setId(2);

        mRight = new TextView(context);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // No child here carries id 3, so the value's right edge is bounded by the parent.
        params2.addRule(RelativeLayout.LEFT_OF, 3);
        params2.addRule(RelativeLayout.RIGHT_OF, 2);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps at least 80dp between the label and the value.
        params2.leftMargin = DensityUtils.dp2Px(context, 80);
        mRight.setLayoutParams(params2);
        mRight.setSingleLine(true);
        mRight.setEllipsize(TextUtils.TruncateAt.END);
        mRight.setGravity(Gravity.RIGHT);
        mRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRight.setTextColor(getResources().getColor(com.liu.chat.act.R.color.blue));
        mRight.setText(rightTxt);
        // The hint appears whenever the value text is empty.
        mRight.setHint(hintTxt);

        setGravity(Gravity.CENTER_VERTICAL);

        addView(left);
        addView(mRight);
    }

    public void setText(String text) {
        mRight.setText(text);
    }

    public void setText(int text) {
        mRight.setText(text);
    }
}
