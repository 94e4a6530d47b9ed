/*
 * Process-wide accessor that returns the whole configuration map from ConfigCache, not only its
 * category part, as a live reference that stays empty until ConfigCache has loaded.
 */
package com.valtavo.hc.zhipin.manager;

import com.valtavo.hc.zhipin.cache.ConfigCache;

import java.util.Map;

/**
 * 职位分类数据 (配置中的 category)
 */
public class CategoryManager {

    private static CategoryManager instance;

    private CategoryManager() {
    }

    public synchronized static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    /**
     * 配置数据, 分类在 "category" 下
     */
    public Map<String, Object> getCategoryData() {
        return ConfigCache.getInstance().getConfigCache();
    }
}
