/*
 * Wraps a caller-supplied view as a guide component: the anchor comes from the constructor, and
 * the fit gravity, x offset of 0 and y offset of 10 are fixed.
 */
package com.blog.www.guideview;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 自定义单个引导提示组件
 */
public class SimpleComponent implements Component {
	int mPosition;
	View view;
	public SimpleComponent(View view,int position) {
		mPosition=position;
		this.view=view;
	}

    @Override
    public View getView(LayoutInflater inflater) {
        // The listener does nothing, but attaching any click listener makes the view clickable, so
        // taps on the hint view are taken by it instead of passing through.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            }
        });
        return view;
    }

    @Override
    public int getAnchor() {
        return mPosition;
    }

    @Override
    public int getFitPosition() {
        return Gravity.TOP;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
