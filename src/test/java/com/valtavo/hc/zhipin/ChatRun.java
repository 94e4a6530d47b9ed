package com.valtavo.hc.zhipin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.service.IMClientService;
import com.valtavo.hc.zhipin.act.LoginRegisterAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.cache.JdListCache;
import com.valtavo.hc.zhipin.config.CommonConfig;
import com.valtavo.hc.zhipin.entity.User;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.MyLifecycleHandler;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The chat tests' set-up: workers and bosses made through the app's own services, logged in
 * through the login screen, and the other side of a chat played over the IM stand-in's wire
 * (both sides share this JVM, and the app closes any client that is not its current user).
 */
final class ChatRun {

    static final String PASSWORD = "secret12";

    private ChatRun() {
    }

    /**
     * Each test's app is a new process, but Robolectric keeps static singletons between tests:
     * IMClientService drops what it held for an earlier test's app (its message store, the open
     * chat and the main screen's callback), no screen counts as started and no notification target
     * is pending, as in a fresh process.
     */
    static void freshProcess() throws ReflectiveOperationException {
        IMClientService im = IMClientService.getInstance();
        java.lang.reflect.Field store = IMClientService.class.getDeclaredField("mChatDB");
        store.setAccessible(true);
        store.set(im, null);
        im.closeConversation();
        im.setOnGetMsgCallback(null);
        java.lang.reflect.Field started = MyLifecycleHandler.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setInt(null, 0);
        CommonConfig.isBackstage = true;
        CommonConfig.conver_friendObjectId = "";
        CommonConfig.conver_jdId = -1;
        // Animations (progress spinners) get frames only as the clock moves on, not by moving it themselves.
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper, its clock keeping pace with real time (timers fire), until the condition holds. */
    static boolean waitFor(BooleanSupplier condition, long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        long last = System.currentTimeMillis();
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Starts the activity the intent names and keeps it among this app's screens. */
    static Activity launch(Intent intent) {
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screens.add(c);
            AppRun.idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finished screens are destroyed, as the system does soon after finish(). */
    private static void reap() {
        for (java.util.Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                it.remove();
            }
        }
    }

    /** The next activity the app starts within waitMs, started as the app asked; null if none. */
    static Activity next(long waitMs) {
        reap();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, waitMs);
        return next[0] == null ? null : launch(next[0]);
    }

    /** The user leaves the app (home key): its screens are paused and stopped. */
    static void leaveApp() {
        reap();
        for (ActivityController<? extends Activity> c : screens) {
            if (!c.get().isFinishing()) {
                c.pause().stop();
            }
        }
        AppRun.idle();
    }

    /** The intent the activity started for a result that matches, skipping others; null if none. */
    static Intent startedForResult(Activity activity, Predicate<Intent> which) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (which.test(r.intent)) {
                return r.intent;
            }
        }
        return null;
    }

    /** A request made through one of the app's services that the server accepted; its parsed reply. */
    static Map<String, Object> call(Consumer<ThreadHandler.OnThreadHandlerListener> request) {
        return AppRun.ok(request, ChatRun::waitFor);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> data(Map<String, Object> reply) {
        return (Map<String, Object>) reply.get("data");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Registers a new account through UserService; later service calls are made as it. */
    private static Map<String, Object> register() {
        User user = new User();
        user.setMobile(AppRun.newMobile());
        user.setRecode(data(call(l -> UserService.getVerificationCode(user, l))).get("recode").toString());
        user.setPassword(PASSWORD);
        Map<String, Object> account = data(call(l -> UserService.register(user, l)));
        UserInfoMapUtils.getInstance().setUserMap(account);
        return account;
    }

    /** A job seeker with a filled profile and a resume (its id under "resume_id"). */
    static Map<String, Object> worker(String name) {
        Map<String, Object> account = register();
        call(l -> UserService.updateUserInfo(map("current_role", 1, "is_fill_user", 1), l));
        Map<String, Object> rs = data(call(l -> ResumeService.create(map("title", "Java开发", "sub_category_id", 101,
                "city_id", 101, "salary_id", 3, "work_year_id", 3, "name", name, "sex", "男", "highest_edu", "本科",
                "self_summary", "五年开发经验"), l)));
        account.put("resume_id", rs.get("id"));
        account.put("name", name);
        return account;
    }

    /** A recruiter with a filled profile (email "" for none) who posted one job per title (their ids under "jobs"). */
    static Map<String, Object> boss(String name, String email, String... jobTitles) {
        Map<String, Object> account = register();
        call(l -> UserService.updateUserInfo(map("current_role", 2, "is_fill_boss", 1, "name", name, "title", "HR",
                "cp_name", "北京星河科技有限公司", "cp_sub_name", "星河科技", "email", email), l));
        List<Object> jobs = new ArrayList<>();
        for (String title : jobTitles) {
            jobs.add(data(call(l -> JDService.create(map("title", title, "sub_category_id", 101, "salary_id", 3,
                    "work_year_id", 3, "education_id", 3, "city_id", 101, "work_content", "负责后台开发"), l))).get("id"));
        }
        account.put("jobs", jobs);
        account.put("name", name);
        return account;
    }

    /**
     * Logs the account in through the login screen, as a user on this device would after the
     * previous user logged out (its IM client closed); returns the main screen it reaches.
     */
    static Activity login(Map<String, Object> account) {
        IMClientService.getInstance().close(null);
        UserInfoMapUtils.getInstance().setUserMap(null);
        JdListCache.getInstance().setJdList(null);
        screens.clear();
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterAct.class));
        AppRun.type(login, R.id.login_container_mobile, account.get("mobile").toString());
        AppRun.type(login, R.id.login_container_pwd, PASSWORD);
        AppRun.click(login, R.id.btn_login);
        Activity screen = next(10000);
        for (Activity more; (more = next(1000)) != null; ) {
            screen = more;
        }
        String me = account.get("im_id").toString();
        waitFor(() -> IMClientService.getInstance().getCurrentClient() != null
                && me.equals(IMClientService.getInstance().getCurrentClient().getClientId()), 5000);
        return screen;
    }

    /**
     * From the worker's main screen: taps the job on the home list, then the job page's chat
     * (or send-resume) button; returns the chat screen.
     */
    static Activity chatFromHome(Activity main, Object jobId, boolean sendResume) {
        ListView home = list(main, R.id.worker_home_pullList);
        Predicate<Object> job = r -> r instanceof Map && jobId.toString().equals(String.valueOf(((Map<?, ?>) r).get("id")));
        if (!waitFor(() -> ChatRun.<Object>rows(home).stream().anyMatch(job), 10000)) {
            throw new AssertionError("job " + jobId + " not on the home list");
        }
        tap(home, job, false);
        Activity detail = next(3000);
        AppRun.click(detail, sendResume ? R.id.btn_send_resume : R.id.public_job_conversation);
        return next(5000);
    }

    /** From the boss's main screen: taps the candidate with this resume on the home list; returns the resume page. */
    static Activity resumeFromHome(Activity main, Object resumeId) {
        ListView home = list(main, R.id.boss_home_pullList);
        Predicate<Object> rs = r -> r instanceof Map && resumeId.toString().equals(String.valueOf(((Map<?, ?>) r).get("id")));
        if (!waitFor(() -> ChatRun.<Object>rows(home).stream().anyMatch(rs), 10000)) {
            throw new AssertionError("resume " + resumeId + " not on the home list");
        }
        tap(home, rs, false);
        return next(3000);
    }

    /** The list view inside a pull-to-refresh list. */
    static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The rows of a list whose items match, as the adapter holds them. */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(ListView list) {
        List<T> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null) {
                out.add((T) item);
            }
        }
        return out;
    }

    /** Taps the first row whose item matches; false when there is none. */
    @SuppressWarnings("unchecked")
    static <T> boolean tap(ListView list, Predicate<T> which, boolean longPress) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            try {
                if (item == null || !which.test((T) item)) {
                    continue;
                }
            } catch (ClassCastException e) {
                continue;
            }
            View row = adapter.getView(i, null, list);
            if (longPress) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, adapter.getItemId(i));
            } else {
                list.performItemClick(row, i, adapter.getItemId(i));
            }
            AppRun.idle();
            return true;
        }
        return false;
    }

    /** The view the list's adapter makes for the first row whose item matches. */
    @SuppressWarnings("unchecked")
    static <T> View row(ListView list, Predicate<T> which) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && which.test((T) item)) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no such row");
    }

    /** The chat screen's messages, as its list shows them. */
    static List<ChatMsg> messages(Activity chat) {
        return rows(list(chat, com.liu.chat.act.R.id.chat_list));
    }

    static boolean shows(Activity chat, String text) {
        for (ChatMsg m : messages(chat)) {
            if (text.equals(m.getMsg())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the chat has its IM conversation: until then, what it sends is only stored, not sent. */
    static boolean connected(Activity chat) {
        try {
            java.lang.reflect.Field agent = com.liu.chat.act.ChatAct.class.getDeclaredField("messageAgent");
            agent.setAccessible(true);
            return agent.get(chat) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The other side of a chat, on its own device: an IM session opened on the stand-in's wire,
     * sending as the app's MessageAgent does and reading what reached it.
     */
    static final class Peer {
        final String id;
        private final String session;

        Peer(Map<String, Object> account) throws Exception {
            this(account, false);
        }

        /** With force, opening here sends the account's session on any other device offline. */
        Peer(Map<String, Object> account, boolean force) throws Exception {
            id = account.get("im_id").toString();
            session = AVOSCloud.post("open", new JSONObject().put("clientId", id).put("tag", "Mobile").put("force", force)).getString("session");
        }

        private JSONObject call(String path, JSONObject body) throws AVException, JSONException {
            return AVOSCloud.post(path, body.put("clientId", id).put("session", session));
        }

        /** The conversation with the other member, created when there is none yet. */
        String conversation(String other) throws Exception {
            JSONArray found = call("find", new JSONObject().put("all", new JSONObject().put("m", new JSONArray().put(other).put(id)))
                    .put("limit", 1)).getJSONArray("results");
            return found.length() > 0 ? found.getJSONObject(0).getString("id")
                    : call("create", new JSONObject().put("m", new JSONArray().put(other).put(id)).put("name", "")).getString("id");
        }

        /** Sends a text to the member with the attributes given as key, value pairs. */
        void send(String to, String text, Object... attrs) throws Exception {
            JSONObject a = new JSONObject();
            for (int i = 0; i < attrs.length; i += 2) {
                a.put((String) attrs[i], attrs[i + 1]);
            }
            call("send", new JSONObject().put("conv", conversation(to))
                    .put("content", new JSONObject().put("type", "text").put("text", text).put("attrs", a)));
        }

        /** Uploads a voice recording and sends it to the member, as AVIMAudioMessage does. */
        void sendVoice(String to, byte[] sound, double seconds, Object... attrs) throws Exception {
            String url = new JSONObject(new String(AVOSCloud.send("file", "application/octet-stream", sound), "UTF-8")).getString("url");
            JSONObject a = new JSONObject();
            for (int i = 0; i < attrs.length; i += 2) {
                a.put((String) attrs[i], attrs[i + 1]);
            }
            call("send", new JSONObject().put("conv", conversation(to)).put("content", new JSONObject().put("type", "audio")
                    .put("url", url).put("duration", seconds).put("attrs", a)));
        }

        /** The last messages of the conversation with the member, oldest first: {from, content}. */
        List<JSONObject> history(String with) throws Exception {
            List<JSONObject> out = new ArrayList<>();
            // Every conversation of the two counts: each job they talk about may have its own.
            JSONArray convs = call("find", new JSONObject().put("all", new JSONObject().put("m", new JSONArray().put(with).put(id)))
                    .put("limit", 100)).getJSONArray("results");
            for (int c = 0; c < convs.length(); c++) {
                JSONArray r = call("history", new JSONObject().put("conv", convs.getJSONObject(c).getString("id")).put("limit", 100)).getJSONArray("results");
                for (int i = 0; i < r.length(); i++) {
                    out.add(r.getJSONObject(i));
                }
            }
            return out;
        }

        /** The texts the member sent in that conversation. */
        List<String> textsFrom(String with) throws Exception {
            List<String> out = new ArrayList<>();
            for (JSONObject m : history(with)) {
                if (with.equals(m.getString("from"))) {
                    out.add(m.getJSONObject("content").optString("text", m.getJSONObject("content").optString("type")));
                }
            }
            return out;
        }
    }
}
