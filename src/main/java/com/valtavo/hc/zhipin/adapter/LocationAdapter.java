/*
 * Fills each row of a location-search result list with the title of a map search result and an
 * address line. The address line is built from the result's province, city, district and snippet.
 */
package com.valtavo.hc.zhipin.adapter;

import android.content.Context;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.holder.ViewHolder;

import java.util.List;

/**
 * 高德地图poi搜索显示
 */
public class LocationAdapter extends CommonAdapter<PoiItem> {
    public LocationAdapter(List<PoiItem> mDataList, Context mContext) {
        super(mDataList, mContext, R.layout.item_location);
    }

    @Override
    protected void setViewInfo(ViewHolder holder, PoiItem poiItem, int position) {
        TextView title = holder.findViewById(com.liu.chat.act.R.id.title);
        TextView address = holder.findViewById(R.id.address);

        title.setText(poiItem.getTitle());
        String area = poiItem.getProvinceName();
        String loc = poiItem.getCityName();
        // The city is appended only when both names are present and differ ignoring case. Province
        // P and city C give "PC"; when they are the same the name appears once, and a null city
        // leaves just the province.
        if (loc != null && area != null && !area.equalsIgnoreCase(loc)){
            area = area + loc;
        }
        String txt = area + poiItem.getAdName() +poiItem.getSnippet();
        address.setText(txt);
    }
}
