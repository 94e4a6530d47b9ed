/*
 * Backend stand-in (see Backend): accounts and users — SMS codes, register, login, WeChat bind/login,
 * password reset, profile, image upload, favourites, browse/chat records, common phrases, feedback,
 * company verification, pay requests — plus the config (conf/*) and android/version answers.
 */
package stubs.backend;

import stubs.backend.Backend.Req;
import stubs.backend.Backend.Res;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Store.num;
import static stubs.backend.Store.obj;
import static stubs.backend.Store.str;

final class UserRoutes {

    static Res handle(Req r, String p) {
        switch (p) {
            case "comm/timestamp":
                return ok(obj("timestamp", System.currentTimeMillis() / 1000));
            case "comm/recode/register":
            case "comm/recode/password_forget":
            case "comm/recode/bind":
                return recode(r, p.substring(12));
            case "user/register":
                return register(r);
            case "user/login":
                return login(r);
            case "user/password_modify":
                return passwordModify(r);
            case "user/registerWx":
                return registerWx(r);
            case "user/loginWx": {
                if (!r.has("openId")) return fail(1, "缺少openId");
                Map<String, Object> u = Store.userBy("openid", r.get("openId"));
                return u == null ? fail(-1, "该微信尚未绑定手机号") : ok(Store.userView(u), "登录成功");
            }
            case "conf/comm":
                return ok(Store.conf.getJSONObject("comm"));
            case "conf/city":
                return ok(Store.conf.getJSONArray("city"));
            case "conf/about_us":
            case "conf/help": {
                String name = p.substring(5);
                return ok(obj("url", "http://jobsite.example/page/" + name, "title",
                        Store.conf.getJSONObject("pages").getJSONObject(name).getString("title"), "noTitle", false));
            }
            case "android/version": {
                Map<String, Object> v = Store.conf.getJSONObject("version");
                return ok(obj("version_number", v.get("version_number"),
                        "version_url", "http://jobsite.example/download/" + v.get("file"), "descp", v.get("descp")));
            }
        }
        Map<String, Object> me = Store.user(r.get("uid"));
        if (p.matches("user/\\d+") && "GET".equals(r.method)) {
            Map<String, Object> u = Store.user(p.substring(5));
            return u == null ? fail(4, "用户不存在") : ok(Store.userView(u));
        }
        if (me == null) return fail(100, "请先登录");
        switch (p) {
            case "user":
                return update(r, me);
            case "user/logout":
                return ok(null, "已退出");
            case "user/deleteOpenid":
                if (!r.get("openId").isEmpty() && !r.get("openId").equals(me.get("openid"))) return fail(1, "该微信未绑定此账号");
                me.put("openid", "");
                return ok(null, "已解除微信绑定");
            case "user/property":
                return ok(obj("jdCount", Store.jobsOf(me.get("uid"), false).size(),
                        "favoriteJDCount", countFav(me, 1), "favoriteRSCount", countFav(me, 2)));
            case "image/upload": {
                if (!r.files.containsKey("body")) return fail(1, "没有上传文件");
                return ok(obj("url", Store.saveUpload(r.fileNames.get("body"), r.files.get("body"))), "上传成功");
            }
            case "user/Communicate":
                return communicate(me);
            case "user/cmcDetail":
                return ok(Store.page(cmcDetail(me, r.num("type")), r.num("page_num"), r.num("limit")));
            case "user/addCommunicate": {
                int type = r.num("type");
                boolean known = type == 1 ? Store.jobs.containsKey(r.num("id")) : type == 2 && Store.resumes.containsKey(r.num("id"));
                if (!known) return fail(1, "沟通对象不存在");
                Store.record("chat", me, type, r.num("id"));
                return ok(null);
            }
            case "user/getComLang": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Object s : Store.conf.getJSONArray("com_lang")) l.add(obj("message", s));
                for (String s : Store.comLang.getOrDefault(num(me.get("uid")), new ArrayList<>())) l.add(obj("message", s));
                return ok(l);
            }
            case "user/addComLang":
                if (!r.has("message")) return fail(1, "请输入常用语");
                Store.comLang.computeIfAbsent(num(me.get("uid")), k -> new ArrayList<>()).add(r.get("message"));
                return ok(null, "已添加");
            case "user/userAdvice":
                if (r.get("content").length() < 5) return fail(1, "反馈内容至少5个字");
                Store.feedback.add(obj("uid", me.get("uid"), "content", r.get("content"), "created_at", Store.now()));
                return ok(null, "感谢您的反馈");
            case "user/bossSubmitAudit":
                if (!r.has("idCard", "businessLicense")) return fail(1, "请上传身份证和营业执照");
                me.put("id_card", r.get("idCard"));
                me.put("license", r.get("businessLicense"));
                me.put("is_auth", "1");
                return ok(obj("is_auth", "1"), "已提交审核");
            case "user/payRequest":
                Store.payRequests.add(obj("uid", me.get("uid"), "created_at", Store.now()));
                return ok(null, "申请已提交，请等待客服联系");
            case "my/favorite":
                return "POST".equals(r.method) ? addFavorite(r, me) : listFavorites(me, r.num("type"));
        }
        if (p.matches("my/favorite/\\d+/delete")) {
            Map<String, Object> f = Store.favorites.get(num(p.split("/")[2]));
            if (f == null || !f.get("uid").equals(me.get("uid"))) return fail(1, "收藏不存在");
            Store.favorites.remove(num(f.get("id")));
            return ok(null, "已取消收藏");
        }
        return Res.notFound();
    }

    // ---- accounts ----

    private static Res recode(Req r, String purpose) {
        String mobile = r.get("mobile");
        if (mobile.isEmpty()) return fail(1, "请输入手机号");
        boolean registered = Store.userBy("mobile", mobile) != null;
        if (purpose.equals("register") && registered) return fail(2, "该手机号已注册");
        if (purpose.equals("password_forget") && !registered) return fail(2, "该手机号未注册");
        String code = Store.recode();
        Store.recodes.put(purpose + ":" + mobile, code);
        return ok(obj("recode", code), "验证码已发送");
    }

    /** Checks and consumes the SMS code sent for this purpose and mobile. */
    private static boolean codeOk(String purpose, Req r) {
        String key = purpose + ":" + r.get("mobile");
        if (!r.get("recode").equals(Store.recodes.get(key))) return false;
        Store.recodes.remove(key);
        return true;
    }

    private static Res register(Req r) {
        if (!r.has("mobile", "password", "recode")) return fail(1, "请填写手机号、密码和验证码");
        if (Store.userBy("mobile", r.get("mobile")) != null) return fail(2, "该手机号已注册");
        if (!codeOk("register", r)) return fail(3, "验证码错误");
        return ok(Store.userView(Store.newUser(r.get("mobile"), r.get("password"))), "注册成功");
    }

    private static Res login(Req r) {
        if (!r.has("mobile", "password")) return fail(1, "请输入手机号和密码");
        Map<String, Object> u = Store.userBy("mobile", r.get("mobile"));
        if (u == null) return fail(2, "该手机号未注册");
        if (!r.get("password").equals(u.get("password"))) return fail(3, "密码错误");
        return ok(Store.userView(u), "登录成功");
    }

    private static Res passwordModify(Req r) {
        if (!r.has("mobile", "password", "recode")) return fail(1, "请填写手机号、新密码和验证码");
        Map<String, Object> u = Store.userBy("mobile", r.get("mobile"));
        if (u == null) return fail(2, "该手机号未注册");
        if (!codeOk("password_forget", r)) return fail(3, "验证码错误");
        u.put("password", r.get("password"));
        return ok(null, "密码已修改");
    }

    /** Binds a WeChat account to a mobile: an existing account (its password must match) or a new one. */
    private static Res registerWx(Req r) {
        if (!r.has("mobile", "password", "recode", "openId")) return fail(1, "请填写手机号、密码和验证码");
        Map<String, Object> u = Store.userBy("mobile", r.get("mobile"));
        if (u != null && !r.get("password").equals(u.get("password"))) return fail(3, "密码错误");
        Map<String, Object> bound = Store.userBy("openid", r.get("openId"));
        if (bound != null && bound != u) return fail(4, "该微信已绑定其他手机号");
        if (!codeOk("bind", r)) return fail(3, "验证码错误");
        if (u == null) u = Store.newUser(r.get("mobile"), r.get("password"));
        u.put("openid", r.get("openId"));
        return ok(Store.userView(u), "绑定成功");
    }

    private static final String[] PLAIN = {"name", "sex", "avatar", "title", "email", "highest_edu", "cp_name",
            "cp_sub_name", "cp_dvlp", "cp_logo", "cp_address", "cp_intr"};

    private static Res update(Req r, Map<String, Object> me) {
        if (r.p.containsKey("current_role") && r.num("current_role") != 1 && r.num("current_role") != 2)
            return fail(1, "身份不正确");
        for (String k : PLAIN) if (r.p.containsKey(k)) me.put(k, r.get(k));
        // Chat partners read the name and avatar from the IM account.
        stubs.backend.im.ImAccounts.setProfile(str(me.get("mobile")), str(me.get("name")), str(me.get("avatar")));
        for (String k : new String[]{"current_role", "is_fill_user", "is_fill_boss"})
            if (r.p.containsKey(k)) {
                if (k.equals("is_fill_boss") && r.num(k) == 1 && num(me.get(k)) != 1) me.put("boss_at", Store.now());
                me.put(k, r.num(k));
            }
        if (r.p.containsKey("cp_lat")) me.put("cp_lat", Store.dbl(r.get("cp_lat")));
        if (r.p.containsKey("cp_lon")) me.put("cp_lon", Store.dbl(r.get("cp_lon")));
        if (r.p.containsKey("cp_size_id")) {
            me.put("cp_size_id", r.num("cp_size_id"));
            me.put("cp_size", Store.confName("cp_size", r.num("cp_size_id")));
        }
        if (r.p.containsKey("tag_boss")) me.put("tag_boss", Store.tags(r.get("tag_boss")));
        return ok(null, "保存成功");
    }

    // ---- favourites and records ----

    private static long countFav(Map<String, Object> me, int type) {
        return Store.favorites.values().stream().filter(f -> f.get("uid").equals(me.get("uid")) && num(f.get("type")) == type).count();
    }

    private static Res addFavorite(Req r, Map<String, Object> me) {
        int type = r.num("type"), id = r.num("origin_id");
        if (type == 1 ? !Store.jobs.containsKey(id) : type != 2 || !Store.resumes.containsKey(id))
            return fail(1, "收藏的内容不存在");
        int fid = Store.favoriteId(me, type, id);
        if (fid == 0) {
            fid = Store.next("favorite");
            Store.favorites.put(fid, obj("id", fid, "uid", me.get("uid"), "type", type, "origin_id", id, "updated_at", Store.now()));
            if (type == 1) Notices.aboutJob(1, me, Store.jobs.get(id));
            else Notices.aboutResume(2, me, Store.resumes.get(id));
        }
        return ok(obj("id", fid), "收藏成功");
    }

    private static Res listFavorites(Map<String, Object> me, int type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Store.newest(Store.favorites.values()))
            if (f.get("uid").equals(me.get("uid")) && num(f.get("type")) == type) {
                Map<String, Object> v = item(type, num(f.get("origin_id")), me);
                if (v != null) out.add(v);
            }
        return ok(out);
    }

    /** The job (type 1) or resume (type 2) with this id, as the viewer sees it. */
    private static Map<String, Object> item(int type, int id, Map<String, Object> viewer) {
        if (type == 1) return Store.jobs.containsKey(id) ? Store.jdView(Store.jobs.get(id), viewer) : null;
        return Store.resumes.containsKey(id) ? Store.rsView(Store.resumes.get(id), viewer, false) : null;
    }

    /** My side's item type: a worker browses/chats/collects jobs, a boss resumes. */
    private static int side(Map<String, Object> me) {
        return num(me.get("current_role")) == 2 ? 2 : 1;
    }

    private static Res communicate(Map<String, Object> me) {
        int side = side(me);
        return ok(obj("MyBrowserCount", mine("browse", me, side).size(),
                "ContraryMyBrowserCount", viewersOfMe(me, side).size(),
                "MyCommunicateCount", mine("chat", me, side).size()));
    }

    private static List<Map<String, Object>> mine(String kind, Map<String, Object> me, int type) {
        return Store.recordsOf(kind, type).stream().filter(x -> x.get("uid").equals(me.get("uid"))).collect(Collectors.toList());
    }

    /** Browse records by others of my items: my resume (worker) or my jobs (boss); one per viewer. */
    private static List<Map<String, Object>> viewersOfMe(Map<String, Object> me, int side) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (Map<String, Object> x : Store.recordsOf("browse", side == 1 ? 2 : 1)) {
            Map<String, Object> target = side == 1 ? Store.resumes.get(num(x.get("id"))) : Store.jobs.get(num(x.get("id")));
            if (target != null && target.get("uid").equals(me.get("uid")) && !seen.contains(x.get("uid"))) {
                seen.add(x.get("uid"));
                out.add(x);
            }
        }
        return out;
    }

    /** type 1 browsed, 2 viewed me, 3 favourites, 5 chatted. */
    private static List<Map<String, Object>> cmcDetail(Map<String, Object> me, int type) {
        int side = side(me);
        List<Map<String, Object>> out = new ArrayList<>();
        if (type == 2) {
            for (Map<String, Object> x : viewersOfMe(me, side)) {
                Map<String, Object> v = Store.user(x.get("uid"));
                Map<String, Object> rs = Store.resumeOf(v);
                if (side == 1) {
                    out.add(obj("uid", v.get("uid"), "name", v.get("name"), "avatar", v.get("avatar"), "title", v.get("title"),
                            "cp_sub_name", v.get("cp_sub_name"), "updated_at", x.get("updated_at")));
                } else if (rs != null) {
                    Map<String, Object> m = Store.rsView(rs, me, false);
                    m.put("updated_at", x.get("updated_at"));
                    out.add(m);
                }
            }
            return out;
        }
        List<Map<String, Object>> src = type == 3
                ? Store.newest(Store.favorites.values()).stream().filter(f -> f.get("uid").equals(me.get("uid"))
                && num(f.get("type")) == side).map(f -> obj("id", f.get("origin_id"), "updated_at", f.get("updated_at")))
                .collect(Collectors.toList())
                : mine(type == 5 ? "chat" : "browse", me, side);
        for (Map<String, Object> x : src) {
            Map<String, Object> v = item(side, num(x.get("id")), me);
            if (v == null) continue;
            v.put("updated_at", x.get("updated_at"));
            out.add(v);
        }
        return out;
    }
}
