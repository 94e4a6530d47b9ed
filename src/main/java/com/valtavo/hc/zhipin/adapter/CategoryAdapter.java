/*
 * Binds each top-level category map to a row showing its name, an icon chosen by row position, a
 * summary of its sub_category names and a nested grid of those sub-categories. Each row's grid
 * gets its own CategorySubAdapter carrying the parent map, and this adapter listens for clicks on
 * every such grid. A tap combines the parent's id and name with the tapped child's into a Category
 * and passes it to the registered OnSelectCategoryListener.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;
import com.valtavo.hc.zhipin.entity.Category;

import java.util.List;
import java.util.Map;

/**
 * 类别FragmentAdapter
 */
public class CategoryAdapter extends CommonAdapter<Map<String, Object>> implements AdapterView.OnItemClickListener {

	/**
	 * Icons are picked by row position, so the category list must hold no more than these seven
	 * entries.
	 */
	private int[] mImgs = new int[] { R.drawable.icon_type_1, R.drawable.icon_type_2, R.drawable.icon_type_3, R.drawable.icon_type_4, R.drawable.icon_type_5, R.drawable.icon_type_6, R.drawable.icon_type_7 };

	private Context mContext;
	/**
	 * Optional; while unset, grid taps still build a Category but report it to nobody.
	 */
	private OnSelectCategoryListener mOnSelectCategoryListener;

	public CategoryAdapter(List<Map<String, Object>> mDataList, Context mContext) {
		super(mDataList, mContext, R.layout.category_item);
		this.mContext = mContext;
	}

	@Override
	protected void setViewInfo(ViewHolder viewHolder, Map<String, Object> map, int position) {
		((TextView) viewHolder.findViewById(R.id.category_item_)).setText(map.get("name").toString());
		((ImageView) viewHolder.findViewById(R.id.iv_type)).setImageResource(mImgs[position]);

		List<Map<String, Object>> dataList = (List<Map<String, Object>>) map.get("sub_category");
		GridView gridView = (GridView) viewHolder.findViewById(R.id.category_item_grid);
		TextView tv = (TextView) viewHolder.findViewById(R.id.category_item_details);

		StringBuffer sb = new StringBuffer("");
		// A null or empty sub-category list leaves the summary blank; names A, B and C give "A | B
		// | C", the separator going before every name but the first.
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				if (i != 0)
					sb.append(" | ");
				sb.append(dataList.get(i).get("name").toString());
			}
		}
		tv.setText(sb.toString());

		// A new sub-adapter is made on every bind; storing the parent map on it is what lets
		// onItemClick recover which category the tapped grid belongs to.
		CategorySubAdapter categorySubAdapter = new CategorySubAdapter(dataList, mContext);
		categorySubAdapter.setCategoryMap(map);
		gridView.setAdapter(categorySubAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent is one of the grids wired in setViewInfo, so its adapter is the
		// CategorySubAdapter that holds the parent map.
		CategorySubAdapter adapter = (CategorySubAdapter) parent.getAdapter();
		Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
		Map<String, Object> categoryMap = adapter.getCategoryMap();
		Category category = new Category();
		// Ids go through toString and parseInt, so they must print as plain integers such as "12";
		// a value printing as "12.0" throws NumberFormatException.
		category.setpId(Integer.parseInt(categoryMap.get("id").toString()));
		category.setpName(categoryMap.get("name").toString());

		category.setcId(Integer.parseInt(map.get("id").toString()));
		category.setcName(map.get("name").toString());

		if (mOnSelectCategoryListener != null)
			mOnSelectCategoryListener.getSelectCategroy(category);
	}

	/**
	 * 选择类别项的监听器
	 */
	public interface OnSelectCategoryListener {
		void getSelectCategroy(Category category);
	}

	/**
	 * 添加监听器
	 */
	public void setmOnSelectCategoryListener(OnSelectCategoryListener listener) {
		mOnSelectCategoryListener = listener;
	}

}
