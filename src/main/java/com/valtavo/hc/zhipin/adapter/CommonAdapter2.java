/*
 * Base adapter for lists whose first row is a header, second row a banner and remaining rows
 * ordinary items, each drawn from its own layout. getView picks the layout and abstract hook by
 * position: 0 uses mLayoutId2 with setViewHead, 1 uses mLayoutId3 with setViewBanner, and any
 * later position uses mLayoutId with setViewInfo. ViewHolder2.getViewHolder supplies the holder
 * for the chosen layout and the subclass fills it in.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valtavo.hc.zhipin.adapter.holder.ViewHolder2;

import java.util.List;

/**
 * Item有不同的布局的代码封装
 * 
 */
public abstract class CommonAdapter2<T> extends BaseAdapter {

	private List<T> mDataList;
	private Context mContext;
	/**
	 * Layout for ordinary rows; mLayoutId2 is the header layout and mLayoutId3 the banner layout.
	 */
	private int mLayoutId;
	private int mLayoutId2;
	private int mLayoutId3;

	public CommonAdapter2(List<T> mDataList, Context mContext, int mLayoutId, int mLayoutId2, int mLayoutId3) {
		this.mDataList = mDataList;
		this.mContext = mContext;
		this.mLayoutId = mLayoutId;
		this.mLayoutId2 = mLayoutId2;
		this.mLayoutId3 = mLayoutId3;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder = null;

		// Positions 0 and 1 always get the header and banner, so the data list's first two entries
		// feed those rows rather than ordinary items.
		if (pos == 0) {
			viewHolder = ViewHolder2.getViewHolder(mContext, convertView, parent, mLayoutId2);
			setViewHead(viewHolder, getItem(0), 0);
			convertView = viewHolder.getConvertView();

		} else if (pos == 1) {
			viewHolder = ViewHolder2.getViewHolder(mContext, convertView, parent, mLayoutId3);
			setViewBanner(viewHolder, getItem(1), 1);
			convertView = viewHolder.getConvertView();

		} else {
			if (viewHolder == null) {
				viewHolder = ViewHolder2.getViewHolder(mContext, convertView, parent, mLayoutId);
				setViewInfo(viewHolder, getItem(pos), pos);
				viewHolder.getConvertView().setTag(pos);
				convertView = viewHolder.getConvertView();
			} else {
				convertView = (View) viewHolder.getConvertView().getTag();
			}
		}

		return convertView;
	}

	protected abstract void setViewHead(ViewHolder2 viewHolder, T t, int position);

	protected abstract void setViewBanner(ViewHolder2 viewHolder, T t, int position);

	protected abstract void setViewInfo(ViewHolder2 viewHolder, T t, int position);

}
