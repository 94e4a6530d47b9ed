/*
 * Keeps the province and city list in one process-wide instance. getCityInfos first loads the last
 * saved response from SharedPreferences, so the list can be used at once, and then asks
 * ConfigService for a fresh one. setCities is the gate for both sources. Only a map it accepts
 * replaces the list, and only an accepted server answer overwrites the saved copy. getCityList
 * returns the current list, which is empty until a load is accepted.
 */
package com.valtavo.hc.zhipin.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.liu.chat.json.BaseJson;
import com.valtavo.hc.zhipin.service.ConfigService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 城市数据 (conf/city 的 data: 省份列表 {id, name, data[]{id, name}}) 缓存
 */
public class CityCache {

    private static CityCache instance;
    /**
     * Starts empty rather than null, so callers can iterate it before any load has finished.
     */
    private List<Map<String, Object>> mCityList = new ArrayList<Map<String, Object>>();

    private CityCache() {
    }

    public synchronized static CityCache getInstance() {
        if (instance == null) {
            instance = new CityCache();
        }
        return instance;
    }

    /**
     * 加载城市: 先用本地保存的上一次结果, 再向服务器取最新的并保存
     */
    public void getCityInfos(Context context) {
        // The application context ties the preference handle to the process rather than to the
        // calling activity.
        final SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("city_cache", Context.MODE_PRIVATE);
        String json = sp.getString("json", null);
        if (json != null) {
            setCities(new BaseJson().findMap(json));
        }
        ConfigService.getCityInfo(new ThreadHandler.OnThreadHandlerListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if (setCities(map)) {
                    // The map's json entry is what gets stored, and the next call feeds it back
                    // through BaseJson.findMap.
                    sp.edit().putString("json", map.get("json").toString()).apply();
                }
            }

            // A failed request keeps whatever list the saved copy provided, which is empty if
            // nothing was saved.
            @Override
            public void failure() {
            }
        });
    }

    public List<Map<String, Object>> getCityList() {
        return mCityList;
    }

    @SuppressWarnings("unchecked")
    private boolean setCities(Map<String, Object> map) {
        // String.valueOf lets ret pass as the Integer 0 or as the text "0". A null map, any other
        // ret, or data that is not a List is refused and leaves the old list in place.
        if (map != null && "0".equals(String.valueOf(map.get("ret"))) && map.get("data") instanceof List) {
            mCityList = (List<Map<String, Object>>) map.get("data");
            return true;
        }
        return false;
    }
}
