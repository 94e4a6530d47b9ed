/*
 * Binds job rows from a single item layout. Unlike WorkerHomeAdapter, it puts the raw "updated_at"
 * value in the distance field instead of computing a distance, and it clears the company name when
 * it is absent. The summary and boss lines are built the same way, in one reused StringBuffer.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

public class WorkerHomeAdapter2 extends CommonAdapter<Map<String, Object>> {
	
	private Context context;
	private List<Map<String, Object>> mDataList;

	private LatLng location;
	private StringBuffer mSb;
	
	@SuppressWarnings("unchecked")
	public WorkerHomeAdapter2(Context context, List<Map<String, Object>> dataList) {
		super(dataList, context, R.layout.worker_home_item_new);
		this.context = context;
		mDataList = dataList;
		mSb = new StringBuffer();
	}
	
	public void setLocation(LatLng location) {
		this.location = location;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void setViewInfo(ViewHolder holder, Map<String, Object> map, int position) {
		TextView title = (TextView) holder.findViewById(R.id.worker_home_item_title);
		TextView cpSubName = (TextView) holder.findViewById(R.id.worker_home_item_cp_sub_name);
		TextView salary = (TextView) holder.findViewById(R.id.worker_home_item_salary);
		TextView jdInfo = (TextView) holder.findViewById(R.id.worker_home_item_jd_info);
		TextView bossInfo = (TextView) holder.findViewById(R.id.worker_home_item_boss_info);
		TextView distance = (TextView) holder.findViewById(R.id.worker_home_item_distance);
		ImageView avatar = (ImageView) holder.findViewById(R.id.worker_home_item_avatar);
		
		salary.setText(map.get("salary").toString());
		title.setText(map.get("title").toString());
		// The distance view is reused here to show "updated_at" as plain text, and is hidden when
		// that key is missing.
		if (map.containsKey("updated_at")) {
			distance.setVisibility(View.VISIBLE);
			distance.setText(map.get("updated_at").toString());
		} else {
			distance.setVisibility(View.GONE);
		}
		
		Map<String, Object> userMap = (Map<String, Object>) map.get("user");
		ImageLoaderUtils.getInstance().displayAvatar(context, userMap.get("avatar").toString(), avatar);
		
		Map<String, Object> cpMap = (Map<String, Object>) map.get("cp");
		if (cpMap.containsKey("sub_name") && !TextUtils.isEmpty(cpMap.get("sub_name").toString())) {
			cpSubName.setText(cpMap.get("sub_name").toString());
		} else {
			// Cleared explicitly so a recycled row does not keep the previous company name.
			cpSubName.setText("");
		}
		
		// A separator goes before a non-empty part only if the text so far is non-empty, so "A",
		// "B", "C" gives "A  |  B  |  C".
		mSb.setLength(0);
		mSb.append(map.get("city").toString());
		if (mSb.length() > 0 && !TextUtils.isEmpty(map.get("work_year").toString())) {
			mSb.append("  |  ");
		}
		mSb.append(map.get("work_year").toString());
		if (mSb.length() > 0 && !TextUtils.isEmpty(map.get("education").toString())) {
			mSb.append("  |  ");
		}
		mSb.append(map.get("education").toString());
		jdInfo.setText(mSb.toString());
		mSb.setLength(0);
		// The boss line is the user's name, then " · " and the title when both are non-empty; "N"
		// and "T" give "N · T".
		mSb.append(userMap.get("name").toString());
		
		if (userMap.containsKey("title") && !TextUtils.isEmpty(userMap.get("title").toString())) {
			if (mSb.length() > 0) {
				mSb.append(" · ");
			}
			mSb.append(userMap.get("title").toString());
		}
		
		bossInfo.setText(mSb.toString());
	}
}
