/*
 * Drives the boss's side of the app through its real screens. setUp registers two workers with
 * resumes, then a boss who posts a job in each worker's category, all through the app's services,
 * and writes the boss's session to shared preferences. Each test then starts the launcher, reaches
 * MainAct and works the BossHomeFragment list, its category tabs, filters, search, the resume
 * screen, invites and the record lists. Screens the app asks for are caught with
 * AppRun.waitForStarted and launched by hand, with the intent's "type" extra checked. All data
 * sits on one backend that every test shares, so names carry a per-test tag.
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.entity.Pager;
import com.valtavo.hc.zhipin.entity.User;
import com.valtavo.hc.zhipin.fragment.BossHomeFragment;
import com.valtavo.hc.zhipin.service.CollectService;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The boss's candidate jobs (J41-J45, J47, J48): a boss with two posted jobs (Java, UI设计师) and
 * workers with resumes, all made through the app's services as its screens call them; the boss then
 * starts the app from the launcher with the stored session and lands on MainAct.
 */
@RunWith(RobolectricTestRunner.class)
public class BossCandidatesTest {

    @After
    public void closeWindows() {
        // Runs after each test so the windows its screens opened do not carry over into the next
        // test.
        AppRun.closeWindows();
    }

    /**
     * A short run prefix: nanoTime modulo 1,000,000 in base 36, so 123456 gives "2n9c".
     */
    private static final String RUN = Long.toString(System.nanoTime() % 1000000, 36);
    /**
     * Static, so it keeps counting across instances; JUnit makes one instance per test, giving the
     * tags RUN+"0", RUN+"1" and so on.
     */
    private static int made;
    /** Unique per test, so its names can be told apart from other tests' data on the shared backend. */
    private final String tag = RUN + (made++);

    /**
     * Each holds the worker's register answer plus the name and rs_id set in worker().
     */
    private Map<String, Object> javaWorker, designWorker;
    /** The boss's job ids: Java, then UI设计师. */
    private static final List<Object> jobs = new ArrayList<>();

    @Before
    public void setUp() {
        AppRun.startBackend();
        // Java worker: sub category 101, salary 3, years 3, education 3; the filter test expects
        // it listed under "1-3年" and "本科".
        javaWorker = worker("林" + tag, 101, 3, 3, 3, "Spring 后端" + tag);
        // Design worker: sub category 301, salary 5, years 4, education 2; its resume is expected
        // to show "3-5年" and "15K-25K".
        designWorker = worker("苏" + tag, 301, 5, 4, 2, "界面设计" + tag);
        // The boss is made last: each account() call replaces the session user, so the boss must
        // be the one left in place and written to preferences.
        boss();
    }

    @Test
    public void browseShowsATabPerJobCategoryItsCandidatesAndTheTickerOpensAResume() {
        Activity main = mainAct();
        TabLayout tabs = (TabLayout) home(main).findViewById(R.id.tl_title);
        // One tab per category the boss has posted in; the UI设计师 tab comes first even though its
        // job was posted second.
        assertEquals(2, tabs.getTabCount());
        assertEquals("UI设计师", tabs.getTabAt(0).getText().toString());
        assertEquals("Java", tabs.getTabAt(1).getText().toString());
        // With the first tab selected, only the design candidate is listed, not the Java one.
        waitForCandidate(main, designWorker, true);
        assertFalse(candidates(main).contains(javaWorker.get("name")));

        TextSwitcher ticker = (TextSwitcher) home(main).findViewById(R.id.marquee);
        // The ticker text is read before the tap, so it can be checked against the resume the tap
        // opens (type 164).
        String line = ((TextView) ticker.getCurrentView()).getText().toString();
        home(main).findViewById(R.id.ll_text_banner).performClick();
        Activity resume = next(164);
        // The resume screen shows the name once its answer has come.
        TextView nameView = (TextView) resume.findViewById(R.id.worker_resume_name);
        AppRun.waitFor(() -> nameView.getText().length() > 0, 5000);
        String name = nameView.getText().toString();
        // The ticker line must begin with the name shown on that resume followed by "加入".
        assertTrue(line + " / " + name, name.length() > 0 && line.startsWith(name + "加入"));
    }

    @Test
    public void filtersBySalaryExperienceEducationAndTheCategoryTab() {
        Activity main = mainAct();
        waitForCandidate(main, designWorker, true);
        ((TabLayout) home(main).findViewById(R.id.tl_title)).getTabAt(1).select();
        // Selecting the Java tab swaps the list over to the Java candidate.
        waitForCandidate(main, javaWorker, true);
        assertFalse(candidates(main).contains(designWorker.get("name")));

        // Each filter opens a picker of its own type (20 salary, 21 experience, 22 education); a
        // non-matching row hides the candidate and a matching or default row brings it back.
        condition(main, R.id.boss_home_salary, 20, "3K-5K");
        waitForCandidate(main, javaWorker, false);
        // The chosen salary label is shown on the home screen.
        assertTrue(AppRun.texts(main).contains("3K-5K"));
        condition(main, R.id.boss_home_salary, 20, main.getString(R.string.default_));
        waitForCandidate(main, javaWorker, true);
        condition(main, R.id.boss_home_experience, 21, "3-5年");
        waitForCandidate(main, javaWorker, false);
        condition(main, R.id.boss_home_experience, 21, "1-3年");
        waitForCandidate(main, javaWorker, true);
        condition(main, R.id.boss_home_education, 22, "硕士");
        waitForCandidate(main, javaWorker, false);
        condition(main, R.id.boss_home_education, 22, "本科");
        waitForCandidate(main, javaWorker, true);
    }

    @Test
    public void afterTheCategoriesAreReloadedATabChangeLoadsItsCandidatesOnce() {
        Activity main = mainAct();
        waitForCandidate(main, designWorker, true);
        // Posting or editing a job reloads the categories and tabs (MainAct.refreshBoss); twice here.
        ((MainAct) main).refreshBoss();
        ((MainAct) main).refreshBoss();
        // Lets every request the two reloads started finish before the tab change, so late answers
        // cannot add rows afterwards.
        AppRun.finishRequests();
        ((TabLayout) home(main).findViewById(R.id.tl_title)).getTabAt(1).select();
        waitForCandidate(main, javaWorker, true);
        AppRun.finishRequests();
        // The Java candidate must appear exactly once; more copies would mean the tab change
        // loaded its list more than once.
        assertEquals(candidates(main).toString(), 1, Collections.frequency(candidates(main), javaWorker.get("name")));
    }

    @Test
    public void searchFindsCandidatesByKeywordAndClosingTheSearchListsAllAgain() {
        Activity main = mainAct();
        waitForCandidate(main, designWorker, true);
        SearchView search = (SearchView) home(main).findViewById(R.id.main_header_settings);
        // The search button expands the field, and setQuery with submit true runs the search at
        // once.
        search.findViewById(R.id.search_button).performClick();
        search.setQuery("没有这个人" + tag, true);
        waitForCandidate(main, designWorker, false);
        search.setQuery("界面设计" + tag, true);
        waitForCandidate(main, designWorker, true);
        // Searching the Java worker's name must hide the design candidate.
        search.setQuery("林" + tag, true);
        waitForCandidate(main, designWorker, false);
        // SearchView clears a non-empty query on the first close tap and collapses on the second,
        // after which the full list returns.
        search.findViewById(R.id.search_close_btn).performClick();
        search.findViewById(R.id.search_close_btn).performClick();
        waitForCandidate(main, designWorker, true);
    }

    @Test
    public void aListRowOpensTheCandidatesResumeAndTheViewIsRecorded() {
        Activity main = mainAct();
        Activity resume = openCandidate(main, designWorker);
        List<String> texts = AppRun.texts(resume);
        assertTrue(texts.toString(), texts.contains(designWorker.get("name")));
        assertTrue(texts.contains("界面设计" + tag));
        assertTrue(texts.contains("3-5年"));
        assertTrue(texts.contains("大学" + tag));
        assertTrue(texts.stream().anyMatch(t -> t.contains("15K-25K")));
        // Opening the resume records a browse; the counter must reach "1" and the browsed list
        // (type 1) must hold this worker.
        assertTrue(AppRun.waitFor(() -> "1".equals(String.valueOf(counts().get("MyBrowserCount"))), 5000));
        List<Map<String, Object>> browsed = records(1);
        assertEquals(designWorker.get("name"), ((Map<?, ?>) browsed.get(0).get("user")).get("name"));
    }

    @Test
    public void collectingACandidateAndUncollectingAnswer120WithTheFavouriteId() {
        Activity main = mainAct();
        Activity resume = openCandidate(main, designWorker);
        View collect = resume.findViewById(R.id.public_job_collect);
        assertFalse(collect.isSelected());

        collect.performClick();
        assertTrue(AppRun.waitFor(collect::isSelected, 5000));
        assertEquals(resume.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        // The resume screen sets result 120 with the favourite id, so the screen that opened it
        // can update its row.
        assertEquals(120, shadowOf(resume).getResultCode());
        int favorite = shadowOf(resume).getResultIntent().getIntExtra("favorite_id", 0);
        assertTrue(favorite > 0);
        // The collected list is type 3 and must now hold exactly this worker.
        assertEquals(1, records(3).size());
        assertEquals(designWorker.get("name"), ((Map<?, ?>) records(3).get(0).get("user")).get("name"));

        collect.performClick();
        assertTrue(AppRun.waitFor(() -> !collect.isSelected(), 5000));
        assertEquals(120, shadowOf(resume).getResultCode());
        // After uncollecting, favorite_id is 0; the default -1 tells a real 0 apart from a missing
        // extra.
        assertEquals(0, shadowOf(resume).getResultIntent().getIntExtra("favorite_id", -1));
        assertEquals(0, records(3).size());
    }

    @Test
    public void anUnpaidBossIsOfferedActivationWhichSendsARequestAndLeavesHimUnpaid() {
        Activity main = mainAct();
        Activity resume = openCandidate(main, designWorker);
        assertEquals(View.VISIBLE, resume.findViewById(R.id.btn_invite).getVisibility());
        resume.findViewById(R.id.btn_invite).performClick();
        // The invite popup is the latest PopupWindow Robolectric has seen; its text fills in only
        // once the screen has an answer.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView content = (TextView) pop.findViewById(R.id.tv_content);
        assertTrue(AppRun.waitFor(() -> resume.getString(R.string.invite_not_support_boss).equals(content.getText().toString()), 5000));
        assertEquals("申请开通", ((TextView) pop.findViewById(R.id.btn_ok)).getText().toString());

        // Tapping the button sends the pay request; the popup then shows the pay-success text.
        pop.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.waitFor(() -> content.getText().toString().equals(resume.getString(R.string.invite_pay_success)), 5000));
        pop.findViewById(R.id.btn_ok).performClick();
        // A second invite tap still shows the not-supported text, since the pay request leaves
        // is_pay at "0".
        resume.findViewById(R.id.btn_invite).performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView againContent = (TextView) again.findViewById(R.id.tv_content);
        assertTrue(AppRun.waitFor(() -> resume.getString(R.string.invite_not_support_boss).equals(againContent.getText().toString()), 5000));
        Map<?, ?> me = (Map<?, ?>) AppRun.<Map<String, Object>>answer(l -> UserService.getUserInfo(uid(), l)).get("data");
        assertEquals("0", String.valueOf(me.get("is_pay")));
        // A direct invite call is refused as well, so the refusal does not come from the screen
        // alone.
        Map<String, Object> refused = AppRun.answer(l -> JDService.invite("301", designWorker.get("uid").toString(), l));
        assertFalse("0".equals(String.valueOf(refused.get("ret"))));
    }

    @Test
    public void aBossWhoPaidInvitesACandidateOnce() {
        // Payment is set before the app starts, while the stored session was written unpaid.
        AppRun.backend("setPaid", uid() + "", true);
        Activity main = mainAct();
        // Waits until the app's own copy of the user shows is_pay "1", so the resume screen offers
        // the paid invite.
        assertTrue(AppRun.waitFor(() -> "1".equals(String.valueOf(
                UserInfoMapUtils.getInstance().getUserInfo(main).get("is_pay"))), 5000));
        Activity resume = openCandidate(main, designWorker);
        TextView label = (TextView) resume.findViewById(R.id.tv_btn_invite);
        View invite = resume.findViewById(R.id.btn_invite);
        // The button shows once the screen has the invite state; a tap before that opens an empty popup.
        assertTrue(AppRun.waitFor(invite::isShown, 5000));
        invite.performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView content = (TextView) pop.findViewById(R.id.tv_content);
        assertTrue(AppRun.waitFor(() -> resume.getString(R.string.invite_introduce_boss).equals(content.getText().toString()), 5000));

        pop.findViewById(R.id.btn_ok).performClick();
        // Confirming sends the invite; the popup text and the button label both switch to their
        // invited forms.
        assertTrue(AppRun.waitFor(() -> content.getText().toString().equals(resume.getString(R.string.invite_success_boss)), 5000));
        assertEquals(resume.getString(R.string.is_invite), label.getText().toString());
        pop.findViewById(R.id.btn_ok).performClick();
        // Tapping invite again shows the already-invited text instead of sending another invite.
        invite.performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView againContent = (TextView) again.findViewById(R.id.tv_content);
        assertTrue(AppRun.waitFor(() -> resume.getString(R.string.invite_already_worker).equals(againContent.getText().toString()), 5000));
        // The backend also refuses a second invite for the same worker.
        Map<String, Object> twice = AppRun.answer(l -> JDService.invite("301", designWorker.get("uid").toString(), l));
        assertFalse("0".equals(String.valueOf(twice.get("ret"))));
    }

    @Test
    public void myRecordsCountersOpenBrowsedViewedMeChattedAndCollectedLists() {
        // As the boss: view the design resume (browsed) and collect the Java resume with type 2.
        AppRun.ok(l -> ResumeService.getResumeInfoById(rsId(designWorker), l));
        AppRun.ok(l -> CollectService.add(2, rsId(javaWorker) + "", l));
        // The session user becomes the Java worker, who then views the boss's Java job; that is
        // the boss's single "viewed me" entry.
        UserInfoMapUtils.getInstance().setUserMap(javaWorker);
        AppRun.ok(l -> JDService.getInfoById(jobs.get(0).toString(), l));
        // mainAct starts from the boss session stored in preferences.
        Activity main = mainAct();
        // Opens the self tab, whose counters must read one browse, one viewer and no chats.
        AppRun.click(main, R.id.main_tab_self);
        TextView browsed = (TextView) main.findViewById(R.id.tv_browse_num);
        assertTrue(AppRun.waitFor(() -> "1".equals(browsed.getText().toString()), 5000));
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_be_viewed_num)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_chat_num)).getText().toString());

        // Each record list opens with its own type and header title; the chat list (type 5) is
        // empty, so it yields null.
        assertEquals(designWorker.get("name"), recordRows(main, R.id.ll_browse, 1, R.string.boss_collect_browsed));
        assertEquals(javaWorker.get("name"), recordRows(main, R.id.ll_be_viewed, 2, R.string.boss_collect_viewed_me));
        assertEquals(javaWorker.get("name"), recordRows(main, R.id.boss_self_collects, 3, R.string.boss_collect_collected));
        assertEquals(null, recordRows(main, R.id.ll_chat, 5, R.string.talked_rs));
    }

    // ---- screens ----

    /** Starts the app from the launcher with the boss's stored session; it ends on MainAct. */
    private static Activity mainAct() {
        // The launcher hands over to MainAct only when a session is stored, which boss() has done.
        Activity main = AppRun.start(AppRun.launcherIntent(), 2000);
        assertEquals(MainAct.class, main.getClass());
        return main;
    }

    /** The view of MainAct's boss home tab. */
    private static View home(Activity main) {
        // Searches the fragments attached to MainAct; fails if the boss home fragment is not among
        // them.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof BossHomeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no BossHomeFragment");
    }

    private static ListView list(Activity main) {
        // The pull-to-refresh wrapper's inner ListView holds the adapter with the candidate rows.
        return ((PullToRefreshListView) home(main).findViewById(R.id.boss_home_pullList)).getRefreshableView();
    }

    /** Names of the candidates in the home list. */
    private static List<Object> candidates(Activity main) {
        List<Object> names = new ArrayList<>();
        ListAdapter adapter = list(main).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not maps holding a "user" map are skipped, so only candidate rows
            // count.
            if (item instanceof Map && ((Map<?, ?>) item).get("user") instanceof Map) {
                names.add(((Map<?, ?>) ((Map<?, ?>) item).get("user")).get("name"));
            }
        }
        return names;
    }

    private static void waitForCandidate(Activity main, Map<String, Object> worker, boolean listed) {
        // The failure message is built before the wait, so it shows the list as it stood when
        // waiting began.
        assertTrue(worker.get("name") + (listed ? " missing: " : " listed: ") + candidates(main),
                AppRun.waitFor(() -> candidates(main).contains(worker.get("name")) == listed, 5000));
    }

    /** Taps the worker's row in the home list; returns the resume screen it opens (type 74). */
    private static Activity openCandidate(Activity main, Map<String, Object> worker) {
        waitForCandidate(main, worker, true);
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Map && ((Map<?, ?>) item).get("user") instanceof Map
                    && worker.get("name").equals(((Map<?, ?>) ((Map<?, ?>) item).get("user")).get("name"))) {
                // The item position doubles as the id; the loop stops at the first row whose name
                // matches.
                list.performItemClick(null, i, i);
                break;
            }
        }
        return next(74);
    }

    /** Launches the screen the app just asked for, checking the type it was given. */
    private static Activity next(int type) {
        // Robolectric records started intents without launching them, so the screen is launched
        // here by hand.
        Intent intent = AppRun.waitForStarted(3000);
        assertNotNull(intent);
        assertEquals(type, intent.getIntExtra("type", -1));
        return AppRun.launch(intent);
    }

    /** Opens a filter from the home screen, picks the named row and hands the result back. */
    private static void condition(Activity main, int id, int type, String row) {
        home(main).findViewById(id).performClick();
        Activity picker = next(type);
        ListView rows = (ListView) picker.findViewById(R.id.condition_list_);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (row.equals(((Map<?, ?>) rows.getAdapter().getItem(i)).get("name"))) {
                // The loop does not break, so every row with the given name is clicked.
                rows.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        assertEquals(type, shadowOf(picker).getResultCode());
        // Delivers the picker's result to MainAct, using the filter type as the request code, then
        // idles so the reload runs.
        shadowOf(main).receiveResult(picker.getIntent(), type, shadowOf(picker).getResultIntent());
        AppRun.idle();
    }

    /** Opens one of BossSelfFragment's record lists; returns the first row's name, or null. */
    private static Object recordRows(Activity main, int id, int type, int title) {
        AppRun.click(main, id);
        Activity records = next(type);
        assertEquals(records.getString(title), ((TextView) records.findViewById(R.id.header_title)).getText().toString());
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.boss_collect_pullList)).getRefreshableView();
        View noData = records.findViewById(R.id.boss_collect_no_data);
        // Waits for more than two adapter items or the no-data view; row 1 is then read as the
        // first record.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 2 || noData.getVisibility() == View.VISIBLE, 5000));
        if (noData.getVisibility() == View.VISIBLE) {
            return null;
        }
        Object name = ((Map<?, ?>) ((Map<?, ?>) list.getAdapter().getItem(1)).get("user")).get("name");
        assertTrue(AppRun.texts(records).contains(name));
        list.performItemClick(null, 1, 1);
        // Tapping a record row opens the resume as type 76, and its name must match the row.
        Activity resume = next(76);
        assertTrue(AppRun.waitFor(() -> name.equals(
                ((TextView) resume.findViewById(R.id.worker_resume_name)).getText().toString()), 5000));
        return name;
    }

    // ---- the boss's records on the backend ----

    private static int uid() {
        // The uid of the current session user, parsed from its string form.
        return Integer.parseInt(UserInfoMapUtils.getInstance().getUserMap().get("uid").toString());
    }

    private static int rsId(Map<String, Object> worker) {
        return Integer.parseInt(worker.get("rs_id").toString());
    }

    private static Map<?, ?> counts() {
        // The counter map, holding entries such as MyBrowserCount, read as the current session
        // user.
        return (Map<?, ?>) AppRun.ok(CollectService::getChatAndCollect).get("data");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> records(int type) {
        // The record list of the given type, first page only.
        return (List<Map<String, Object>>) AppRun.ok(l -> CollectService.getChatOrCollectList(new Pager(), type, l)).get("data");
    }

    // ---- set-up through the app's services ----

    /** Registers a new account as LoginRegisterAct does (code, then register) and signs it in. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> account() {
        User user = new User();
        user.setMobile(AppRun.newMobile());
        user.setPassword("secret12");
        Map<String, Object> code = AppRun.ok(l -> UserService.getVerificationCode(user, l));
        // The recode from the code answer has to be on the user before register accepts it.
        user.setRecode(((Map<String, Object>) code.get("data")).get("recode").toString());
        Map<String, Object> me = (Map<String, Object>) AppRun.ok(l -> UserService.register(user, l)).get("data");
        // Makes the new account the session user, which the set-up calls that follow depend on.
        UserInfoMapUtils.getInstance().setUserMap(me);
        return me;
    }

    /** A worker with a resume, as SelectIdentityAct, InfoEditAct and the resume editors send it. */
    private Map<String, Object> worker(String name, int subCategory, int salary, int years, int edu, String summary) {
        Map<String, Object> me = account();
        // The role is sent first, then the worker profile in a separate update.
        AppRun.ok(l -> UserService.updateUserInfo(map("current_role", 1), l));
        AppRun.ok(l -> UserService.updateUserInfo(map("name", name, "sex", "女", "avatar", "", "is_fill_user", 1), l));
        // category_id is the sub category divided by 100: 101 gives 1, 301 gives 3.
        Map<String, Object> rs = map("title", subCategory == 101 ? "Java" : "UI设计师", "category_id", subCategory / 100,
                "sub_category_id", subCategory, "city_id", 101, "province_id", 1, "salary_id", salary,
                "work_year_id", years, "work_state", 0, "self_summary", summary, "tag_user", "[]");
        @SuppressWarnings("unchecked")
        Object rsId = ((Map<String, Object>) AppRun.ok(l -> ResumeService.create(rs, l)).get("data")).get("id");
        AppRun.ok(l -> ResumeService.addEdu(map("rs_id", rsId, "edu_school", "大学" + tag, "edu_major", "计算机",
                "edu_experience_id", edu, "edu_start_date", "2012-09", "edu_end_date", "2016-07"), l));
        me.put("rs_id", rsId);
        // The name is set on the map so list rows and resume screens can be matched against it.
        me.put("name", name);
        return me;
    }

    /** A boss with a filled profile and two posted jobs, stored as the app stores its session. */
    private Map<String, Object> boss() {
        Map<String, Object> me = account();
        // These keys go only into the stored session, not to the backend.
        me.put("guideNum", 1);
        me.put("work_first", "true");
        me.put("boss_first", "true");
        AppRun.ok(l -> UserService.updateUserInfo(map("current_role", 2), l));
        Map<String, Object> profile = map("avatar", "", "name", "王" + tag, "title", "HR", "cp_sub_name", "小公司",
                "cp_size_id", 2, "cp_dvlp", "A轮", "cp_name", "公司" + tag, "cp_logo", "", "cp_address", "北京",
                "cp_lat", 39.9, "cp_lon", 116.4, "cp_intr", "做软件", "tag_boss", "[]", "is_fill_boss", 1,
                "email", "hr@example.com");
        AppRun.ok(l -> UserService.updateUserInfo(profile, l));
        // The stored session is given the same profile and role that were sent, plus isTourist
        // false.
        me.putAll(profile);
        me.put("current_role", 2);
        me.put("isTourist", false);
        // jobs is static, so entries from an earlier test are dropped first.
        jobs.clear();
        for (int sub : new int[]{101, 301}) {
            // Posts a Java job (101) and then a UI job (301), keeping their ids in that order.
            jobs.add(((Map<?, ?>) AppRun.ok(l -> JDService.create(map("category_id", sub / 100, "sub_category_id", sub, "title", "招" + sub,
                    "salary_id", 3, "work_year_id", 3, "education_id", 3, "work_content", "工作内容", "city_id", 101,
                    "province_id", 1), l)).get("data")).get("id"));
        }
        // Written under "user_info" so the launcher start finds the boss already signed in.
        SharedPreferencesUtils.write(me, RuntimeEnvironment.getApplication(), "user_info");
        return me;
    }

    static Map<String, Object> map(Object... kv) {
        // Takes alternating key/value pairs, keys cast to String; an odd count throws on the last
        // key, and a repeated key keeps its last value.
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
