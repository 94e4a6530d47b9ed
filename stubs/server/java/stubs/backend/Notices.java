/*
 * Backend stand-in (see Backend): the server's notices. On the events it records (a favourite, a
 * first browse, a new job, a new resume, a leave-message) it sends the user concerned an IM text from
 * the system account (ImRoutes.notice), with the attributes the app's IMClientService reads: sub_type
 * 1-6 and the actor, job or resume for the system-message list; ly "1" for the boss's 留言 badge.
 */
package stubs.backend;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubs.backend.Store.num;
import static stubs.backend.Store.obj;
import static stubs.backend.Store.str;

final class Notices {

    /** bossOrWorker: the side of the receiver whose list shows the notice. */
    private static final int TO_WORKER = 1, TO_BOSS = 2;

    /** A worker collected (1) or viewed (3) a boss's job: the boss gets the worker's resume to open. */
    static void aboutJob(int subType, Map<String, Object> worker, Map<String, Object> job) {
        Map<String, Object> rs = Store.resumeOf(worker);
        if (rs != null)
            send(Store.user(job.get("uid")), subType == 1 ? "收藏了你的职位" : "查看了你的职位", subType, job.get("id"), TO_BOSS,
                    worker, "rs", rs(rs));
    }

    /** A boss collected (2) or viewed (4) a worker's resume: the worker gets the count of his jobs, which the tap lists. */
    static void aboutResume(int subType, Map<String, Object> boss, Map<String, Object> rs) {
        send(Store.user(rs.get("uid")), subType == 2 ? "收藏了你的简历" : "查看了你的简历", subType, 0, TO_WORKER, boss,
                "jdCount", Store.jobsOf(boss.get("uid"), true).size());
    }

    /** A boss published a job (5): each worker whose resume wants its sub-category, as the feed ranks them. */
    static void newJob(Map<String, Object> job) {
        Map<String, Object> boss = Store.user(job.get("uid"));
        for (Map<String, Object> rs : Store.resumes.values())
            if (num(rs.get("sub_category_id")) == num(job.get("sub_category_id")) && !rs.get("uid").equals(job.get("uid")))
                send(Store.user(rs.get("uid")), "发布了新职位：" + job.get("title"), 5, job.get("id"), TO_WORKER, boss,
                        "jd", obj("id", job.get("id"), "title", job.get("title"), "salary", job.get("salary"),
                                "work_year", job.get("work_year"), "city", job.get("city"), "education", job.get("education")));
    }

    /** A worker published a resume (6): each boss with a visible job of its sub-category, about his newest such job. */
    static void newResume(Map<String, Object> rs) {
        Map<Object, Map<String, Object>> jobByBoss = new LinkedHashMap<>();
        for (Map<String, Object> j : Store.newest(Store.jobs.values()))
            if (num(j.get("state")) == 1 && num(j.get("sub_category_id")) == num(rs.get("sub_category_id"))
                    && !j.get("uid").equals(rs.get("uid")))
                jobByBoss.putIfAbsent(j.get("uid"), j);
        for (Map<String, Object> j : jobByBoss.values())
            send(Store.user(j.get("uid")), "发布了简历：" + rs.get("title"), 6, j.get("id"), TO_BOSS, Store.user(rs.get("uid")),
                    "rs", rs(rs));
    }

    /** Someone left a message on the job's share page: its boss's 留言 count goes up. */
    static void leaveMessage(Map<String, Object> job, String name) {
        deliver(Store.user(job.get("uid")), name + "在职位“" + job.get("title") + "”给您留言了",
                obj("type", 1, "jdId", job.get("id"), "bossOrWorker", TO_BOSS, "ly", "1"));
    }

    private static Map<String, Object> rs(Map<String, Object> rs) {
        return obj("id", rs.get("id"), "title", rs.get("title"), "salary", rs.get("salary"), "work_year", rs.get("work_year"),
                "city", rs.get("city"), "education", Store.confName("education", Store.eduId(rs)));
    }

    /** A system message (type 1) about what the actor did; the token the app reads is left empty, it is the actor's own. */
    private static void send(Map<String, Object> to, String what, int subType, Object jdId, int side, Map<String, Object> actor,
                             Object... more) {
        Map<String, Object> attrs = obj("type", 1, "sub_type", subType, "jdId", jdId, "bossOrWorker", side,
                "user", obj("uid", actor.get("uid"), "name", actor.get("name"), "avatar", actor.get("avatar"), "token", "",
                        "cp_name", actor.get("cp_name")));
        for (int i = 0; i + 1 < more.length; i += 2)
            attrs.put((String) more[i], more[i + 1]);
        deliver(to, str(actor.get("name")) + what, attrs);
    }

    private static void deliver(Map<String, Object> to, String text, Map<String, Object> attrs) {
        stubs.backend.im.ImRoutes.notice(str(to.get("im_id")), text, attrs);
    }
}
