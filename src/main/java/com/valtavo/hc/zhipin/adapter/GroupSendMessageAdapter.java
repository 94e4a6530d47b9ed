/*
 * Lists group-send recipients, each row showing the entry's "title" and the avatar from its "user"
 * map beside a checkbox. Checkbox states live in mCheck keyed by row position rather than on the
 * recycled views, so scrolling cannot carry one row's tick onto another. getCheck exposes that map
 * so the caller can see which positions are ticked.
 */
package com.valtavo.hc.zhipin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSendMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String,Object>> mData;
	/**
	 * Keys are boxed Integer row positions and values Boolean states; a position gets a key only
	 * once its row has been bound.
	 */
	private Map<Object,Object> mCheck;
	
	/**
	 * Scratch field holding the user map of the row bound last.
	 */
	private Map<String,Object> mUser;
	
	public GroupSendMessageAdapter(Context context,List<Map<String,Object>> list) {
		mContext = context;
		mData = list;
		mCheck = new HashMap<>();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder mHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_send_message_item, null);
			mHolder = new ViewHolder();
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// The views are looked up on every bind, not only on inflation, so the holder is refreshed
		// each time.
		mHolder.mAvatar = convertView.findViewById(R.id.iv_avatar);
		mHolder.mTitle = convertView.findViewById(R.id.tv_title);
		mHolder.mCheckBox = convertView.findViewById(com.app.hubert.guide.R.id.checkbox);

		mHolder.mTitle.setText(mData.get(position).get("title").toString());
		
		mUser = (Map<String, Object>) mData.get(position).get("user");
		
		ImageLoaderUtils.getInstance().displayAvatar3(mContext, mUser.get("avatar").toString(), mHolder.mAvatar);
		
		// The first bind of a row marks it checked in mCheck; every bind shows the stored
		// state. The listener set afterwards records later changes under this row's position.
		mHolder.mCheckBox.setOnCheckedChangeListener(null);
		// Detaching the old listener beforehand stops the setChecked below from firing a recycled
		// box's previous lambda, which would write this row's state under the earlier row's
		// position.
		if(!mCheck.containsKey(position)) {
			mCheck.put(position, true);
		}
		mHolder.mCheckBox.setChecked((Boolean) mCheck.get(position));
		mHolder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mCheck.put(position, isChecked));
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView mAvatar;
		TextView mTitle;
		CheckBox mCheckBox;
	}
	
	/**
	 * Returns the live map, not a copy; rows never bound have no key, so its size can be below
	 * getCount.
	 */
	public Map<Object,Object> getCheck() {
		return mCheck;
	}
}
