/*
 * Binds candidate rows for a list with one layout through CommonAdapter. Avatar, name and
 * education come from the nested user map. Title, city, work_year and salary are required
 * top-level keys, while self_summary and updated_at are optional and handled when missing.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

public class BossHomeAdapter2 extends CommonAdapter<Map<String, Object>> {

    private Context mContext;
    private List<Map<String, Object>> mDataList;
    /**
     * One buffer is reused for every row and cleared before each info line is built.
     */
    private StringBuffer mSb;

    public BossHomeAdapter2(Context mContext, List<Map<String, Object>> mDataList) {
        super(mDataList, mContext, R.layout.boss_home_item_new);
        this.mContext = mContext;
        this.mDataList = mDataList;
        mSb = new StringBuffer();
    }

    @Override
    protected void setViewInfo(ViewHolder holder, Map<String, Object> map, int position) {
        TextView name = (TextView) holder.findViewById(R.id.boss_collect_item_position);
        TextView posInfo = (TextView) holder.findViewById(R.id.boss_collect_item_info);
        TextView intro = (TextView) holder.findViewById(R.id.boss_collect_item_intro);
        TextView rsInfo = (TextView) holder.findViewById(R.id.boss_home_item_info);
        TextView time = (TextView) holder.findViewById(R.id.boss_collect_item_time);
        ImageView avatar = (ImageView) holder.findViewById(R.id.boss_collect_item_avatar);
        // The user map, with its avatar, name and highest_edu keys, must be present, since
        // toString on a missing value throws.
        Map<String, Object> userMap = (Map<String, Object>) map.get("user");
        //   设置头像
        ImageLoaderUtils.getInstance().displayAvatar(mContext, userMap.get("avatar").toString(), avatar);
        name.setText(userMap.get("name").toString());
        posInfo.setText(map.get("title").toString());
        //个人简介
        if (map.containsKey("self_summary")) {
            intro.setText(map.get("self_summary").toString());
        } else {
            // A missing summary is set to the empty string so a recycled row does not keep the
            // earlier row's text.
            intro.setText("");
        }
        //如果@map中包含“updated_at”,就显示时间，否则就隐藏时间
        if (map.containsKey("updated_at")) {
            time.setVisibility(View.VISIBLE);
            time.setText(map.get("updated_at").toString());
        } else {
            // GONE removes the time view from the layout when the map has no updated_at.
            time.setVisibility(View.GONE);
        }
        mSb.setLength(0);
        // Joins city, work years, education and salary with "  |  ", the same form BossHomeAdapter
        // uses.
        mSb.append(map.get("city").toString())
                .append("  |  ")
                .append(map.get("work_year").toString())
                .append("  |  ")
                .append(userMap.get("highest_edu").toString())
                .append("  |  ")
                .append(map.get("salary").toString());
        rsInfo.setText(mSb.toString());
    }
}
