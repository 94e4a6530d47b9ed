/*
 * Fills rows of the worker_home_item_4 layout from listing maps. Title, salary, city, experience
 * and education come from the map itself. The avatar, name and title come from its nested user
 * map, and sub_name, size and coordinates from its nested cp map. A location passed to setLocation
 * turns on a straight-line distance in kilometres to the company. One StringBuffer is cleared and
 * reused to build the subtitle and then the size label.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;
import com.valtavo.hc.zhipin.util.DensityUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

/**
 * 推荐的jd适配器
 * */
public class WorkerHomeAdapter3 extends CommonAdapter3<Map<String, Object>> {

	private Context context;
	private List<Map<String, Object>> mDataList;
	private LatLng location;
	/**
	 * Scratch buffer shared by all rows. It is cleared with setLength(0) before each label is
	 * built so no text carries over.
	 */
	private StringBuffer mSb;

	public WorkerHomeAdapter3(Context context, List<Map<String, Object>> dataList) {
		super(dataList, context, R.layout.worker_home_item_4);
		this.context = context;
		this.mDataList = dataList;
		this.mSb = new StringBuffer();
	}

	/**
	 * Rows bound after this call show a distance. Null, the initial value, keeps it hidden on
	 * every row.
	 */
	public void setLocation(LatLng location) {
		this.location = location;
	}

	@Override
	protected void setViewInfo(ViewHolder holder, Map<String, Object> map, int position) {
		TextView title = (TextView) holder.findViewById(R.id.worker_home_item_title);
		TextView titleSub = (TextView) holder.findViewById(R.id.worker_home_item_title_sub);
		TextView salary = (TextView) holder.findViewById(R.id.worker_home_item_salary);
		TextView companySize = (TextView) holder.findViewById(R.id.worker_home_item_size);
		TextView city = (TextView) holder.findViewById(R.id.worker_collect_item_city);
		TextView years = (TextView) holder.findViewById(R.id.worker_collect_item_years);
		TextView education = (TextView) holder.findViewById(R.id.worker_collect_item_education);
		TextView distance = (TextView) holder.findViewById(R.id.worker_home_item_distance);
		ImageView avatar = (ImageView) holder.findViewById(R.id.worker_home_item_avatar);
		title.setText(map.get("title").toString());
		salary.setText(map.get("salary").toString());
		city.setText(map.get("city").toString());
		years.setText(map.get("work_year").toString());
		education.setText(map.get("education").toString());
		Map<String, Object> userMap = (Map<String, Object>) map.get("user");
		ImageLoaderUtils.getInstance().displayAvatar(userMap.get("avatar").toString(), avatar);
		Map<String, Object> cpMap = (Map<String, Object>) map.get("cp");
		// Hidden first because a reused view may still show an earlier row's distance. It is shown
		// again only when there are both a location and usable company coordinates.
		distance.setVisibility(View.GONE);
		if (location != null) {
			if (cpMap.containsKey("lat") && cpMap.containsKey("lon")) {
				LatLng cp_latlon = new LatLng(Double.parseDouble(cpMap.get("lat").toString()),
						Double.parseDouble(cpMap.get("lon").toString()));
				// A 0,0 pair counts as no coordinates, so the distance stays hidden.
				if (cp_latlon.latitude != 0 || cp_latlon.longitude != 0) {
					distance.setVisibility(View.VISIBLE);
					// The distance comes back in metres, so it is divided by 1000. For example,
					// 2345 m becomes 2.345 and prints as "2.3km".
					distance.setText(String.format("%.1f%s", AMapUtils.calculateLineDistance(location, cp_latlon) / 1000F, "km"));
				}
			}
		}
		// Joins the user's name, cp sub_name and user title with " | ", skipping empty parts. The
		// separator is added only after existing text, so an empty name with sub_name "Shop" gives
		// "Shop".
		mSb.setLength(0);
		mSb.append(userMap.get("name").toString());
		if (cpMap.containsKey("sub_name") && !TextUtils .isEmpty(cpMap.get("sub_name").toString())) {
			if (mSb.length() > 0)
				mSb.append(" | ");
			mSb.append(cpMap.get("sub_name").toString());
		}
		if (userMap.containsKey("title") && !TextUtils .isEmpty(userMap.get("title").toString())) {
			if (mSb.length() > 0)
				mSb.append(" | ");
			mSb.append(userMap.get("title").toString());
		}
		titleSub.setText(mSb);
		mSb.setLength(0);
		mSb.append(context.getResources().getString(com.liu.chat.act.R.string.cp_size)).append(cpMap.get("size").toString());
		companySize.setText(mSb.toString());
		// Every row gets 6dp top padding. Only the last row also gets 6dp bottom padding, and
		// other rows reset it to 0 so a reused view does not keep it.
		int val = DensityUtils.dp2Px(context, 6);
		if (position == mDataList.size() - 1)
			holder.getConvertView().setPadding(0, val, 0, val);
		else
			holder.getConvertView().setPadding(0, val, 0, 0);
	}
}
