/*
 * Process-wide accessor that passes CityCache's list straight through, with no copying, loading or
 * null handling of its own, so callers get exactly what CityCache holds at the moment of the call.
 */
package com.valtavo.hc.zhipin.manager;

import com.valtavo.hc.zhipin.cache.CityCache;

import java.util.List;
import java.util.Map;

/**
 * 城市数据
 */
public class CityManager {

    private static CityManager instance;

    private CityManager() {
    }

    public synchronized static CityManager getInstance() {
        if (instance == null) {
            instance = new CityManager();
        }
        return instance;
    }

    /**
     * 省份列表, 城市在每个省份的 "data" 下
     */
    public List<Map<String, Object>> getCities() {
        return CityCache.getInstance().getCityList();
    }
}
