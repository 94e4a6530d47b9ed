/*
 * Binds each sub-category map to a grid cell showing its "name", and carries the parent category
 * map that CategoryAdapter sets on it and reads back when a cell is tapped.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 子类别FragmentAdapter
 * 
 */
public class CategorySubAdapter extends CommonAdapter<Map<String, Object>> {

	/**
	 * Parent category; null until setCategoryMap runs, and CategoryAdapter reads its "id" and
	 * "name".
	 */
	private Map<String, Object> mCategoryMap;

	public CategorySubAdapter(List<Map<String, Object>> mDataList, Context mContext) {
		super(mDataList, mContext, R.layout.category_sub_item);
	}

	@Override
	protected void setViewInfo(ViewHolder viewHolder, Map<String, Object> map, int position) {
		((TextView) viewHolder.findViewById(R.id.category_sub_item_)).setText(map.get("name").toString());
	}

	public Map<String, Object> getCategoryMap() {
		return mCategoryMap;
	}

	public void setCategoryMap(Map<String, Object> mCategoryMap) {
		this.mCategoryMap = mCategoryMap;
	}

}
