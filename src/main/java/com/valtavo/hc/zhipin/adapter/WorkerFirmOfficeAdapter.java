/*
 * Binds job postings into a RecyclerView. Each posting shows a title, a salary and a joined city,
 * years and education line. It also shows the poster's avatar, name and title, the company
 * sub-name and a verified badge. When setLocation has supplied the user's position and the company
 * has coordinates, the row also shows the straight-line distance in kilometres. Row clicks go to
 * an optional listener registered with setOnItemClickListener.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

public class WorkerFirmOfficeAdapter extends RecyclerView.Adapter<WorkerFirmOfficeAdapter.ViewHolder> {

    private Context context;
    /**
     * A shared scratch buffer, cleared before each of its two uses in every bind.
     */
    private StringBuffer mSb;
    private List<Map<String, Object>> mDataList;
    private OnItemClickListener mOnItemClickListener = null;
    private LatLng location;//用户地理位置

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public WorkerFirmOfficeAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.mDataList = dataList;
        mSb = new StringBuffer();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.worker_home_item_new, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(mDataList.get(position).get("title").toString());
        holder.salary.setText(mDataList.get(position).get("salary").toString());

        // City, work years and education are joined with "  |  ", e.g. "City  |  3年  |  本科". If
        // the city is empty the line starts with work years. A separator goes before a non-empty
        // part only.
        mSb.setLength(0);
        mSb.append(mDataList.get(position).get("city").toString());
        if (mSb.length() > 0 && !TextUtils.isEmpty(mDataList.get(position).get("work_year").toString())) {
            mSb.append("  |  ");
        }
        mSb.append(mDataList.get(position).get("work_year").toString());
        if (mSb.length() > 0 && !TextUtils.isEmpty(mDataList.get(position).get("education").toString())) {
            mSb.append("  |  ");
        }
        mSb.append(mDataList.get(position).get("education").toString());
        holder.jdInfo.setText(mSb.toString());

        // Each posting must hold a "user" map and a "cp" map, cast unchecked here.
        Map<String, Object> userMap = (Map<String, Object>) mDataList.get(position).get("user");
        ImageLoaderUtils.getInstance().displayAvatar(context, userMap.get("avatar").toString(), holder.avatar);

        //cp位置信息
        Map<String, Object> cpMap = (Map<String, Object>) mDataList.get(position).get("cp");
        // Hidden first so a recycled row does not keep a previous row's distance.
        holder.distance.setVisibility(View.GONE);
        if (location != null && cpMap.containsKey("lat") && cpMap.containsKey("lon")) {
            LatLng cp_latlon = new LatLng(Double.parseDouble(cpMap.get("lat").toString()),
                    Double.parseDouble(cpMap.get("lon").toString()));
            // A position of exactly (0, 0) counts as unknown and shows no distance.
            if (cp_latlon.latitude != 0 || cp_latlon.longitude != 0) {
                holder.distance.setVisibility(View.VISIBLE);
                // The distance comes in metres and is shown in km with one decimal. For example,
                // 2345 m gives "2.3km".
                holder.distance.setText(String.format("%.1f%s", AMapUtils.calculateLineDistance(location, cp_latlon) / 1000, "km"));
            }
        }

        mSb.setLength(0);
        mSb.append(userMap.get("name").toString());
        // The name and title are joined with " · " when the title is non-empty. Name N and title T
        // give "N · T".
        if (userMap.containsKey("title") && !TextUtils.isEmpty(userMap.get("title").toString())) {
            if (mSb.length() > 0) {
                mSb.append(" \u00b7 ");
            }
            mSb.append(userMap.get("title").toString());
        }
        holder.bossInfo.setText(mSb.toString());


        holder.cpSubName.setText(cpMap.get("sub_name").toString());
        //是否为认证账号
        if (userMap.containsKey("is_auth") && "2".equals(userMap.get("is_auth"))) {
            holder.vip.setVisibility(View.VISIBLE);
        } else {
            holder.vip.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView salary;
        TextView distance;
        TextView jdInfo;
        TextView bossInfo;
        TextView cpSubName;
        ImageView avatar;
        ImageView vip;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole item view is clickable. The listener receives the view, and the view alone
            // carries no position.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.worker_home_item_title);
            salary = itemView.findViewById(R.id.worker_home_item_salary);
            cpSubName = itemView.findViewById(R.id.worker_home_item_cp_sub_name);
            distance = itemView.findViewById(R.id.worker_home_item_distance);
            jdInfo = itemView.findViewById(R.id.worker_home_item_jd_info);
            bossInfo = itemView.findViewById(R.id.worker_home_item_boss_info);
            avatar = itemView.findViewById(R.id.worker_home_item_avatar);
            vip = itemView.findViewById(R.id.iv_vip);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view);
            }
        }
    }

    /**
     * 给Item设置点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Null is allowed, and clicks are then ignored.
        mOnItemClickListener = listener;
    }

    /**
     * item点击回调事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
    }

}
