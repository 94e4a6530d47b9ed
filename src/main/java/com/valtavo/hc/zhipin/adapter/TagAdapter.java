/*
 * Shows a row of tags that are either selected or unselected. Each map supplies a display "name"
 * and a numeric "tag" flag, and the flag picks the background and text colour.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;
import java.util.Map;

public class TagAdapter extends CommonAdapter<Map<String, Object>>  {
    private Context mContext;

    @SuppressWarnings("unused")
    public TagAdapter(Context mContext, List<Map<String, Object>> mDataList) {
        super(mDataList, mContext, R.layout.tag_item);
        this.mContext = mContext;
    }

    @Override
    protected void setViewInfo(ViewHolder holder, Map<String,Object> map, int position) {
        TextView textView = holder.findViewById(R.id.tag_item_);
        // Both "name" and "tag" must be present. The "tag" value must read as an integer, or
        // parseInt throws a NumberFormatException.
        textView.setText(map.get("name").toString());

        // A tag value of 0 gives a blue border with half-black text. Any other value gives a
        // filled blue shape with white text.
        if (Integer.parseInt(map.get("tag").toString())==0){
            textView.setBackgroundResource(R.drawable.shape_blue_border);
            textView.setTextColor(mContext.getResources().getColor(com.liu.chat.act.R.color.black_half));
        }else {
            textView.setBackgroundResource(R.drawable.shape_blue_corner);
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }
}
