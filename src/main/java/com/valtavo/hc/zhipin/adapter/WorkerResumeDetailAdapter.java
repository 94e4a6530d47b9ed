/*
 * Binds résumé history rows, either education or work, as chosen by the flag given to the
 * constructor. Each row shows a name, a "start - end" line and a "first | second" line built in
 * one reused StringBuffer.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;
import java.util.Map;

public class WorkerResumeDetailAdapter extends CommonAdapter<Map<String, Object>> {
	
	private Context context;
	private List<Map<String, Object>> mDataList;
	private StringBuffer mSb;
	/**
	 * Fixed at construction; it picks which key set every row reads, so one list cannot mix
	 * education and work entries.
	 */
	private boolean isEdu;
	
	@SuppressWarnings("unchecked")
	public WorkerResumeDetailAdapter(Context context, List<Map<String, Object>> dataList, boolean isEdu) {
		super(dataList, context, R.layout.worker_resume_detail_item);
		this.context = context;
		mDataList = dataList;
		this.isEdu = isEdu;
		mSb = new StringBuffer();
	}
	
	@Override
	protected void setViewInfo(ViewHolder holder, Map<String, Object> map, int position) {
		TextView title = (TextView) holder.findViewById(R.id.detail_item_title);
		TextView date = (TextView) holder.findViewById(R.id.detail_item_date);
		TextView company = (TextView) holder.findViewById(R.id.detail_item_company);
		
		// Education rows need "edu_school", "edu_start_date", "edu_end_date", "edu_major" and
		// "edu_experience"; a missing key throws NullPointerException.
		if (isEdu) {
			title.setText(map.get("edu_school").toString());
			
			mSb.setLength(0);
			mSb.append(map.get("edu_start_date").toString()).append(" - ").append(map.get("edu_end_date").toString());
			date.setText(mSb.toString());
			mSb.setLength(0);
			// Start "S" and end "E" give "S - E", and major "M" with experience "X" gives "M | X".
			mSb.append(map.get("edu_major").toString()).append(" | ").append(map.get("edu_experience").toString());
			company.setText(mSb.toString());
		} else {
			// Work rows need "cp_name", "work_start_date", "work_end_date", "title" and
			// "sub_category".
			title.setText(map.get("cp_name").toString());
			
			mSb.setLength(0);
			mSb.append(map.get("work_start_date").toString()).append(" - ").append(map.get("work_end_date").toString());
			date.setText(mSb.toString());
			mSb.setLength(0);
			mSb.append(map.get("title").toString()).append(" | ").append(map.get("sub_category").toString());
			company.setText(mSb.toString());
		}
	}
}
