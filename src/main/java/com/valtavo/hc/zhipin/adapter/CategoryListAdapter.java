package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * One column of the two-level picker in CategroyAct: rows are maps shown by "name".
 */
public class CategoryListAdapter extends CommonAdapter<Map<String, Object>> {

	/** 1: parent list, 2: sub list */
	private int mType;
	private int mSelectedPosition;

	public CategoryListAdapter(Context context, List<Map<String, Object>> mDataList, int type) {
		super(mDataList, context, android.R.layout.simple_list_item_1);
		this.mType = type;
	}

	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
	}

	/**
	 * The parent list (grey background) shows its selected row white, like the sub list beside
	 * it. The first parent starts selected, as CategroyAct preselects it.
	 */
	@Override
	protected void setViewInfo(ViewHolder holder, Map<String, Object> map, int position) {
		TextView name = holder.findViewById(android.R.id.text1);
		name.setText(map.get("name").toString());
		holder.getConvertView().setBackgroundColor(mType == 1 && position == mSelectedPosition ? Color.WHITE : Color.TRANSPARENT);
	}
}
