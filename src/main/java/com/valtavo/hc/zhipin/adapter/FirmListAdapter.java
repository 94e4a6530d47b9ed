/*
 * Shows a list of firms, each entry a map whose nested "userinfo" map supplies logo, name,
 * introduction, size and boss tags, while the entry's own "count" and "newJd" drive the hot-jobs
 * line. Row views are cached in a ViewHold tag, and one StringBuffer is cleared and reused to
 * build both the info line and the HTML hot-jobs text. Clicks on views wired to this adapter are
 * passed on to the InnerItemOnClickListener.
 */
package com.valtavo.hc.zhipin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

public class FirmListAdapter extends BaseAdapter implements View.OnClickListener {
	
	private static final int IS_ME = 1;
	private static final int OTHER = 0;
	
	private List<Map<String, Object>> firmList;
	private Map<String, Object> dataMap;
	private Context context;
	private InnerItemOnClickListener mListener;
	/**
	 * Shared by all rows; setLength(0) before each build keeps one row's text out of the next.
	 */
	private StringBuffer mSb;
	/**
	 * Holds the holder of the row bound last and is reassigned on every getView call.
	 */
	private ViewHold viewHold;
	
	public FirmListAdapter(Context context,List<Map<String, Object>> firmList){
		this.firmList = firmList;
		this.context = context;
		mSb = new StringBuffer();
		
	}

	
	/**
	 * A single row type, so every recycled view carries a ViewHold tag.
	 */
	public int getItemViewType(int position) {
		return 0;
	}

	
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return firmList.size();
	}

	@Override
	public Object getItem(int position) {
		return firmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.worker_firm_item2, parent,false);
			
			viewHold = new ViewHold();
			viewHold.iv_head =  convertView.findViewById(R.id.firm_avatar);
			viewHold.tv_name =  convertView.findViewById(R.id.firm_name);
			viewHold.tv_info = convertView.findViewById(R.id.firm_info);
			viewHold.tv_intro = convertView.findViewById(R.id.firm_intro);
			viewHold.tv_hotJd = convertView.findViewById(R.id.firm_hot_jd);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold)convertView.getTag();
		}
		
		dataMap = firmList.get(position);
		
		// From here dataMap points at the nested firm details, while "count" and "newJd" are still
		// read from the outer entry.
		dataMap = (Map<String, Object>) dataMap.get("userinfo");
		
		ImageLoaderUtils.getInstance().displayAvatar2(context, dataMap.get("cp_logo").toString(), viewHold.iv_head);
		viewHold.tv_name.setText(dataMap.get("cp_name").toString());
		viewHold.tv_intro.setText(dataMap.get("cp_intr").toString());
		
		List<Map<String, Object>> tags = (List<Map<String, Object>>) dataMap.get("tag_boss");
		int size = tags.size();
		
		// Tags are joined with "/" and the size follows; tags Java and Go with size 20-99 give
		// "Java/Go  |  20-99", and no tags give "  |  20-99".
		mSb.setLength(0);
		for(int i = 0; i < size; i++){
			if(mSb.length() > 0) {
				mSb.append("/");
			}
			mSb.append(tags.get(i).get("name").toString());
		}
		mSb.append("  |  ").append(dataMap.get("cp_size").toString());
		
		viewHold.tv_info.setText(mSb.toString());
		
		// A count of 0 hides the hot-jobs line but keeps its space, since INVISIBLE still takes
		// layout room.
		int count = Integer.parseInt(firmList.get(position).get("count").toString());
		if(count != 0){
			viewHold.tv_hotJd.setVisibility(View.VISIBLE);
			mSb.setLength(0);
			// The blue color is written into the font tag as the int from ContextCompat.getColor
			// and parsed by Html.fromHtml; newJd "Engineer" with count 3 reads 热招：Engineer 等3个职位
			// with the title in blue.
			mSb.append("热招：").append("<font color=")
				.append(ContextCompat.getColor(context, com.liu.chat.act.R.color.blue))
				.append(">").append(firmList.get(position).get("newJd"))
				.append("</font>").append(" 等").append(count).append("个职位");
			// API 24 added the flags overload of fromHtml; older releases take the one-argument
			// form.
			if(android.os.Build.VERSION.SDK_INT >= 24){
				viewHold.tv_hotJd.setText(Html.fromHtml(mSb.toString(),Html.FROM_HTML_MODE_LEGACY));
			}else {
				viewHold.tv_hotJd.setText(Html.fromHtml(mSb.toString()));
			}
		} else {
			viewHold.tv_hotJd.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {

		// setOnInnerItemOnClickListener must run before any click arrives, because mListener is
		// called without a null check.
		mListener.itemClick(v);
	}
	
	public void setOnInnerItemOnClickListener(InnerItemOnClickListener listener){
		this.mListener=listener;
	}

	class ViewHold {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_info;
		TextView tv_intro;
		TextView tv_hotJd;
	}
	
	public interface InnerItemOnClickListener {
		public void itemClick(View v);
	}

}
