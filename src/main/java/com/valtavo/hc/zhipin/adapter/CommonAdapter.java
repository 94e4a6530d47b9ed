/*
 * Base for list adapters that draw every row from one layout. getView gets a ViewHolder for the
 * row, reusing a recycled one where possible. It then passes the holder, the item and the position
 * to the subclass's setViewInfo, which fills the row. The list is held by reference, so the
 * owner's changes show after notifyDataSetChanged.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;

/**
 * 单一布局Item的代码封装: 子类只在setViewInfo中填充一行
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private List<T> mDataList;
	private Context mContext;
	private int mLayoutId;

	public CommonAdapter(List<T> mDataList, Context mContext, int mLayoutId) {
		this.mDataList = mDataList;
		this.mContext = mContext;
		this.mLayoutId = mLayoutId;
	}

	/**
	 * A null list counts as empty: CategoryAdapter gives each grid the possibly missing
	 * sub_category list.
	 */
	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so rows have no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.getViewHolder(mContext, convertView, parent, mLayoutId);
		setViewInfo(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	protected abstract void setViewInfo(ViewHolder viewHolder, T t, int position);

}
