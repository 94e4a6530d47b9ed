/*
 * Binds city maps to rows in either picker column, inflating the left or right layout by type and
 * caching the found views in a JobClsUI tag. Only the left column shows a selection: the row at
 * the position from setSelected gets blue text on white, and every other row gray text on the main
 * background. setSelected only records the position, so the highlight moves on the next bind.
 */
package com.valtavo.hc.zhipin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

import java.util.List;
import java.util.Map;

/**
 * 
 * 城市选择界面视图的内部适配器
 */
@SuppressLint("InflateParams")
public class CityAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mDataList;
	/**
	 * Starts at 0, so the first left-column row is highlighted until setSelected names another.
	 */
	private int mPos;
	/**
	 * Fixed for the adapter's life, so recycled rows always come from the same layout this adapter
	 * inflates.
	 */
	private int type;

	/**
	 * 构造一个城市适配器
	 * 
	 * @param context
	 *            调用该适配器的视图的上下文
	 * @param list
	 *            要绑定的城市列表
	 * @param type
	 *            城市类型(1：左侧的省份城市；2：右侧的市或镇或区)
	 */
	public CityAdapter(Context context, List<Map<String, Object>> list, int type) {
		mContext = context;
		mDataList = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JobClsUI jobClsUI;

		// Views are looked up only when a row is inflated; recycled rows reuse the holder kept in
		// their tag.
		if (convertView == null) {
			jobClsUI = new JobClsUI();
			if (type == 1) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.city_item_left, null);
				jobClsUI.text = ((TextView) convertView.findViewById(R.id.job_cls_item_left_content));
				jobClsUI.img = ((ImageView) convertView.findViewById(R.id.job_cls_item_left_img));
			} else if (type == 2) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.city_item_right, null);
				jobClsUI.text = ((TextView) convertView.findViewById(R.id.job_cls_item_right_content));
				jobClsUI.img = ((ImageView) convertView.findViewById(R.id.job_cls_item_right_img));
			}
			convertView.setTag(jobClsUI);
		} else {
			jobClsUI = (JobClsUI) convertView.getTag();
		}

		Map<String, Object> map = mDataList.get(position);
		jobClsUI.text.setText(map.get("name").toString());
		// Right-column rows keep their layout's colors; left-column rows are recolored on every
		// bind, which also clears the highlight from a recycled row that held it before.
		if(type == 1) {
			if (position == mPos) {
				// The background goes on the label's parent view so the whole row, not only the
				// text, shows the selected state.
				jobClsUI.text.setTextColor(mContext.getResources().getColor(com.liu.chat.act.R.color.blue));
				((View) jobClsUI.text.getParent()).setBackgroundColor(mContext.getResources().getColor(R.color.white));
			} else {
				jobClsUI.text.setTextColor(mContext.getResources().getColor(R.color.gray));
				((View) jobClsUI.text.getParent()).setBackgroundColor(mContext.getResources().getColor(com.liu.chat.act.R.color.main_bg));
			}
		}
		return convertView;
	}

	/**
	 * 设置选中的位置
	 * 
	 * @param position
	 *            选中的城市所处的位置
	 */
	public void setSelected(int position) {
		// Stores the position only; nothing repaints until the list binds its rows again, for
		// example after notifyDataSetChanged.
		this.mPos = position;
	}

	static class JobClsUI {
		private TextView text;
		private ImageView img;
	}
}
