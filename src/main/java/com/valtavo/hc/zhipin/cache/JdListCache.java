/*
 * Caches one list of job postings and serves it through a single listener slot. getJdList answers
 * at once from the cached list when there is one; otherwise it asks JDService and caches the data
 * list of a reply whose ret is "0". The listener is read when the answer arrives, so whichever
 * listener is set then receives it, and with none set the result is dropped.
 */
package com.valtavo.hc.zhipin.cache;

import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;

import java.util.List;
import java.util.Map;

/**
 * 当前 boss 的职位列表 (jd/my) 缓存; setJdList(null) 使其失效, 下次 getJdList() 重新请求
 */
public class JdListCache {

    private static JdListCache instance;
    private List<Map<String, Object>> mJdList;
    private OnGetJdListListener mListener;

    private JdListCache() {
    }

    public synchronized static JdListCache getInstance() {
        if (instance == null) {
            instance = new JdListCache();
        }
        return instance;
    }

    public void setJdList(List<Map<String, Object>> jdList) {
        this.mJdList = jdList;
    }

    public void setOnGetJdListListener(OnGetJdListListener listener) {
        this.mListener = listener;
    }

    /**
     * 结果通过 OnGetJdListListener 返回
     */
    public void getJdList() {
        // Any non-null list counts as cached, an empty one included; only setJdList(null) forces a
        // new request.
        if (mJdList != null) {
            if (mListener != null) {
                mListener.success(mJdList);
            }
            return;
        }
        JDService.myJd(new ThreadHandler.OnThreadHandlerListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if (map != null && "0".equals(String.valueOf(map.get("ret"))) && map.get("data") instanceof List) {
                    mJdList = (List<Map<String, Object>>) map.get("data");
                    if (mListener != null) {
                        mListener.success(mJdList);
                    }
                } else if (mListener != null) {
                    mListener.failure();
                }
            }

            @Override
            public void failure() {
                if (mListener != null) {
                    mListener.failure();
                }
            }
        });
    }

    public interface OnGetJdListListener {
        void success(List<Map<String, Object>> list);

        void failure();
    }
}
