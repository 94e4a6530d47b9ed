/*
 * Wraps a request body so that each chunk written to the network is counted and reported. writeTo
 * puts a counting sink between the delegate and OkHttp's sink, builds a ProgressInfo after every
 * write and posts one callback per listener to the handler. A write failure is posted to onError
 * and then rethrown, so OkHttp still sees it.
 */
package com.valtavo.hc.zhipin.progressmanager.body;

import android.os.Handler;

import com.valtavo.hc.zhipin.progressmanager.ProgressListener;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体, 写出时把进度交给监听器
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody mDelegate;
    private final List<ProgressListener> mListeners;
    private final Handler mHandler;
    /**
     * Set once at construction, so every event from this body shares it; a body written a second
     * time reuses the id while its byte count restarts at 0.
     */
    private final long mId = System.currentTimeMillis();

    public ProgressRequestBody(Handler handler, RequestBody delegate, List<ProgressListener> listeners) {
        this.mHandler = handler;
        this.mDelegate = delegate;
        this.mListeners = listeners;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are counted after they are passed on; e.g. writes of 8192 then 1808 bytes
                // against a total of 10000 report 8192/10000, then 10000/10000.
                super.write(source, byteCount);
                written += byteCount;
                final ProgressInfo info = new ProgressInfo(mId, written, total);
                for (final ProgressListener listener : mListeners) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(info);
                        }
                    });
                }
            }
        });
        try {
            mDelegate.writeTo(counting);
            // The buffered wrapper holds bytes until it is flushed; without this the tail would
            // neither reach the sink nor be counted.
            counting.flush();
        } catch (final IOException e) {
            for (final ProgressListener listener : mListeners) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(mId, e);
                    }
                });
            }
            throw e;
        }
    }
}
