/*
 * Grid cell made by inflating self_grid_item into this layout. The constructor finds the title,
 * subtitle and icon views, then fills them from the GridItemView styled attributes. The setters
 * change each part later, and all constructors lead to the three-argument one.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

/**
 * 个人中心页的九宫格控件
 *
 */
public class SelfGridItemView extends LinearLayout {
    private final TextView mTitle;
    private final TextView subTitle;
    private final ImageView icon;

    public SelfGridItemView(Context context) {
        this(context, null);
    }

    public SelfGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the children first, which the findViewById
        // calls below need.
        inflate(context, R.layout.self_grid_item, this);
        mTitle = (TextView) findViewById(R.id.item_title);
        subTitle = (TextView) findViewById(R.id.sub_title);
        icon = (ImageView) findViewById(R.id.item_img);
        init(attrs, defStyleAttr);
        
        
        
    }
    
    private void init(AttributeSet attrs, int defStyle) {
        // defStyle is passed as the default style attribute, so a theme style can supply values
        // that XML leaves out.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GridItemView, defStyle,0);
        setTitle(a.getString(0));
        setSubTitle(a.getString(1));
        // Icon resource at index 2, or -1 when the attribute is absent; it is passed on as it is.
        int icon =a.getResourceId(2,-1);
        setIconSrc(icon);
        a.recycle();
        
    }
    
    	public void setTitle(CharSequence text) {
    		mTitle.setText(text);
    	}

    	public void setSubTitle(CharSequence text) {
    		subTitle.setText(text);
    	}

    	public void setIconSrc(int src) {
    		icon.setImageResource(src);
    	}
}
