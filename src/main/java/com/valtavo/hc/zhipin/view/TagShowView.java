/*
 * LinearLayout holding a single TextView styled as a small blue outlined tag. Every constructor
 * ends in init, which builds and adds the label once, and setText only replaces its text.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.DensityUtils;

/**
 * 标签展示view
 */

public class TagShowView extends LinearLayout {
    private TextView content;

    public TagShowView(Context context) {
        this(context, null);
    }

    public TagShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        content = new TextView(context);
        // Padding is 5dp on the sides and 2dp top and bottom, converted to pixels so the tag keeps
        // the same physical size on any screen density.
        int v = DensityUtils.dp2Px(context, 2.0F);
        int p = DensityUtils.dp2Px(context, 5.0F);
        content.setPadding(p, v, p, v);
        LayoutParams l = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10dp left margin offsets the label from the start of this layout.
        l.leftMargin = DensityUtils.dp2Px(context, 10.0F);
        content.setLayoutParams(l);
        content.setBackgroundResource(R.drawable.shape_blue_stroke_corner);
        content.setTextColor(context.getResources().getColor(com.liu.chat.act.R.color.blue));
        // The size is in sp, so the tag text follows the user's font scale setting.
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(content);
    }

    public void setText(String text) {
        content.setText(text);
    }
}
