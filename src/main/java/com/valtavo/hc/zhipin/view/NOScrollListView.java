/*
 * ListView that always measures to its full content height, so it can sit inside a scrolling
 * parent and show every row at once.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NOScrollListView extends ListView
{

	public NOScrollListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public NOScrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NOScrollListView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 以最大高度测量，使列表完整展开
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
