/*
 * Settings-style row: a gray label on the left, an arrow pinned to the right edge, and a value
 * text filling the gap, ellipsized on one line. The RelativeLayout rules link the views through
 * the fixed ids 2 and 3, and the setText overloads change only the value text.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.DensityUtils;

public class EditJobView extends RelativeLayout {

    private TextView mRight;

    public EditJobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditJobView);
        // attribute 0: left text, attribute 1: right text
        String leftTxt = ta.getString(0);
        String rightTxt = ta.getString(1);
        ta.recycle();

        TextView left = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        left.setLayoutParams(params);
        // Id 2 is the anchor for the value's RIGHT_OF rule; it only needs to be unique among this
        // layout's children.
        left.setId(2);
        left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        left.setTextColor(getResources().getColor(R.color.gray));
        left.setText(leftTxt);

        ImageView img = new ImageView(context);
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        img.setLayoutParams(params1);
        // Id 3 is the anchor for the value's LEFT_OF rule.
        img.setId(3);
        int paddingPx = DensityUtils.dp2Px(context, 10);
        // 10dp on each side widens the space around the arrow and separates it from the value.
        img.setPadding(paddingPx, 0, paddingPx, 0);
        img.setImageResource(R.drawable.icon_arrow_right);

        mRight = new TextView(context);
        // MATCH_PARENT combined with both rules stretches the value between the label and the
        // arrow; right gravity then pushes its text against the arrow.
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.LEFT_OF, 3);
        params2.addRule(RelativeLayout.RIGHT_OF, 2);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        params2.leftMargin = DensityUtils.dp2Px(context, 5);
        mRight.setLayoutParams(params2);
        mRight.setSingleLine(true);
        // Long values are cut to one line ending in an ellipsis instead of pushing into the label.
        mRight.setEllipsize(TextUtils.TruncateAt.END);
        mRight.setGravity(Gravity.RIGHT);
        mRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRight.setTextColor(getResources().getColor(com.liu.chat.act.R.color.black_light));
        mRight.setText(rightTxt);

        setGravity(Gravity.CENTER_VERTICAL);

        // The rules resolve by id, so the order of addition does not decide the positions.
        addView(left);
        addView(img);
        addView(mRight);
    }

    public void setText(String text) {
        mRight.setText(text);
    }

    public void setText(int text) {
        mRight.setText(text);
    }
}
