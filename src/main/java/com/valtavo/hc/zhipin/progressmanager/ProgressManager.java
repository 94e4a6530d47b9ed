/*
 * Reports upload progress for OkHttp requests whose exact URL string has listeners registered.
 * with adds a network interceptor that looks up each passing request's URL in a shared map. When
 * listeners exist and there is a body, it swaps in a ProgressRequestBody carrying a snapshot copy
 * of them, so later adds or removes do not touch an upload already in flight. All map access is
 * synchronized on the instance, and callbacks go through a Handler on the main looper.
 */
package com.valtavo.hc.zhipin.progressmanager;

import android.os.Handler;
import android.os.Looper;

import com.valtavo.hc.zhipin.progressmanager.body.ProgressRequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 上传进度: with() 给 OkHttpClient 加上拦截器, 请求地址注册了监听器时报告请求体的写出进度
 */
public class ProgressManager {

    private static ProgressManager instance;
    private final Map<String, List<ProgressListener>> mRequestListeners = new HashMap<String, List<ProgressListener>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ProgressManager() {
    }

    public synchronized static ProgressManager getInstance() {
        if (instance == null) {
            instance = new ProgressManager();
        }
        return instance;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // As a network interceptor this runs for each attempt sent to the network, so a
                // retried or redirected upload is looked up and wrapped again.
                return chain.proceed(wrapRequestBody(chain.request()));
            }
        });
    }

    /**
     * 监听发往 url 的请求的上传进度
     */
    public synchronized void addRequestListener(String url, ProgressListener listener) {
        List<ProgressListener> listeners = mRequestListeners.get(url);
        if (listeners == null) {
            listeners = new ArrayList<ProgressListener>();
            mRequestListeners.put(url, listeners);
        }
        // Adding the same listener twice makes it hear every event twice; each
        // removeRequestListener call drops one occurrence.
        listeners.add(listener);
    }

    /**
     * 取消监听发往 url 的请求的上传进度
     */
    public synchronized void removeRequestListener(String url, ProgressListener listener) {
        List<ProgressListener> listeners = mRequestListeners.get(url);
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            // Dropping the empty list keeps later requests to that URL on the unwrapped path.
            mRequestListeners.remove(url);
        }
    }

    private synchronized Request wrapRequestBody(Request request) {
        List<ProgressListener> listeners = mRequestListeners.get(request.url().toString());
        if (listeners == null || request.body() == null) {
            return request;
        }
        return request.newBuilder()
                .method(request.method(), new ProgressRequestBody(mHandler, request.body(), new ArrayList<ProgressListener>(listeners)))
                .build();
    }
}
