// Stands in for LeanCloud's cloud: login and user queries, IM sessions, conversations, messages, pushes and files.
package stubs.backend.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * POST /im/{name} with a JSON body, answered with JSON ({"code","error"} on failure):
 * login, users, open, close, poll, find, create, send, history; POST /im/file (raw bytes) -> {url},
 * GET /im/file/{id}. A client's open session collects pushes until its next poll; messages for a
 * client that is not open are counted per conversation and reported as unread when it opens.
 * The backend's notices (notice) come the same way from a system account.
 * All state is in memory and guarded by ImAccounts.class.
 */
public class ImRoutes {
    private static final int NOT_OPEN = 4001, NOT_FOUND = 4401, KICKED = 4111;

    static class Session {
        final String token = UUID.randomUUID().toString();
        final List<JSONObject> events = new ArrayList<>();
    }

    private static final Map<String, Session> sessions = new HashMap<>();        // clientId -> open session
    private static final Map<String, Integer> kicked = new HashMap<>();          // replaced session token -> offline code
    private static final Map<String, Map<String, Integer>> unread = new HashMap<>(); // clientId -> convId -> count
    private static final Map<String, JSONObject> convs = new LinkedHashMap<>();  // id -> {id, m, name, attr, ts, lm}
    private static final Map<String, List<JSONObject>> history = new HashMap<>(); // convId -> {id, from, conv, ts, content}
    /**
     * Uploaded files are kept only in this map for as long as the process runs, unlike LeanCloud,
     * which keeps them in its own cloud file storage.
     */
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, String> noticeConvs = new HashMap<>();      // clientId -> its conversation with the system account
    private static long lastTs;

    public static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/im/".length());
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] out;
        String type = "application/json; charset=utf-8";
        synchronized (ImAccounts.class) {
            if (path.startsWith("file/")) {
                out = files.get(path.substring(5));
                type = "application/octet-stream";
            } else if (path.equals("file")) {
                String id = UUID.randomUUID().toString().replace("-", "");
                files.put(id, body);
                out = json(new JSONObject().fluentPut("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/im/file/" + id));
            } else {
                JSONObject r = route(path, JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
                out = r == null ? null : json(r);
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] json(JSONObject o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject error(int code, String msg) {
        return new JSONObject().fluentPut("code", code).fluentPut("error", msg);
    }

    private static JSONObject route(String path, JSONObject q) {
        String cid = q.getString("clientId");
        switch (path) {
            case "login": {
                JSONObject u = ImAccounts.byName(q.getString("username"));
                if (u == null)
                    return error(211, "Could not find user.");
                if (!Objects.equals(u.getString("password"), q.getString("password")))
                    return error(210, "The username and password mismatch.");
                return publicUser(u);
            }
            case "users":
                return new JSONObject().fluentPut("results", users(q));
            case "open": {
                Session s = new Session(), old = sessions.put(cid, s);
                if (old != null) {
                    s.events.addAll(old.events);
                    if (q.getBooleanValue("force"))
                        kicked.put(old.token, KICKED);
                }
                Map<String, Integer> counts = unread.remove(cid);
                if (counts != null)
                    for (Map.Entry<String, Integer> e : counts.entrySet())
                        s.events.add(new JSONObject().fluentPut("conv", convs.get(e.getKey())).fluentPut("unread", e.getValue()));
                return new JSONObject().fluentPut("session", s.token);
            }
            case "poll": {
                Integer code = kicked.remove(q.getString("session"));
                if (code != null)
                    return new JSONObject().fluentPut("offline", code);
                Session s = open(q);
                if (s == null)
                    return new JSONObject().fluentPut("closed", true);
                JSONObject r = new JSONObject().fluentPut("events", new ArrayList<>(s.events));
                s.events.clear();
                return r;
            }
            case "close":
                if (open(q) != null)
                    sessions.remove(cid);
                return new JSONObject();
        }
        if (open(q) == null)
            return error(NOT_OPEN, "client " + cid + " is not open");
        switch (path) {
            case "create": {
                JSONArray m = q.getJSONArray("m");
                if (!m.contains(cid))
                    m.add(cid);
                return create(m, q.getString("name"), q.get("attr"));
            }
            case "find": {
                List<JSONObject> found = new ArrayList<>();
                JSONObject all = q.getJSONObject("all");
                for (JSONObject c : convs.values()) {
                    boolean ok = true;
                    if (all != null)
                        for (String k : all.keySet())
                            ok &= c.get(k) instanceof List && ((List<?>) c.get(k)).containsAll(all.getJSONArray(k));
                    if (ok)
                        found.add(c);
                }
                found.sort((a, b) -> Long.compare(b.getLongValue("lm"), a.getLongValue("lm")));
                int limit = q.getIntValue("limit");
                return new JSONObject().fluentPut("results", limit > 0 && found.size() > limit ? found.subList(0, limit) : found);
            }
            case "send": {
                JSONObject c = convs.get(q.getString("conv"));
                if (c == null)
                    return error(NOT_FOUND, "conversation not found");
                JSONObject msg = send(c, cid, q.getJSONObject("content"));
                return new JSONObject().fluentPut("id", msg.get("id")).fluentPut("ts", msg.get("ts"));
            }
            case "history": {
                List<JSONObject> list = history.get(q.getString("conv"));
                if (list == null)
                    return error(NOT_FOUND, "conversation not found");
                int end = list.size();
                String beforeId = q.getString("beforeId");
                long beforeTs = q.getLongValue("beforeTs");
                for (int i = 0; i < list.size(); i++)
                    if (beforeId != null ? beforeId.equals(list.get(i).getString("id")) : beforeTs > 0 && list.get(i).getLongValue("ts") >= beforeTs) {
                        end = i;
                        break;
                    }
                return new JSONObject().fluentPut("results", list.subList(Math.max(0, end - q.getIntValue("limit")), end));
            }
        }
        return null;
    }

    private static JSONObject create(JSONArray m, String name, Object attr) {
        long ts = System.currentTimeMillis();
        JSONObject c = new JSONObject().fluentPut("id", UUID.randomUUID().toString().replace("-", "")).fluentPut("m", m)
                .fluentPut("name", name).fluentPut("attr", attr).fluentPut("ts", ts).fluentPut("lm", ts);
        convs.put(c.getString("id"), c);
        history.put(c.getString("id"), new ArrayList<>());
        return c;
    }

    /** Keeps the message and hands it to the other members: pushed to an open client, else counted as unread. */
    private static JSONObject send(JSONObject c, String from, JSONObject content) {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        JSONObject msg = new JSONObject().fluentPut("id", UUID.randomUUID().toString().replace("-", ""))
                .fluentPut("from", from).fluentPut("conv", c.getString("id")).fluentPut("ts", lastTs).fluentPut("content", content);
        history.get(c.getString("id")).add(msg);
        c.put("lm", lastTs);
        for (Object member : c.getJSONArray("m")) {
            if (from.equals(member))
                continue;
            Session s = sessions.get(member);
            if (s != null)
                s.events.add(new JSONObject().fluentPut("conv", c).fluentPut("msg", msg));
            else
                unread.computeIfAbsent((String) member, k -> new LinkedHashMap<>()).merge(c.getString("id"), 1, Integer::sum);
        }
        return msg;
    }

    /**
     * The server's own message to a client: a text with these attributes from the system account, in
     * the one conversation of the two, delivered as any message is.
     */
    public static void notice(String to, String text, Map<String, Object> attrs) {
        synchronized (ImAccounts.class) {
            String sys = ImAccounts.system();
            String id = noticeConvs.get(to);
            JSONObject c = id != null ? convs.get(id) : create(new JSONArray().fluentAdd(to).fluentAdd(sys), "", null);
            noticeConvs.put(to, c.getString("id"));
            send(c, sys, new JSONObject().fluentPut("type", "text").fluentPut("text", text).fluentPut("attrs", attrs));
        }
    }

    /** The client's session if the request carries the current one. */
    private static Session open(JSONObject q) {
        Session s = sessions.get(q.getString("clientId"));
        return s != null && s.token.equals(q.getString("session")) ? s : null;
    }

    private static JSONObject publicUser(JSONObject u) {
        JSONObject p = new JSONObject(new LinkedHashMap<>(u));
        p.remove("password");
        return p;
    }

    /** {"in":{key:[values]}, "ne":{key:value}, "order":{key:-1}} over the IM accounts. */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> users(JSONObject q) {
        List<JSONObject> out = new ArrayList<>();
        // Only the in and ne conditions are read as filters here, while LeanCloud queries also
        // accept other conditions such as comparisons and existence checks.
        JSONObject in = q.getJSONObject("in"), ne = q.getJSONObject("ne"), order = q.getJSONObject("order");
        for (JSONObject u : ImAccounts.users.values()) {
            boolean ok = true;
            if (in != null)
                for (String k : in.keySet())
                    ok &= in.getJSONArray(k).contains(u.get(k));
            if (ne != null)
                for (String k : ne.keySet())
                    ok &= !Objects.equals(ne.get(k), u.get(k));
            if (ok)
                out.add(publicUser(u));
        }
        // The value given for each order key is not read, so every key sorts descending, while
        // LeanCloud queries can sort a key in either direction.
        if (order != null)
            for (String k : order.keySet())
                out.sort((a, b) -> ((Comparable<Object>) b.get(k)).compareTo(a.get(k)));
        return out;
    }
}
