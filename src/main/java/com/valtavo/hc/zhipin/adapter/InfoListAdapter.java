/*
 * Binds each demand-info map to an info_list_item row that shows only its "name" value, leaving
 * the rest to CommonAdapter.
 */
package com.valtavo.hc.zhipin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 需求信息的FragmentAdapter
 */
public class InfoListAdapter extends CommonAdapter<Map<String, Object>> {

	public InfoListAdapter(Context context, List<Map<String, Object>> mDataList) {
		super(mDataList, context, R.layout.info_list_item);
	}

	/**
	 * Each map must hold a non-null "name", since toString is called on it directly.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	protected void setViewInfo(ViewHolder viewHolder, Map<String, Object> map, int position) {
		((TextView) viewHolder.findViewById(R.id.info_list_item_)).setText(map.get("name").toString());
	}

}
