/*
 * Backend stand-in (see Backend): resumes — create, edit, detail (records the boss's view), work and
 * education entries, candidate list/search/filters for bosses, the attachment resume (upload on
 * jobsite.example, which resume to send, delete), the resume preview page, and sending a resume
 * to a job's boss.
 */
package stubs.backend;

import stubs.backend.Backend.Req;
import stubs.backend.Backend.Res;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.backend.Backend.fail;
import static stubs.backend.Backend.ok;
import static stubs.backend.JobRoutes.esc;
import static stubs.backend.Store.num;
import static stubs.backend.Store.obj;
import static stubs.backend.Store.str;

final class ResumeRoutes {

    static Res handle(Req r, String p) {
        Map<String, Object> me = Store.user(r.get("uid"));
        if (p.equals("rs/pre_list")) return ok(Store.page(find(r, null, ""), 0, 10));
        if (me == null) return fail(100, "请先登录");
        Map<String, Object> mine = Store.resumeOf(me);
        switch (p) {
            case "rs":
                return create(r, me);
            case "rs/browser": {
                Map<String, Object> rs = Store.resumes.get(r.num("id"));
                if (rs == null) return fail(1, "简历不存在");
                if (!me.get("uid").equals(rs.get("uid")) && Store.record("browse", me, 2, num(rs.get("id"))))
                    Notices.aboutResume(4, me, rs);
                return ok(Store.rsView(rs, me, false));
            }
            case "rs/list":
            case "rs/search":
                return ok(Store.page(find(r, me, p.equals("rs/search") ? r.get("key") : ""), r.num("page_num"), r.num("limit")));
            case "rs/job":
            case "rs/edu":
                return entry(r, me, p.substring(3), null);
            case "resume/deleteRs":
                if (mine == null) return fail(1, "简历不存在");
                mine.put("upload_rs", "");
                mine.put("upload_url", "");
                mine.put("send_type", "1");
                return ok(null, "已删除附件简历");
            case "resume/selectSendRs":
                if (mine == null) return fail(1, "简历不存在");
                if (!r.get("send_type").matches("[12]")) return fail(1, "发送方式不正确");
                if (r.get("send_type").equals("2") && str(mine.get("upload_rs")).isEmpty()) return fail(2, "请先上传附件简历");
                mine.put("send_type", r.get("send_type"));
                return ok(null, "已设置");
            case "resume/saveEmail":
                if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1, "邮箱格式不正确");
                me.put("email", r.get("email"));
                return ok(null, "保存成功");
            case "resume/upload": {
                Map<String, Object> rs = Store.resumes.get(r.num("rsId")), j = Store.jobs.get(r.num("jdId"));
                if (rs == null || j == null) return fail(1, "简历或职位不存在");
                Store.deliveries.add(obj("rs_id", rs.get("id"), "jd_id", j.get("id"), "worker_uid", rs.get("uid"),
                        "boss_uid", j.get("uid"), "send_type", rs.get("send_type"), "created_at", Store.now()));
                return ok(null, "简历已发送");
            }
        }
        String[] s = p.split("/");
        if (p.matches("rs/\\d+")) {
            Map<String, Object> rs = Store.resumes.get(num(s[1]));
            if (rs == null || !rs.get("uid").equals(me.get("uid"))) return fail(1, "简历不存在");
            apply(r, rs, me);
            return ok(obj("id", rs.get("id")), "保存成功");
        }
        if (p.matches("rs/(job|edu)/\\d+(/delete)?")) {
            Map<Integer, Map<String, Object>> table = s[1].equals("job") ? Store.rsJobs : Store.rsEdus;
            Map<String, Object> e = table.get(num(s[2]));
            if (e == null || mine == null || num(e.get("rs_id")) != num(mine.get("id"))) return fail(1, "记录不存在");
            if (s.length == 3) return entry(r, me, s[1], e);
            table.remove(num(s[2]));
            touch(mine);
            return ok(obj("id", e.get("id"), "highest_edu", highestEdu(me, mine)), "已删除");
        }
        return Res.notFound();
    }

    private static void touch(Map<String, Object> rs) {
        rs.put("updated_at", Store.now());
    }

    private static final String[] REQUIRED = {"title", "sub_category_id", "city_id", "salary_id", "work_year_id"};

    private static Res create(Req r, Map<String, Object> me) {
        Map<String, Object> rs = Store.resumeOf(me);
        boolean isNew = rs == null;
        if (isNew) {
            if (!r.has(REQUIRED)) return fail(1, "请填写完整的求职意向");
            int id = Store.next("rs");
            rs = obj("id", id, "uid", me.get("uid"), "title", "", "category_id", 0, "category", "", "sub_category_id", 0,
                    "sub_category", "", "city_id", 0, "city", "", "province_id", 0, "salary_id", 0, "salary", "",
                    "work_year_id", 0, "work_year", "", "work_state", "", "self_summary", "", "tag_user", new ArrayList<>(),
                    "upload_rs", "", "upload_url", "", "send_type", "1", "created_at", Store.now());
            Store.resumes.put(id, rs);
        }
        apply(r, rs, me);
        if (isNew) Notices.newResume(rs);
        return ok(obj("id", rs.get("id")), "简历已创建");
    }

    /** Takes the sent fields; names come from the config by id (given names where the id is unknown). */
    private static void apply(Req r, Map<String, Object> rs, Map<String, Object> me) {
        for (String k : new String[]{"title", "self_summary"}) if (r.p.containsKey(k)) rs.put(k, r.get(k));
        if (r.p.containsKey("work_state")) rs.put("work_state", r.get("work_state").isEmpty() ? "" : r.num("work_state"));
        for (String k : new String[]{"name", "sex", "highest_edu"}) if (r.p.containsKey(k)) me.put(k, r.get(k));
        stubs.backend.im.ImAccounts.setProfile(str(me.get("mobile")), str(me.get("name")), str(me.get("avatar")));
        if (r.p.containsKey("sub_category_id")) {
            Map<String, Object> c = Store.subCategory(r.num("sub_category_id"));
            rs.put("sub_category_id", r.num("sub_category_id"));
            rs.putAll(c != null ? c : obj("category_id", r.num("category_id"), "category", r.get("category"),
                    "sub_category", r.get("sub_category")));
        }
        if (r.p.containsKey("city_id")) {
            Map<String, Object> c = Store.city(r.num("city_id"));
            rs.put("city_id", r.num("city_id"));
            rs.putAll(c != null ? c : obj("province_id", r.num("province_id"), "city", r.get("city")));
        }
        for (String[] n : new String[][]{{"salary_id", "salary"}, {"work_year_id", "work_year"}})
            if (r.p.containsKey(n[0])) {
                rs.put(n[0], r.num(n[0]));
                String name = Store.confName(n[1], r.num(n[0]));
                rs.put(n[1], name.isEmpty() ? r.get(n[1]) : name);
            }
        if (r.p.containsKey("tag_user")) rs.put("tag_user", Store.tags(r.get("tag_user")));
        touch(rs);
    }

    /** Adds (e == null) or edits a work ("job") or education ("edu") entry of my resume. */
    private static Res entry(Req r, Map<String, Object> me, String kind, Map<String, Object> e) {
        Map<String, Object> rs = Store.resumeOf(me);
        if (rs == null || e == null && r.num("rs_id") != num(rs.get("id"))) return fail(1, "简历不存在");
        boolean job = kind.equals("job");
        if (e == null && !r.has(job ? "cp_name" : "edu_school")) return fail(1, job ? "请填写公司名称" : "请填写学校名称");
        if (e == null) {
            int id = Store.next(kind);
            e = job ? obj("id", id, "rs_id", rs.get("id"), "cp_name", "", "title", "", "category_id", 0, "category", "",
                    "sub_category_id", 0, "sub_category", "", "work_start_date", "", "work_end_date", "", "is_invisible", 0)
                    : obj("id", id, "rs_id", rs.get("id"), "edu_school", "", "edu_major", "", "edu_experience_id", 0,
                    "edu_experience", "", "edu_start_date", "", "edu_end_date", "");
            (job ? Store.rsJobs : Store.rsEdus).put(id, e);
        }
        for (String k : e.keySet().toArray(new String[0])) {
            if (k.equals("id") || k.equals("rs_id") || !r.p.containsKey(k)) continue;
            e.put(k, k.endsWith("_id") || k.equals("is_invisible") ? (Object) r.num(k) : r.get(k));
        }
        Map<String, Object> c = job ? Store.subCategory(num(e.get("sub_category_id"))) : null;
        if (c != null) {
            e.put("category_id", c.get("category_id"));
            e.put("category", c.get("category"));
            e.put("sub_category", c.get("sub_category"));
        }
        String edu = job ? "" : Store.confName("education", num(e.get("edu_experience_id")));
        if (!edu.isEmpty()) e.put("edu_experience", edu);
        touch(rs);
        return ok(obj("id", e.get("id"), "highest_edu", highestEdu(me, rs)), "保存成功");
    }

    /** The user's highest education: the top entry's, else what the user chose. */
    private static String highestEdu(Map<String, Object> me, Map<String, Object> rs) {
        Map<String, Object> best = null;
        for (Map<String, Object> e : Store.entries(Store.rsEdus, rs.get("id")))
            if (best == null || num(e.get("edu_experience_id")) > num(best.get("edu_experience_id"))) best = e;
        if (best != null) me.put("highest_edu", best.get("edu_experience"));
        return str(me.get("highest_edu"));
    }

    /** Resumes of others, filtered by sub-category, salary, years, education (0 = any) and a key;
     *  a resume whose work entry hides it from the viewer's company is left out. */
    private static List<Map<String, Object>> find(Req r, Map<String, Object> me, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        String myCompany = me == null ? "" : str(me.get("cp_name"));
        for (Map<String, Object> rs : Store.newest(Store.resumes.values())) {
            if (me != null && me.get("uid").equals(rs.get("uid"))) continue;
            if (r.num("sub_category_id") > 0 && r.num("sub_category_id") != num(rs.get("sub_category_id"))) continue;
            if (r.num("salary_id") > 0 && r.num("salary_id") != num(rs.get("salary_id"))) continue;
            if (r.num("year_id") > 0 && r.num("year_id") != num(rs.get("work_year_id"))) continue;
            if (r.num("education_id") > 0 && r.num("education_id") != Store.eduId(rs)) continue;
            List<Map<String, Object>> js = Store.entries(Store.rsJobs, rs.get("id"));
            if (!myCompany.isEmpty() && js.stream().anyMatch(j -> num(j.get("is_invisible")) == 1 && myCompany.equals(j.get("cp_name"))))
                continue;
            Map<String, Object> u = Store.user(rs.get("uid"));
            if (!key.isEmpty() && !Store.contains(key, rs.get("title"), rs.get("category"), rs.get("sub_category"),
                    rs.get("city"), rs.get("self_summary"), u.get("name"))
                    && js.stream().noneMatch(j -> Store.contains(key, j.get("title"), j.get("cp_name")))) continue;
            out.add(Store.rsView(rs, me, true));
        }
        return out;
    }

    // ---- jobsite.example: attachment resume and preview ----

    /** Multipart upload, file in part "doc", uid as a text part; answers {"code":200} on success. */
    static Res attachment(Req r) {
        Map<String, Object> rs = Store.resumeOf(Store.user(r.get("uid")));
        String name = r.fileNames.getOrDefault("doc", "");
        byte[] doc = r.files.get("doc");
        String err = rs == null ? "简历不存在" : doc == null || doc.length == 0 ? "没有上传文件"
                : !name.toLowerCase().matches(".*\\.(doc|docx|txt|pdf)") ? "文件类型暂不支持" : doc.length >= 2048000 ? "文件过大" : null;
        if (err != null) return Res.json(obj("code", 400, "msg", err));
        String url = Store.saveUpload(name, doc);
        rs.put("upload_url", url);
        rs.put("upload_rs", url.substring(url.lastIndexOf('/') + 1, url.indexOf('_', url.lastIndexOf('/')) + 1) + name);
        touch(rs);
        return Res.json(obj("code", 200, "msg", "上传成功", "data", obj("upload_rs", rs.get("upload_rs"), "url", url)));
    }

    /** The resume of user uid as a web page, with a link to the attachment when there is one. */
    static Res preview(Req r) {
        Map<String, Object> u = Store.user(r.get("uid"));
        Map<String, Object> rs = Store.resumeOf(u);
        if (rs == null) return Res.html("<html><body><p>简历不存在</p></body></html>");
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>简历预览</title></head><body>");
        b.append("<h1>").append(esc(u.get("name"))).append("</h1><p>").append(esc(u.get("sex"))).append(" | ")
                .append(esc(u.get("highest_edu"))).append(" | ").append(esc(rs.get("work_year"))).append("</p><p>")
                .append(esc(rs.get("title"))).append(" | ").append(esc(rs.get("city"))).append(" | ").append(esc(rs.get("salary")))
                .append("</p><p>").append(esc(rs.get("self_summary"))).append("</p><h2>工作经历</h2><ul>");
        for (Map<String, Object> j : Store.entries(Store.rsJobs, rs.get("id")))
            b.append("<li>").append(esc(j.get("work_start_date"))).append(" - ").append(esc(j.get("work_end_date"))).append(" ")
                    .append(esc(j.get("cp_name"))).append(" ").append(esc(j.get("title"))).append("</li>");
        b.append("</ul><h2>教育经历</h2><ul>");
        for (Map<String, Object> e : Store.entries(Store.rsEdus, rs.get("id")))
            b.append("<li>").append(esc(e.get("edu_start_date"))).append(" - ").append(esc(e.get("edu_end_date"))).append(" ")
                    .append(esc(e.get("edu_school"))).append(" ").append(esc(e.get("edu_major"))).append(" ")
                    .append(esc(e.get("edu_experience"))).append("</li>");
        b.append("</ul>");
        if (!str(rs.get("upload_url")).isEmpty())
            b.append("<p><a href=\"").append(esc(rs.get("upload_url"))).append("\">附件简历</a></p>");
        return Res.html(b.append("</body></html>").toString());
    }
}
