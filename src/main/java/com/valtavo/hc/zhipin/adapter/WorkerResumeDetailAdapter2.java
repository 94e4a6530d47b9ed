/*
 * Binds résumé history rows as a timeline, education or work by flag. The first row shows one
 * connector view and later rows show the other. Dots in dates become dashes, and a read-only mode
 * dims the text colour.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;
import java.util.Map;

public class WorkerResumeDetailAdapter2 extends CommonAdapter<Map<String, Object>> {
	
	private Context context;
	private List<Map<String, Object>> mDataList;
	private StringBuffer mSb;
	private boolean isEdu;
	/**
	 * When false, all three text views are recoloured to black_light; when true, the layout's own
	 * colours stay.
	 */
	private boolean isEdit;
	
	@SuppressWarnings("unchecked")
	public WorkerResumeDetailAdapter2(Context context, List<Map<String, Object>> dataList, boolean isEdu, boolean isEdit) {
		super(dataList, context, R.layout.worker_resume_detail_item_2);
		this.context = context;
		mDataList = dataList;
		this.isEdu = isEdu;
		this.isEdit = isEdit;
		mSb = new StringBuffer();
	}
	
	@Override
	protected void setViewInfo(ViewHolder holder, Map<String, Object> map, int position) {
		TextView title = (TextView) holder.findViewById(R.id.detail_item_title);
		TextView date = (TextView) holder.findViewById(R.id.detail_item_date);
		TextView company = (TextView) holder.findViewById(R.id.detail_item_company);
		View line = holder.findViewById(R.id.detail_item_line);
		View lineCross = holder.findViewById(R.id.detail_item_line_cross);
		// Exactly one of the two connector views shows: "line" on row 0 and "lineCross" on every
		// later row.
		line.setVisibility(position == 0? View.VISIBLE : View.GONE);
		lineCross.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
		
		if (!isEdit) {
			title.setTextColor(context.getResources().getColor(com.liu.chat.act.R.color.black_light));
			date.setTextColor(context.getResources().getColor(com.liu.chat.act.R.color.black_light));
			company.setTextColor(context.getResources().getColor(com.liu.chat.act.R.color.black_light));
		}
		
		if (isEdu) {
			title.setText(map.get("edu_school").toString());
			
			mSb.setLength(0);
			// Every "." becomes "-", so "A.B" shows as "A-B". Education ranges use a wider "  -  "
			// separator than the " - " used for work.
			mSb.append(map.get("edu_start_date").toString().replace(".", "-")).append("  -  ").append(map.get("edu_end_date").toString().replace(".", "-"));
			date.setText(mSb.toString());
			mSb.setLength(0);
			mSb.append(map.get("edu_major").toString()).append("  |  ").append(map.get("edu_experience").toString());
			company.setText(mSb.toString());
		} else {
			title.setText(map.get("cp_name").toString());
			
			mSb.setLength(0);
			mSb.append(map.get("work_start_date").toString().replace(".", "-")).append(" - ").append(map.get("work_end_date").toString().replace(".", "-"));
			date.setText(mSb.toString());
			// An empty sub_category shows the job title alone; otherwise the line is "title  |
			// sub_category". A missing key still throws NullPointerException.
			if (map.get("sub_category").toString().equals("")) {
				company.setText(map.get("title").toString());
			} else {
				mSb.setLength(0);
				mSb.append(map.get("title").toString()).append("  |  ").append(map.get("sub_category").toString());
				company.setText(mSb.toString());
			}
			
		}
	}
}
