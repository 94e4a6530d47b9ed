// Stands in for LeanCloud's SDK: init, plus the plumbing the stand-in uses to reach its server (stubs.backend.im).
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.AVIMClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AVOSCloud {
    static Context context;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "avos-stub");
        t.setDaemon(true);
        return t;
    });

    /** A (re)started app: forget the in-memory user and the clients of an earlier app instance. */
    public static void initialize(Context ctx, String appId, String appKey) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        AVUser.current = null;
        AVIMClient.stopAll();
    }

    /** The server is reached through the JVM's http proxy setting when there is one. */
    static String base() {
        String proxy = System.getProperty("http.proxyHost");
        return proxy != null && proxy.length() > 0 ? "http://im.leancloud.stub" : "http://127.0.0.1:18080";
    }

    /** POSTs a JSON body to /im/{path}; a reply carrying "code" becomes an AVException. */
    public static JSONObject post(String path, JSONObject body) throws AVException {
        try {
            JSONObject r = new JSONObject(new String(send(path, "application/json", body.toString().getBytes("UTF-8")), "UTF-8"));
            if (r.has("code"))
                throw new AVException(r.getInt("code"), r.optString("error"));
            return r;
        } catch (IOException | JSONException e) {
            throw new AVException(AVException.CONNECTION_FAILED, String.valueOf(e.getMessage()));
        }
    }

    public static byte[] send(String path, String type, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/im/" + path).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", type);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            if (c.getResponseCode() != 200)
                throw new IOException("HTTP " + c.getResponseCode() + " for /im/" + path);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; )
                buf.write(b, 0, n);
            in.close();
            return buf.toByteArray();
        } finally {
            c.disconnect();
        }
    }

    /** Runs job on the one background thread (in order) and hands its result or error to done on the main looper. */
    public static <R> void async(Callable<R> job, BiConsumer<R, AVException> done) {
        worker.execute(() -> {
            R r = null;
            AVException err = null;
            try {
                r = job.call();
            } catch (AVException e) {
                err = e;
            } catch (Exception e) {
                err = new AVException(AVException.CONNECTION_FAILED, String.valueOf(e.getMessage()));
            }
            final R fr = r;
            final AVException fe = err;
            main(() -> done.accept(fr, fe));
        });
    }

    /** Callbacks are delivered on the main looper. */
    public static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** JSON value -> plain Map/List/value, as attributes come back to the app. */
    public static Object toJava(Object v) {
        if (v instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, toJava(o.opt(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++)
                l.add(toJava(((JSONArray) v).opt(i)));
            return l;
        }
        return v == JSONObject.NULL ? null : v;
    }
}
