/*
 * Lists the companies that viewed the user's profile. Each row shows a name, a viewing time, an
 * avatar, and a subtitle joined from the company sub-name and a title. One shared StringBuffer is
 * cleared and rebuilt on every bind. The divider under the last row is hidden by comparing the
 * position with the same list that was given to the base adapter.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

/**
 * 谁看过我
 */
public class WorkerBeCollectedAdapter extends CommonAdapter<Map<String, Object>> {

    private Context context;
    /**
     * A scratch buffer reused across binds so no new builder is created per row. It is only valid
     * within one setViewInfo call.
     */
    private StringBuffer mSb;
    private List<Map<String, Object>> mDataList;
    private LatLng location;//用户地理位置

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public WorkerBeCollectedAdapter(Context context, List<Map<String, Object>> dataList) {
        super(dataList, context, R.layout.item_worker_be_collected);
        this.context = context;
        this.mDataList = dataList;
        // Created once here. setViewInfo clears it with setLength(0) before each use.
        mSb = new StringBuffer();
    }

    @Override
    protected void setViewInfo(ViewHolder holder, Map<String, Object> map, int position) {
        TextView title = holder.findViewById(R.id.worker_be_collected_item_title);
        TextView titleSub = holder.findViewById(R.id.worker_be_collected_item_title_sub);
        TextView time = holder.findViewById(R.id.worker_be_collected_item_time);
        ImageView avatar = holder.findViewById(R.id.worker_be_collected_item_avatar);
        View bottomLine = holder.findViewById(R.id.worker_be_collected_item_bottom_line);

        // The "name", "updated_at" and "avatar" keys must be present, because toString is called
        // on each value.
        title.setText(map.get("name").toString());
        time.setText(map.get("updated_at").toString() + " 查看过你的资料");
        ImageLoaderUtils.getInstance().displayAvatar(context, map.get("avatar").toString(), avatar);

        mSb.setLength(0);
        // The sub-name and title are joined with " | " only when both are non-empty. Sub-name A
        // and title B give "A | B"; an empty sub-name gives just "B".
        if (map.containsKey("cp_sub_name") && !TextUtils.isEmpty(map.get("cp_sub_name").toString())) {
            mSb.append(map.get("cp_sub_name").toString());
        }
        if (map.containsKey("title") && !TextUtils.isEmpty(map.get("title").toString())) {
            if (mSb.length() > 0) {
                mSb.append(" | ");
            }
            mSb.append(map.get("title").toString());
        }
        titleSub.setText(mSb);



        // Rows are reused, so the divider is set explicitly both ways. Otherwise a recycled last
        // row would keep its hidden divider.
        if (position == mDataList.size() - 1) {
            //如果是最后一个
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
    }
}
