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
	 * Every row is inflated anew: the head and ticker binds set up their views once per row (a
	 * TextSwitcher takes its factory only once), and item rows carry their position as the tag.
	 */
	public static ViewHolder2 getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
		return new ViewHolder2(context, parent, layoutId);
	}
}
