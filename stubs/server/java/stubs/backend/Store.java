/*
 * State of the backend stand-in (see Backend): users, resumes with their work and education entries,
 * jobs, favourites, browse/chat records, invitations, leave-messages, feedback and uploaded files,
 * all in memory. The picker config and page texts come from the plain data file
 * stubs/server/data/backend.json (system property backend.data overrides the path).
 * Also builds the JSON shapes the app reads for a user, a job and a resume.
 */
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Store {

    static JSONObject conf = new JSONObject();
    static final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>(), resumes = new LinkedHashMap<>(),
            jobs = new LinkedHashMap<>(), rsJobs = new LinkedHashMap<>(), rsEdus = new LinkedHashMap<>(),
            favorites = new LinkedHashMap<>(), invites = new LinkedHashMap<>();
    /** browse/chat records, leave-messages, feedback, pay requests, delivered resumes. */
    static final List<Map<String, Object>> records = new ArrayList<>(), leaveMsgs = new ArrayList<>(),
            feedback = new ArrayList<>(), payRequests = new ArrayList<>(), deliveries = new ArrayList<>();
    static final Map<String, String> recodes = new HashMap<>(), wxTokens = new HashMap<>(), qrLogins = new HashMap<>();
    static final Map<Integer, List<String>> comLang = new HashMap<>();
    static final Map<String, Integer> firmIds = new LinkedHashMap<>();
    private static final Map<String, Integer> seq = new HashMap<>();
    private static final Map<String, Path> uploads = new HashMap<>();
    private static Path uploadDir;
    private static final Random random = new Random();

    static synchronized void load() throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/server/data/backend.json"));
        conf = JSON.parseObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        uploadDir = Files.createTempDirectory("backend-uploads");
    }

    static synchronized void setPaid(String uid, boolean paid) {
        Map<String, Object> u = user(uid);
        if (u != null) u.put("is_pay", paid ? 1 : 0);
    }

    // ---- small helpers ----

    static int next(String table) {
        return seq.merge(table, 1, Integer::sum);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static int num(Object o) {
        try {
            return (int) Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(Object o) {
        try {
            return Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** An ordered map from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String recode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static String token() {
        return md5(System.nanoTime() + ":" + random.nextLong());
    }

    /** Newest first by updated_at, then by id. */
    static List<Map<String, Object>> newest(java.util.Collection<Map<String, Object>> c) {
        List<Map<String, Object>> l = new ArrayList<>(c);
        l.sort(Comparator.comparing((Map<String, Object> m) -> str(m.get("updated_at")))
                .thenComparing(m -> num(m.get("id"))).reversed());
        return l;
    }

    static <T> List<T> page(List<T> l, int pageNum, int limit) {
        if (limit <= 0) limit = 10;
        int from = Math.max(pageNum, 0) * limit;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + limit)));
    }

    static boolean contains(String key, Object... fields) {
        String k = key.toLowerCase();
        for (Object f : fields) if (str(f).toLowerCase().contains(k)) return true;
        return false;
    }

    // ---- config (data file) ----

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> confList(String key) {
        Object l = conf.getJSONObject("comm").get(key);
        return l == null ? new ArrayList<>() : (List<Map<String, Object>>) l;
    }

    static String confName(String key, int id) {
        for (Map<String, Object> m : confList(key)) if (num(m.get("id")) == id) return str(m.get("name"));
        return "";
    }

    static int confId(String key, String name) {
        for (Map<String, Object> m : confList(key)) if (str(m.get("name")).equals(name)) return num(m.get("id"));
        return 0;
    }

    /** category_id, category, sub_category for a sub-category id, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> subCategory(int subId) {
        for (Map<String, Object> c : confList("category"))
            for (Map<String, Object> s : (List<Map<String, Object>>) c.get("sub_category"))
                if (num(s.get("id")) == subId)
                    return obj("category_id", num(c.get("id")), "category", c.get("name"), "sub_category", s.get("name"));
        return null;
    }

    /** province_id and city for a city id, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> city(int cityId) {
        for (Object p : conf.getJSONArray("city"))
            for (Map<String, Object> c : (List<Map<String, Object>>) ((Map<String, Object>) p).get("data"))
                if (num(c.get("id")) == cityId)
                    return obj("province_id", num(((Map<String, Object>) p).get("id")), "city", c.get("name"));
        return null;
    }

    /** Tags sent as the app's serialised tag list: kept by id, named from the config where known. */
    static List<Map<String, Object>> tags(String s) {
        List<Map<String, Object>> out = new ArrayList<>();
        try {
            JSONArray a = JSON.parseArray(s);
            for (int i = 0; a != null && i < a.size(); i++) {
                JSONObject t = a.getJSONObject(i);
                out.add(obj("id", num(t.get("id")), "name", tagName(num(t.get("id")), t.getString("name"))));
            }
        } catch (RuntimeException e) {
            out.clear();
            Matcher m = Pattern.compile("id\\W{0,3}(\\d+)").matcher(s);
            while (m.find()) out.add(obj("id", num(m.group(1)), "name", tagName(num(m.group(1)), "")));
        }
        return out;
    }

    private static String tagName(int id, String given) {
        String n = confName("tag", id);
        return n.isEmpty() ? str(given) : n;
    }

    // ---- users ----

    static Map<String, Object> user(Object uid) {
        return users.get(num(uid));
    }

    static Map<String, Object> userBy(String field, String value) {
        if (value.isEmpty()) return null;
        for (Map<String, Object> u : users.values()) if (value.equals(u.get(field))) return u;
        return null;
    }

    /** A new user with an IM account: user name = mobile, password = MD5(mobile). */
    static Map<String, Object> newUser(String mobile, String password) {
        int uid = next("user");
        Map<String, Object> u = obj("uid", uid, "mobile", mobile, "password", password, "token", token(),
                "im_id", stubs.backend.im.ImAccounts.create(mobile, md5(mobile)), "openid", "",
                "current_role", 0, "name", "", "avatar", "", "sex", "", "title", "", "email", "", "highest_edu", "",
                "is_fill_user", 0, "is_fill_boss", 0, "is_auth", "0", "is_pay", 0, "is_allow", 0,
                "cp_name", "", "cp_sub_name", "", "cp_size", "", "cp_size_id", 0, "cp_dvlp", "", "cp_logo", "",
                "cp_address", "", "cp_lat", 0.0, "cp_lon", 0.0, "cp_intr", "", "tag_boss", new ArrayList<>(),
                "id_card", "", "license", "", "created_at", now(), "boss_at", "");
        users.put(uid, u);
        return u;
    }

    /** The user object of login, register and user/{uid}. */
    static Map<String, Object> userView(Map<String, Object> u) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.remove("password");
        v.remove("openid");
        v.remove("id_card");
        v.remove("license");
        v.remove("boss_at");
        Map<String, Object> r = resumeOf(u);
        v.put("resume_id", r == null ? 0 : r.get("id"));
        v.put("count_invite", invites.values().stream().filter(i -> u.get("uid").equals(i.get("boss_uid"))
                && "boss".equals(i.get("from"))).count());
        return v;
    }

    static Map<String, Object> resumeOf(Map<String, Object> u) {
        if (u == null) return null;
        for (Map<String, Object> r : resumes.values()) if (u.get("uid").equals(r.get("uid"))) return r;
        return null;
    }

    // ---- favourites and records ----

    static int favoriteId(Map<String, Object> viewer, int type, Object originId) {
        if (viewer == null) return 0;
        for (Map<String, Object> f : favorites.values())
            if (viewer.get("uid").equals(f.get("uid")) && num(f.get("type")) == type && num(f.get("origin_id")) == num(originId))
                return num(f.get("id"));
        return 0;
    }

    static long favoriteCount(int type, Object originId) {
        return favorites.values().stream().filter(f -> num(f.get("type")) == type && num(f.get("origin_id")) == num(originId)).count();
    }

    /** kind "browse" or "chat"; type 1 = job, 2 = resume; one record per user and item. True when it is new. */
    static boolean record(String kind, Map<String, Object> u, int type, int id) {
        for (Map<String, Object> r : records)
            if (r.get("kind").equals(kind) && r.get("uid").equals(u.get("uid")) && num(r.get("type")) == type && num(r.get("id")) == id) {
                r.put("updated_at", now());
                return false;
            }
        return records.add(obj("kind", kind, "uid", u.get("uid"), "type", type, "id", id, "updated_at", now()));
    }

    static List<Map<String, Object>> recordsOf(String kind, int type) {
        return records.stream().filter(r -> r.get("kind").equals(kind) && num(r.get("type")) == type)
                .sorted(Comparator.comparing((Map<String, Object> r) -> str(r.get("updated_at"))).reversed())
                .collect(Collectors.toList());
    }

    // ---- jobs ----

    static Map<String, Object> jdView(Map<String, Object> j, Map<String, Object> viewer) {
        Map<String, Object> v = new LinkedHashMap<>(j);
        Map<String, Object> b = user(j.get("uid"));
        v.put("favorite_id", favoriteId(viewer, 1, j.get("id")));
        v.put("favorite_num", favoriteCount(1, j.get("id")));
        v.put("browser_num", recordsOf("browse", 1).stream().filter(r -> num(r.get("id")) == num(j.get("id"))).count());
        v.put("tag_boss", b.get("tag_boss"));
        v.put("is_mq", "0");
        v.put("user", obj("uid", b.get("uid"), "name", b.get("name"), "title", b.get("title"), "avatar", b.get("avatar"),
                "im_id", b.get("im_id"), "is_auth", b.get("is_auth")));
        v.put("cp", obj("name", b.get("cp_name"), "sub_name", b.get("cp_sub_name"), "logo", b.get("cp_logo"),
                "address", b.get("cp_address"), "lat", b.get("cp_lat"), "lon", b.get("cp_lon"), "intr", b.get("cp_intr"),
                "size", b.get("cp_size")));
        return v;
    }

    static List<Map<String, Object>> jdViews(List<Map<String, Object>> l, Map<String, Object> viewer) {
        return l.stream().map(j -> jdView(j, viewer)).collect(Collectors.toList());
    }

    static List<Map<String, Object>> jobsOf(Object uid, boolean visibleOnly) {
        return newest(jobs.values()).stream().filter(j -> num(j.get("uid")) == num(uid)
                && (!visibleOnly || num(j.get("state")) == 1)).collect(Collectors.toList());
    }

    // ---- resumes ----

    static List<Map<String, Object>> entries(Map<Integer, Map<String, Object>> table, Object rsId) {
        return table.values().stream().filter(e -> num(e.get("rs_id")) == num(rsId)).collect(Collectors.toList());
    }

    /** Education id of a resume: the highest of its entries, else the owner's chosen highest_edu. */
    static int eduId(Map<String, Object> r) {
        int best = entries(rsEdus, r.get("id")).stream().mapToInt(e -> num(e.get("edu_experience_id"))).max().orElse(0);
        return best > 0 ? best : confId("education", str(user(r.get("uid")).get("highest_edu")));
    }

    static Map<String, Object> rsView(Map<String, Object> r, Map<String, Object> viewer, boolean idAsString) {
        Map<String, Object> v = new LinkedHashMap<>(r);
        Map<String, Object> u = user(r.get("uid"));
        v.remove("upload_url");
        if (idAsString) v.put("id", String.valueOf(r.get("id")));
        v.put("favorite_id", favoriteId(viewer, 2, r.get("id")));
        v.put("favorite_num", favoriteCount(2, r.get("id")));
        v.put("job", entries(rsJobs, r.get("id")));
        v.put("edu", entries(rsEdus, r.get("id")));
        v.put("user", obj("uid", u.get("uid"), "name", u.get("name"), "avatar", u.get("avatar"), "sex", u.get("sex"),
                "highest_edu", u.get("highest_edu"), "im_id", u.get("im_id")));
        return v;
    }

    // ---- companies: bosses grouped by company name ----

    static List<Map<String, Object>> firms(Map<String, Object> viewer) {
        Map<String, List<Map<String, Object>>> byName = new LinkedHashMap<>();
        for (Map<String, Object> u : users.values())
            if (num(u.get("is_fill_boss")) == 1 && !str(u.get("cp_name")).isEmpty())
                byName.computeIfAbsent(str(u.get("cp_name")), k -> new ArrayList<>()).add(u);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byName.entrySet()) {
            int id = firmIds.computeIfAbsent(e.getKey(), k -> firmIds.size() + 1);
            Map<String, Object> b = e.getValue().get(0);
            List<Map<String, Object>> js = firmJobs(id);
            List<Object> uids = new ArrayList<>();
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map<String, Object> m : e.getValue()) {
                uids.add(m.get("uid"));
                members.add(obj("id", m.get("uid"), "name", m.get("name"), "job", m.get("title"), "header", m.get("avatar")));
            }
            out.add(obj("id", id, "userinfo", obj("uid", b.get("uid"), "cp_name", b.get("cp_name"), "cp_sub_name",
                            b.get("cp_sub_name"), "cp_logo", b.get("cp_logo"), "cp_intr", b.get("cp_intr"), "cp_size",
                            b.get("cp_size"), "cp_address", b.get("cp_address"), "cp_lat", b.get("cp_lat"), "cp_lon",
                            b.get("cp_lon"), "tag_boss", b.get("tag_boss")),
                    "count", js.size(), "newJd", js.isEmpty() ? "" : js.get(0).get("title"),
                    "title", b.get("cp_name"), "icon", b.get("cp_logo"), "address", b.get("cp_address"), "intro", b.get("cp_intr"),
                    "me", viewer != null && uids.contains(viewer.get("uid")) ? "1" : "0", "users", uids, "members", members));
        }
        out.sort(Comparator.comparing((Map<String, Object> f) -> num(f.get("id"))));
        return out;
    }

    static List<Map<String, Object>> firmJobs(int firmId) {
        String name = null;
        for (Map.Entry<String, Integer> e : firmIds.entrySet()) if (e.getValue() == firmId) name = e.getKey();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> j : newest(jobs.values()))
            if (num(j.get("state")) == 1 && name != null && name.equals(user(j.get("uid")).get("cp_name"))) out.add(j);
        return out;
    }

    // ---- uploaded files ----

    /** Keeps the bytes; the url serves them back (the file name percent-encoded). */
    static String saveUpload(String fileName, byte[] bytes) {
        int n = next("file");
        try {
            Path p = uploadDir.resolve(String.valueOf(n));
            Files.write(p, bytes);
            uploads.put(n + "_" + fileName, p);
            return "http://203.0.113.10/files/" + n + "_" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Backend.Res file(String name) {
        Path p = uploads.get(name);
        if (p == null) return Backend.Res.notFound();
        try {
            String type = URLConnection.guessContentTypeFromName(name);
            return Backend.Res.bytes(type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
