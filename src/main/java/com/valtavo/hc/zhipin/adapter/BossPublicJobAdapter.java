/*
 * Binds each published job row with its title, browse count and favorite count through
 * CommonAdapter. The state value decides whether the invisible label is shown and which icons are
 * used.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;
import java.util.Map;

public class BossPublicJobAdapter extends CommonAdapter<Map<String, Object>> {

    private Context mContext;

    public BossPublicJobAdapter(Context mContext, List<Map<String, Object>> mDataList) {
        super(mDataList, mContext, R.layout.boss_public_job_item);
        this.mContext = mContext;
    }

    @Override
    protected void setViewInfo(ViewHolder holder, Map<String, Object> map, int position) {

        TextView jobName = (TextView) holder.findViewById(R.id.public_item_job_name);
        TextView browseNum = (TextView) holder.findViewById(R.id.public_item_borwse);
        TextView collectNum = (TextView) holder.findViewById(R.id.public_item_collect);
        TextView invisible = (TextView) holder.findViewById(R.id.public_item_invisible);
        ImageView browse = (ImageView) holder.findViewById(R.id.public_item_browse_img);
        ImageView heart = (ImageView) holder.findViewById(R.id.public_item_heart_img);
        //   设置数据
        jobName.setText(map.get("title").toString());
        browseNum.setText(map.get("browser_num").toString());
        collectNum.setText(map.get("favorite_num").toString());
        // state must be a numeric string, since Integer.parseInt throws NumberFormatException on
        // anything else.
        int state = Integer.parseInt(map.get("state").toString());
        // Only state 1 hides the invisible label and sets the browse and favorite icons. Any other
        // state shows the label and leaves the icons as they were.
        if (state == 1) {
            //发布成功
            invisible.setVisibility(View.GONE);
            //   设置图标
            browse.setImageResource(R.drawable.icon_ll);
            heart.setImageResource(R.drawable.icon_sc);
        } else {
            invisible.setVisibility(View.VISIBLE);
        }
    }
}
