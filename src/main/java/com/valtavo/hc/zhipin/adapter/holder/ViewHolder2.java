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
	 * A recycled row is reused only if it was inflated from the same layout. CommonAdapter2 tags
	 * its item rows with their position, so those are always inflated anew.
	 */
	public static ViewHolder2 getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
		Object tag = convertView == null ? null : convertView.getTag();
		if (tag instanceof ViewHolder2 && ((ViewHolder2) tag).mLayoutId == layoutId) {
			return (ViewHolder2) tag;
		}
		return new ViewHolder2(context, parent, layoutId);
	}
}
