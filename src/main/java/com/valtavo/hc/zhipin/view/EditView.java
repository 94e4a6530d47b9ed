/*
 * Form item inflated from the edit_item layout that switches between a hint area, shown when there
 * is no content, and a content area showing the text. The title goes into two text views, and the
 * add and edit icons come from attributes with default drawables. Both setText overloads perform
 * the same show/hide swap.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

public class EditView extends LinearLayout {

    private final TextView mTitle, mTitle_Temp, mContent;
    private final ImageView add;
    private final ImageView icon;
    private final View hintLayout, contentLayout;

    public EditView(Context context) {
        // Every constructor chains to the three-argument one, so the inflation and attribute
        // reading always run.
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before the findViewById lookups below, or
        // they return null.
        inflate(context, R.layout.edit_item, this);

        mTitle = (TextView) findViewById(com.liu.chat.act.R.id.title);
        mTitle_Temp = (TextView) findViewById(com.app.hubert.guide.R.id.title_template);
        mContent = (TextView) findViewById(R.id.content);
        add = (ImageView) findViewById(com.app.hubert.guide.R.id.add);
        icon = (ImageView) findViewById(com.liu.chat.act.R.id.icon);
        hintLayout = findViewById(R.id.hint_layout);
        contentLayout = findViewById(R.id.content_layout);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditView);
        // attributes: 0 content, 1 title, 2 add icon, 3 edit icon
        String contentTxt = ta.getString(0);
        String titleTxt = ta.getString(1);
        // The -1 default marks a missing attribute; the checks below treat any id of 0 or less as
        // absent.
        int add_icon = ta.getResourceId(2, -1);
        int edit_icon = ta.getResourceId(3, -1);
        ta.recycle();

        // Applies the initial content, so a missing content attribute starts with the hint area
        // visible.
        setText(contentTxt);

        // An empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(titleTxt)) {
            mTitle.setText(titleTxt);
            mTitle_Temp.setText(titleTxt);
        }

        if (add_icon > 0) {
            add.setImageResource(add_icon);
        } else {
            add.setImageResource(R.drawable.edit_add);
        }

        if (edit_icon > 0) {
            icon.setImageResource(edit_icon);
        } else {
            icon.setImageResource(R.drawable.edit_edit);
        }
    }

    /**
     * Null or empty text shows the hint area; the old text stays in the hidden content view.
     */
    public void setText(String contentTxt) {
        if (!TextUtils.isEmpty(contentTxt)) {
            mContent.setText(contentTxt);
            contentLayout.setVisibility(VISIBLE);
            hintLayout.setVisibility(GONE);
        } else {
            contentLayout.setVisibility(GONE);
            hintLayout.setVisibility(VISIBLE);
        }
    }

    public void setText(int res) {
        // 0 or a negative id means "no content" and shows the hint area.
        if (res > 0) {
            mContent.setText(res);
            contentLayout.setVisibility(VISIBLE);
            hintLayout.setVisibility(GONE);
        } else {
            contentLayout.setVisibility(GONE);
            hintLayout.setVisibility(VISIBLE);
        }
    }

}
