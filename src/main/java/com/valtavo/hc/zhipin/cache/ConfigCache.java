/*
 * Keeps the server's configuration data in one process-wide map, filled in two stages:
 * getConfigInfo first replays the last accepted reply saved in private preferences, then asks
 * ConfigService for a fresh one. setConfig is the single gate for both sources, so a reply that
 * fails its check never replaces data already held. getConfigCache hands out the live map, which
 * is empty until a load succeeds.
 */
package com.valtavo.hc.zhipin.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.liu.chat.json.BaseJson;
import com.valtavo.hc.zhipin.service.ConfigService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置数据 (conf/comm 的 data: category, salary, work_year, education, cp_size, dvlp, tag ...) 缓存
 */
public class ConfigCache {

    private static ConfigCache instance;
    private Map<String, Object> mConfigCache = new HashMap<String, Object>();

    private ConfigCache() {
    }

    public synchronized static ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
        }
        return instance;
    }

    /**
     * 加载配置: 先用本地保存的上一次结果, 再向服务器取最新的并保存
     */
    public void getConfigInfo(Context context) {
        final SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("config_cache", Context.MODE_PRIVATE);
        String json = sp.getString("json", null);
        if (json != null) {
            setConfig(new BaseJson().findMap(json));
        }
        ConfigService.getConfigInfo(new ThreadHandler.OnThreadHandlerListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if (setConfig(map)) {
                    // The write happens only after setConfig accepted the reply, and it stores the
                    // raw text the reply map carries under "json".
                    sp.edit().putString("json", map.get("json").toString()).apply();
                }
            }

            @Override
            public void failure() {
            }
        });
    }

    public Map<String, Object> getConfigCache() {
        return mConfigCache;
    }

    @SuppressWarnings("unchecked")
    private boolean setConfig(Map<String, Object> map) {
        // String.valueOf lets a number or a string pass: ret 0 or "0" gives "0", while a missing
        // ret gives "null" and is rejected.
        if (map != null && "0".equals(String.valueOf(map.get("ret"))) && map.get("data") instanceof Map) {
            mConfigCache = (Map<String, Object>) map.get("data");
            return true;
        }
        return false;
    }
}
