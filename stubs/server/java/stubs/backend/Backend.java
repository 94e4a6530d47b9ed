/*
 * Stand-in for the app's backend servers, which can't be had here: the main API (203.0.113.10/v1),
 * the QR web login (203.0.113.20), api.jobs.example (banners, companies, a user's jobs),
 * jobsite.example (attachment resume upload and preview), preview.example, the WeChat OAuth API and
 * the image hosts of the app's default avatars and logo (avatar-cdn.example, images.example, upload.example).
 * The app reaches it through the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=18080),
 * so requests arrive in absolute form and are routed on host and path; origin-form requests count
 * as the 203.0.113.10 host. Everything is kept in memory; uploaded files in a temp directory.
 */
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    private static HttpServer server;

    /** Starts the server once per JVM on 127.0.0.1:port (tests load this class outside their sandboxes). */
    public static synchronized int start(int port) {
        if (server != null) return server.getAddress().getPort();
        try {
            Store.load();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", Backend::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(s::start); // threads made from a daemon thread are daemons too,
            starter.setDaemon(true);                // so the server never keeps a test JVM alive
            starter.start();
            starter.join();
            server = s;
            return s.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests only: the one way to set a user's is_pay. */
    public static void setPaid(String uid, boolean paid) {
        Store.setPaid(uid, paid);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("backend stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    // ---- request ----

    /** A parsed request: host, path, GET query + POST form/multipart fields, and file parts. */
    static class Req {
        String method, host, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int num(String k) {
            return Store.num(get(k));
        }

        boolean has(String... keys) {
            for (String k : keys) if (get(k).isEmpty()) return false;
            return true;
        }
    }

    /** A reply: a JSON value, or raw bytes with a content type. */
    static class Res {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;

        static Res json(Object o) {
            Res r = new Res();
            r.body = JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res bytes(String type, byte[] body) {
            Res r = new Res();
            r.type = type;
            r.body = body;
            return r;
        }

        static Res html(String html) {
            return bytes("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Res notFound() {
            Res r = fail(404, "not found");
            r.status = 404;
            return r;
        }
    }

    static Res ok(Object data) {
        return ok(data, "success");
    }

    static Res ok(Object data, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", 0);
        m.put("msg", msg);
        m.put("data", data == null ? new LinkedHashMap<>() : data);
        return Res.json(m);
    }

    static Res fail(int ret, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("msg", msg);
        m.put("data", new LinkedHashMap<>());
        return Res.json(m);
    }

    // ---- routing ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = decode(uri.getRawPath() == null ? "/" : uri.getRawPath(), false).replaceAll("/+", "/");
            if (path.startsWith("/im/")) {
                stubs.backend.im.ImRoutes.handle(ex);
                return;
            }
            Req r = parse(ex, uri, path);
            Res res;
            synchronized (Store.class) {
                res = route(r);
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] b = ("{\"ret\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        } finally {
            ex.close();
        }
    }

    private static Res route(Req r) {
        String path = r.path;
        if (path.startsWith("/files/")) return Store.file(path.substring(7));
        if (path.startsWith("/sns/")) return OtherRoutes.wechat(r, path.substring(5));
        if (path.equals("/v1/share/jd")) return JobRoutes.sharePage(r);
        switch (r.host) {
            case "203.0.113.10":
                return path.startsWith("/v1/") ? api(r, path.substring(4)) : Res.notFound();
            case "203.0.113.20":
                return path.equals("/getLoginUidAndQrcode") ? OtherRoutes.webLogin(r) : Res.notFound();
            case "api.jobs.example":
            case "api.service.example":
                return OtherRoutes.jobsHost(r, path);
            case "jobsite.example":
            case "preview.example":
                return OtherRoutes.jobsite(r, path);
            case "avatar-cdn.example":
            case "images.example":
            case "upload.example":
                return OtherRoutes.defaultPicture(path);
            default:
                return Res.notFound();
        }
    }

    /** Main API, path after /v1/. */
    private static Res api(Req r, String p) {
        String first = p.contains("/") ? p.substring(0, p.indexOf('/')) : p;
        switch (first) {
            case "comm":
            case "user":
            case "image":
            case "conf":
            case "android":
            case "my":
                return UserRoutes.handle(r, p);
            case "jd":
            case "invite_info":
            case "invite_item_info":
            case "new":
                return JobRoutes.handle(r, p);
            case "rs":
            case "resume":
                return ResumeRoutes.handle(r, p);
            default:
                return Res.notFound();
        }
    }

    // ---- parsing ----

    private static Req parse(HttpExchange ex, URI uri, String path) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.host = uri.getHost() == null ? "203.0.113.10" : uri.getHost().toLowerCase();
        r.path = path;
        form(r, uri.getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(r, new String(body, StandardCharsets.ISO_8859_1));
        } else if (type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        }
        return r;
    }

    private static void form(Req r, String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(decode(kv.substring(0, i), true), decode(kv.substring(i + 1), true));
            else if (!kv.isEmpty()) r.p.put(decode(kv, true), "");
        }
    }

    /** Percent-decodes as UTF-8; raw bytes of a request line (read as Latin-1) count as UTF-8 too. */
    private static String decode(String s, boolean plusIsSpace) {
        s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        if (!plusIsSpace) s = s.replace("+", "%2B");
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) {
                    r.files.put(name, content);
                    r.fileNames.put(name, file);
                } else {
                    r.p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
