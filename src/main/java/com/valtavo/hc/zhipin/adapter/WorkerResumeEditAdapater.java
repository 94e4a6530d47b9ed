/*
 * Binds the rows of the résumé edit list. Each row shows only the school or company name and a
 * "start - end" date range, chosen by the isEdu flag.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;
import java.util.Map;

public class WorkerResumeEditAdapater extends CommonAdapter<Map<String, Object>> {

	private StringBuffer mSb;
	private boolean isEdu;
	
	@SuppressWarnings("unchecked")
	public WorkerResumeEditAdapater(Context context, List<Map<String, Object>> mDataList, boolean isEdu) {
		super(mDataList, context, R.layout.worker_resume_edit_item);
		this.isEdu = isEdu;
		mSb = new StringBuffer();
	}
	
	@Override
	protected void setViewInfo(ViewHolder holder, Map<String, Object> map, int position) {
		TextView company = (TextView) holder.findViewById(R.id.edit_item_company);
		TextView date = (TextView) holder.findViewById(R.id.edit_item_date);
		
		// Education rows read "edu_school" and the edu_ dates, work rows read "cp_name" and the
		// work_ dates; start "S" and end "E" give "S - E".
		if (isEdu) {
			company.setText(map.get("edu_school").toString());
			
			mSb.setLength(0);
			mSb.append(map.get("edu_start_date").toString()).append(" - ").append(map.get("edu_end_date").toString());
			date.setText(mSb.toString());
		} else {
			company.setText(map.get("cp_name").toString());
			
			mSb.setLength(0);
			mSb.append(map.get("work_start_date").toString()).append(" - ").append(map.get("work_end_date").toString());
			date.setText(mSb.toString());
		}
	}
}
