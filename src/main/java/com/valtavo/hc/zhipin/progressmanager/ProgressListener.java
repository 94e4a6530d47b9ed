package com.valtavo.hc.zhipin.progressmanager;

import com.valtavo.hc.zhipin.progressmanager.body.ProgressInfo;

/**
 * 上传进度回调 (主线程)
 */
public interface ProgressListener {

    void onProgress(ProgressInfo progressInfo);

    /**
     * @param id 出错的那次请求的 ProgressInfo id
     */
    void onError(long id, Exception e);
}
