/*
 * Shows drawable resource ids in image_item cells, setting each id straight onto the cell's
 * ImageView through the CommonAdapter binding hook.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;

/**
 * 图标FragmentAdapter
 * 
 */
public class ImageAdapter extends CommonAdapter<Integer> {

	public ImageAdapter(Context mContext, List<Integer> mImgs) {
		super(mImgs, mContext, R.layout.image_item);
	}

	@Override
	protected void setViewInfo(ViewHolder viewHolder, Integer imageId, int position) {
		((ImageView) viewHolder.findViewById(R.id.image_item_img)).setImageResource(imageId.intValue());
	}
	
}
