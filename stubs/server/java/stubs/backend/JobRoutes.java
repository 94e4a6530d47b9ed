/*
 * Backend stand-in (see Backend): jobs — post, edit, hide/show, delete, my jobs and categories, list,
 * search and filters, detail (records the browse), recommendations, a company's jobs, the job share
 * page where visitors leave messages, the boss's leave-messages, and interview invitations (the
 * boss side stays behind the paid gate: is_pay must be 1).
 */
package stubs.backend;

import stubs.backend.Backend.Req;
import stubs.backend.Backend.Res;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.Store.num;
import static stubs.backend.Store.obj;
import static stubs.backend.Store.str;

final class JobRoutes {

    static Res handle(Req r, String p) {
        Map<String, Object> me = Store.user(r.get("uid"));
        switch (p) {
            case "jd/list":
            case "jd/search":
                return ok(Store.page(Store.jdViews(find(r, me, p.equals("jd/search") ? r.get("key") : ""), me),
                        r.num("page_num"), r.num("limit")));
            case "jd/pre_list":
                return ok(Store.page(Store.jdViews(find(r, null, ""), null), 0, 10));
            case "jd/browser": {
                Map<String, Object> j = Store.jobs.get(r.num("id"));
                if (j == null) return fail(1, "职位不存在");
                if (me != null && !me.get("uid").equals(j.get("uid")) && Store.record("browse", me, 1, num(j.get("id"))))
                    Notices.aboutJob(3, me, j);
                return ok(Store.jdView(j, me));
            }
        }
        if (p.startsWith("jd/recommend/")) return ok(recommend(p.substring(13)));
        if (me == null) return fail(100, "请先登录");
        switch (p) {
            case "jd":
                return create(r, me);
            case "jd/my/all":
                return ok(Store.jdViews(Store.jobsOf(me.get("uid"), false), me));
            case "jd/my":
                return ok(Store.jdViews(new ArrayList<>(perCategory(me).values()), me));
            case "jd/my/category": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> j : perCategory(me).values())
                    l.add(obj("id", num(j.get("sub_category_id")), "name", j.get("sub_category")));
                return ok(l);
            }
            case "jd/user":
                return ok(Store.jdViews(Store.jobsOf(r.num("userId"), true), me));
            case "jd/communicate":
                return leaveMessages(me);
            case "new/getJdsFromPriseId":
                Store.firms(me);
                return ok(Store.jdViews(Store.firmJobs(r.num("id")), me));
            case "jd/can_invite": {
                Map<String, Object> j = Store.jobs.get(r.num("jdId"));
                boolean can = j != null && num(j.get("state")) == 1 && !j.get("uid").equals(me.get("uid"))
                        && Store.resumeOf(me) != null;
                return ok(obj("can_invite", can ? "1" : "0"));
            }
            case "jd/is_invite":
                return ok(obj("is_invite", invite(r.num("jdId"), me.get("uid")) == null ? "0" : "1"));
            case "jd/invite":
                return workerInvite(r, me);
            case "jd/is_invite1": {
                Map<String, Object> j = myJob(me, r.num("jdId"));
                return ok(obj("is_invite", j == null || invite(num(j.get("id")), num(r.get("id"))) == null ? "0" : "1"));
            }
            case "jd/invite1":
                return bossInvite(r, me);
            case "invite_info":
                return inviteInfo(me);
            case "invite_item_info": {
                Map<String, Object> i = Store.invites.get(r.num("inviteId"));
                if (i == null || !(me.get("uid").equals(i.get("boss_uid")) || me.get("uid").equals(i.get("worker_uid"))))
                    return Res.json(obj("ret", 1, "msg", "邀约不存在", "data", new ArrayList<>()));
                List<Object> one = new ArrayList<>();
                one.add(inviteView(i));
                return ok(one);
            }
        }
        String[] s = p.split("/");
        Map<String, Object> j = s.length >= 2 && s[0].equals("jd") ? Store.jobs.get(num(s[1])) : null;
        if (j == null || !p.matches("jd/\\d+(/delete|/update)?")) return p.matches("jd/\\d+.*") ? fail(1, "职位不存在") : Res.notFound();
        if (!j.get("uid").equals(me.get("uid"))) return fail(1, "职位不存在");
        if (s.length == 2) {
            Res bad = apply(r, j, false);
            return bad != null ? bad : ok(obj("id", j.get("id")), "保存成功");
        }
        if (s[2].equals("delete")) {
            Store.jobs.remove(num(j.get("id")));
            return ok(null, "已删除");
        }
        j.put("state", r.num("state") == 1 ? 1 : 0);
        j.put("updated_at", Store.now());
        return ok(obj("state", j.get("state")), "已更新");
    }

    // ---- jobs ----

    private static final String[] REQUIRED = {"title", "sub_category_id", "salary_id", "work_year_id", "education_id",
            "city_id", "work_content"};

    private static Res create(Req r, Map<String, Object> me) {
        if (!r.has(REQUIRED)) return fail(1, "请填写完整的职位信息");
        int id = Store.next("jd");
        Map<String, Object> j = obj("id", id, "uid", me.get("uid"), "state", 1, "created_at", Store.now());
        Res bad = apply(r, j, true);
        if (bad != null) return bad;
        Store.jobs.put(id, j);
        Notices.newJob(j);
        return ok(obj("id", id), "发布成功");
    }

    /** Takes the sent fields; names come from the config by id. */
    private static Res apply(Req r, Map<String, Object> j, boolean isNew) {
        Map<String, Object> cat = r.p.containsKey("sub_category_id") ? Store.subCategory(r.num("sub_category_id")) : null;
        Map<String, Object> city = r.p.containsKey("city_id") ? Store.city(r.num("city_id")) : null;
        if (r.p.containsKey("sub_category_id") && cat == null || r.p.containsKey("city_id") && city == null)
            return fail(2, "职位类别或城市不正确");
        if (r.p.containsKey("title") && r.get("title").isEmpty()) return fail(1, "请填写职位名称");
        for (String k : new String[]{"title", "work_content"}) if (r.p.containsKey(k) || isNew) j.put(k, r.get(k));
        if (cat != null) {
            j.putAll(cat);
            j.put("sub_category_id", r.num("sub_category_id"));
        }
        if (city != null) {
            j.putAll(city);
            j.put("city_id", r.num("city_id"));
        }
        String[][] named = {{"salary_id", "salary", "salary"}, {"work_year_id", "work_year", "work_year"},
                {"education_id", "education", "education"}};
        for (String[] n : named)
            if (r.p.containsKey(n[0])) {
                j.put(n[0], r.num(n[0]));
                j.put(n[1], Store.confName(n[2], r.num(n[0])));
            }
        j.put("updated_at", Store.now());
        return null;
    }

    /** Visible jobs of others, filtered by salary/years/education ids (0 = any) and a key (job, company or publisher); a worker's
     *  desired sub-category and city rank first. */
    private static List<Map<String, Object>> find(Req r, Map<String, Object> me, String key) {
        Map<String, Object> rs = Store.resumeOf(me);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> j : Store.newest(Store.jobs.values())) {
            if (num(j.get("state")) != 1 || me != null && me.get("uid").equals(j.get("uid"))) continue;
            if (r.num("salary_id") > 0 && r.num("salary_id") != num(j.get("salary_id"))) continue;
            if (r.num("year_id") > 0 && r.num("year_id") != num(j.get("work_year_id"))) continue;
            if (r.num("education_id") > 0 && r.num("education_id") != num(j.get("education_id"))) continue;
            Map<String, Object> b = Store.user(j.get("uid"));
            if (!key.isEmpty() && !Store.contains(key, j.get("title"), j.get("category"), j.get("sub_category"),
                    j.get("city"), j.get("work_content"), b.get("cp_name"), b.get("cp_sub_name"), b.get("name"))) continue;
            out.add(j);
        }
        if (rs != null) out.sort(Comparator.comparingInt((Map<String, Object> j) ->
                (num(j.get("sub_category_id")) == num(rs.get("sub_category_id")) ? 2 : 0)
                        + (num(j.get("city_id")) == num(rs.get("city_id")) ? 1 : 0)).reversed());
        return out;
    }

    /** My newest visible job of each sub-category, keyed by sub-category id. */
    private static Map<Integer, Map<String, Object>> perCategory(Map<String, Object> me) {
        Map<Integer, Map<String, Object>> m = new LinkedHashMap<>();
        for (Map<String, Object> j : Store.jobsOf(me.get("uid"), true)) m.putIfAbsent(num(j.get("sub_category_id")), j);
        return m;
    }

    /** Sub-category names and job titles containing the typed value. */
    @SuppressWarnings("unchecked")
    private static List<String> recommend(String value) {
        Set<String> out = new LinkedHashSet<>();
        if (value.trim().isEmpty()) return new ArrayList<>();
        for (Map<String, Object> c : Store.confList("category"))
            for (Map<String, Object> s : (List<Map<String, Object>>) c.get("sub_category"))
                if (Store.contains(value, s.get("name"))) out.add(str(s.get("name")));
        for (Map<String, Object> j : Store.jobs.values()) if (Store.contains(value, j.get("title"))) out.add(str(j.get("title")));
        return out.stream().limit(10).collect(Collectors.toList());
    }

    // ---- share page and leave-messages ----

    /** The job's share page: GET shows the job and a form, POST name/mobile/intro leaves a message. */
    static Res sharePage(Req r) {
        Map<String, Object> j = Store.jobs.get(r.num("id"));
        if (j == null) return Res.html("<html><body><p>职位不存在</p></body></html>");
        String msg = "";
        if ("POST".equals(r.method)) {
            if (!r.has("name", "mobile", "intro")) {
                msg = "<p>请填写姓名、手机号和自我介绍</p>";
            } else {
                Store.leaveMsgs.add(obj("id", Store.next("leave"), "jd_id", j.get("id"), "name", r.get("name"),
                        "mobile", r.get("mobile"), "intro", r.get("intro"), "created_at", Store.now(), "is_kan", "0"));
                Notices.leaveMessage(j, r.get("name"));
                msg = "<p>留言成功</p>";
            }
        }
        Map<String, Object> b = Store.user(j.get("uid"));
        return Res.html("<html><head><meta charset=\"utf-8\"><title>" + esc(j.get("title")) + "</title></head><body>"
                + "<h1>" + esc(j.get("title")) + "</h1><p>" + esc(j.get("salary")) + " | " + esc(j.get("city")) + " | "
                + esc(j.get("work_year")) + " | " + esc(j.get("education")) + "</p><p>" + esc(b.get("cp_sub_name")) + " "
                + esc(b.get("name")) + "</p><pre>" + esc(j.get("work_content")) + "</pre>" + msg
                + "<form method=\"post\" action=\"?id=" + j.get("id") + "\">姓名<input name=\"name\"> 手机<input name=\"mobile\">"
                + " 介绍<textarea name=\"intro\"></textarea><button>留言</button></form></body></html>");
    }

    static String esc(Object o) {
        return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Messages on my jobs, grouped by job; reading them marks them seen. */
    private static Res leaveMessages(Map<String, Object> me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> j : Store.jobsOf(me.get("uid"), false)) {
            List<Map<String, Object>> msgs = new ArrayList<>();
            for (int i = Store.leaveMsgs.size() - 1; i >= 0; i--) {
                Map<String, Object> m = Store.leaveMsgs.get(i);
                if (!m.get("jd_id").equals(j.get("id"))) continue;
                msgs.add(new LinkedHashMap<>(m));
                m.put("is_kan", "1");
            }
            if (!msgs.isEmpty()) out.add(obj("jdInfo", obj("id", j.get("id"), "title", j.get("title"), "salary", j.get("salary"),
                    "category", j.get("sub_category"), "city", j.get("city")), "gtInfo", msgs));
        }
        return ok(out);
    }

    // ---- invitations ----

    private static Map<String, Object> invite(int jdId, Object workerUid) {
        for (Map<String, Object> i : Store.invites.values())
            if (num(i.get("jd_id")) == jdId && num(i.get("worker_uid")) == num(workerUid)) return i;
        return null;
    }

    /** The boss's job for an invite: the app sends the job's sub-category id (its home tab), or a job id. */
    private static Map<String, Object> myJob(Map<String, Object> me, int jdId) {
        Map<String, Object> j = perCategory(me).get(jdId);
        if (j == null && Store.jobs.containsKey(jdId) && Store.jobs.get(jdId).get("uid").equals(me.get("uid")))
            j = Store.jobs.get(jdId);
        return j;
    }

    private static Res newInvite(Map<String, Object> j, Map<String, Object> rs, String from) {
        int id = Store.next("invite");
        Store.invites.put(id, obj("id", id, "jd_id", j.get("id"), "rs_id", rs.get("id"), "worker_uid", rs.get("uid"),
                "boss_uid", j.get("uid"), "from", from, "status", 0, "feedback", 0, "running_time", "",
                "created_at", Store.now(), "updated_at", Store.now()));
        return ok(obj("id", id), "邀约成功");
    }

    /** A worker asks the job's boss for an interview. */
    private static Res workerInvite(Req r, Map<String, Object> me) {
        Map<String, Object> j = Store.jobs.get(r.num("jdId"));
        Map<String, Object> rs = Store.resumeOf(me);
        if (j == null || num(j.get("state")) != 1 || j.get("uid").equals(me.get("uid"))) return fail(1, "职位不存在");
        if (rs == null) return fail(2, "请先创建简历");
        if (invite(num(j.get("id")), me.get("uid")) != null) return fail(3, "已经邀约过了");
        return newInvite(j, rs, "worker");
    }

    /** A boss invites a candidate (id = the worker's uid) for one of his jobs: paid users only. */
    private static Res bossInvite(Req r, Map<String, Object> me) {
        if (num(me.get("is_pay")) != 1) return fail(2, "您尚未开通邀约面试服务");
        Map<String, Object> j = myJob(me, r.num("jdId"));
        Map<String, Object> rs = Store.resumeOf(Store.user(r.get("id")));
        if (j == null) return fail(1, "职位不存在");
        if (rs == null) return fail(1, "简历不存在");
        if (invite(num(j.get("id")), rs.get("uid")) != null) return fail(3, "已经邀约过了");
        return newInvite(j, rs, "boss");
    }

    /** Three lists by status (0 unhandled, 1 in progress, 2 ended) for my side of the invitations. */
    private static Res inviteInfo(Map<String, Object> me) {
        String side = num(me.get("current_role")) == 2 ? "boss_uid" : "worker_uid";
        List<List<Map<String, Object>>> data = new ArrayList<>();
        for (int s = 0; s < 3; s++) data.add(new ArrayList<>());
        for (Map<String, Object> i : Store.newest(Store.invites.values()))
            if (me.get("uid").equals(i.get(side))) data.get(Math.min(Math.max(num(i.get("status")), 0), 2)).add(inviteView(i));
        return ok(data);
    }

    /** The word for an invitation's feedback (none yet, 1, 2), as the app's list labels it. */
    private static final String[] FEEDBACK = {"未处理", "合适", "不合适"};

    private static Map<String, Object> inviteView(Map<String, Object> i) {
        Map<String, Object> j = Store.jobs.get(num(i.get("jd_id")));
        Map<String, Object> rs = Store.resumes.get(num(i.get("rs_id")));
        Map<String, Object> b = Store.user(i.get("boss_uid")), w = Store.user(i.get("worker_uid"));
        Map<String, Object> v = new LinkedHashMap<>(i);
        v.put("feedbackWord", FEEDBACK[Math.min(Math.max(num(i.get("feedback")), 0), 2)]);
        v.put("jd", obj("id", i.get("jd_id"), "title", j == null ? "" : j.get("title"), "salary", j == null ? "" : j.get("salary"),
                "work_year", j == null ? "" : j.get("work_year"), "education", j == null ? "" : j.get("education"),
                "city", j == null ? "" : j.get("city"), "user", obj("avatar", b.get("avatar"), "name", b.get("name"))));
        v.put("rs", obj("id", String.valueOf(i.get("rs_id")), "title", rs == null ? "" : rs.get("title"),
                "work_year", rs == null ? "" : rs.get("work_year"), "city", rs == null ? "" : rs.get("city"),
                "salary", rs == null ? "" : rs.get("salary"),
                "user", obj("avatar", w.get("avatar"), "name", w.get("name"), "highest_edu", w.get("highest_edu"))));
        return v;
    }
}
