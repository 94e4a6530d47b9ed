package com.valtavo.hc.zhipin.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewHolder of CommonAdapter2, whose rows use different layouts without view types.
 */
public class ViewHolder2 extends ViewHolder {

	private ViewHolder2(Context context, ViewGroup parent, int layoutId) {
		super(context, parent, layoutId);
	}

	/**
	 * Always inflates a new row: the head and banner rows set up their switchers and timers on
	 * every bind (a TextSwitcher takes its factory only once), and CommonAdapter2 tags its item
	 * rows with their position, so no recycled row can be bound again.
	 */
	public static ViewHolder2 getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
		return new ViewHolder2(context, parent, layoutId);
	}
}
