/*
 * Holds one inflated row and caches its child views by id, so each id is looked up in the row's
 * hierarchy once. The holder stores itself as the row's tag, which is how getViewHolder finds it
 * again when the list recycles the row.
 */
package com.valtavo.hc.zhipin.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用ViewHolder: 一个列表项的视图, 已找到的子视图按id缓存
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<>();
	private final View mConvertView;

	protected ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * Reuses the holder of a recycled row, or inflates layoutId into a new row.
	 */
	public static ViewHolder getViewHolder(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A row tagged with anything else was not made here, so a new row is inflated instead of
		// reusing it.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			return (ViewHolder) convertView.getTag();
		}
		return new ViewHolder(context, parent, layoutId);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = mConvertView.findViewById(id);
			// An id that is not found is stored as null, and get then returns null again, so that
			// id is searched anew on each call.
			mViews.put(id, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}
}
