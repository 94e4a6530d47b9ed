/*
 * Exercises the worker's job feed on MainAct and the job detail screen against a boss's 14 jobs,
 * posted once per JVM by postJobs, whose titles all begin with the token tok. Each test builds a
 * worker through workerHome (register, save the user and resume through the services, pick the
 * worker role), drives filters, search and pulls with synthetic touches, and reads the results
 * from the row maps of the feed's adapter. The boss's session is kept in a static map so that a
 * test can switch the UserInfoMapUtils singleton between boss and worker. The helpers at the end
 * find rows, wait for started screens and read popups and dialogs.
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtavo.hc.zhipin.act.CategoryAct;
import com.valtavo.hc.zhipin.act.CityAct;
import com.valtavo.hc.zhipin.act.ConditionListAct;
import com.valtavo.hc.zhipin.act.InfoEditAct;
import com.valtavo.hc.zhipin.act.InviteListAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.SelectIdentityAct;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeEditStepAct;
import com.valtavo.hc.zhipin.entity.Condition;
import com.valtavo.hc.zhipin.entity.Pager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WorkerFeedTest {

    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    @Before
    public void backend() {
        AppRun.startBackend();
        // Runs before every test but posts only the first time; see the guard in postJobs.
        postJobs();
    }

    @Test
    public void feedLoadsBannersThenJobsWithDistanceAndPagesUpAndRefreshesDown() {
        MainAct main = workerHome();
        // The first page holds ten jobs; the wait ends once they are in the adapter.
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        // head pictures first, then the ticker, then the first page of jobs
        assertTrue(rows(main).get(0).containsKey("mHeadList"));
        assertTrue(rows(main).get(1).containsKey("data"));
        // Twelve rows: the head-picture row, the ticker row and ten jobs.
        assertEquals(12, rows(main).size());
        // jobs of the worker's wish (Java in 北京) rank first; the company is 0.1 degree north of the position
        assertTrue(wish(first(main), 101, "北京"));
        // The distance follows from the worked number 0.1 degree of latitude × about 111 km per
        // degree ≈ 11.1 km.
        assertTrue(rowTexts(main, rowOf(main, "Java开发")).contains("11.1 km"));

        pullUp(main);
        assertTrue(AppRun.waitFor(() -> jobs(main).size() > 10, 5000));
        // Equal counts of jobs and distinct ids mean the second page repeated no job of the first.
        assertEquals(jobs(main).size(), jobs(main).stream().map(j -> j.get("id")).distinct().count());

        pullDown(main);
        // Refreshing replaces the list with the first page again instead of adding to it.
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        assertTrue(rows(main).get(0).containsKey("mHeadList"));
    }

    @Test
    public void salaryFilterPicksFromTheConfigAndReloadsTheList() {
        MainAct main = workerHome();
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        Activity salary = open(main, R.id.worker_home_salary, ConditionListAct.class);
        ListView options = (ListView) salary.findViewById(R.id.condition_list_);
        // Position 0 is 不限, the choice that sets no salary filter.
        assertEquals("不限", ((Map<?, ?>) options.getAdapter().getItem(0)).get("name"));
        assertEquals("3K-5K", ((Map<?, ?>) options.getAdapter().getItem(2)).get("name"));
        AppRun.clickItem(salary, R.id.condition_list_, 2);
        AppRun.back(main, salary);

        assertTrue(AppRun.texts(main).contains("3K-5K"));
        // Java开发 is posted with salary id 3, which the detail shows as 5K-10K, so its leaving
        // signals that the filtered reload arrived.
        assertTrue(AppRun.waitFor(() -> !titles(main).contains(tok + "Java开发"), 5000));
        assertFalse(jobs(main).isEmpty());
        assertTrue(jobs(main).stream().allMatch(j -> j.get("salary").equals("3K-5K")));
    }

    @Test
    public void searchByKeywordNarrowsTheListAndClosingTheSearchResetsIt() {
        MainAct main = workerHome();
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        SearchView search = (SearchView) main.findViewById(R.id.main_header_settings);
        search.findViewById(R.id.search_button).performClick();
        // Submits the query; titles are matched by substring, so 设计师1 also finds 设计师10 and 设计师11.
        search.setQuery(tok + "设计师1", true);
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 3, 5000));
        assertEquals(Set.of(tok + "设计师1", tok + "设计师10", tok + "设计师11"), new HashSet<>(titles(main)));

        search.findViewById(R.id.search_close_btn).performClick(); // clears the text
        search.findViewById(R.id.search_close_btn).performClick(); // closes the search
        assertTrue(search.isIconified());
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
    }

    @Test
    public void desiredPositionAndCityAreSavedToTheResumeAndReorderTheFeed() {
        MainAct main = workerHome();
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        // The header starts with the resume title that workerHome saved.
        assertEquals("Java工程师", ((TextView) main.findViewById(R.id.main_header_title)).getText().toString());

        Activity category = open(main, R.id.main_header_title, CategoryAct.class);
        ListView groups = (ListView) category.findViewById(R.id.category_listview);
        // getView(2) builds the row of the third group so that its category grid can be reached.
        GridView design = (GridView) groups.getAdapter().getView(2, null, groups).findViewById(R.id.category_item_grid);
        design.performItemClick(null, 1, 0); // 设计 / 平面设计
        AppRun.idle();
        // Picking a sub-category goes on to InfoEditAct for the position title.
        Activity title = next(InfoEditAct.class);
        AppRun.type(title, R.id.info_edit_content, "平面设计师");
        AppRun.click(title, R.id.header_save);
        // Saving asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
        // Each screen returns to the one that started it, innermost first.
        AppRun.back(category, title);
        AppRun.back(main, category);
        assertEquals("平面设计师", ((TextView) main.findViewById(R.id.main_header_title)).getText().toString());
        // With sub-category 302 and the city still 北京, 设计师北京 must now rank first.
        assertTrue(AppRun.waitFor(() -> wish(first(main), 302, "北京"), 5000));
        Map<String, Object> rs = resume(main);
        assertEquals("平面设计师", rs.get("title"));
        // Compared as text because the id may come back as a number or a string.
        assertEquals("302", rs.get("sub_category_id").toString());

        Activity city = open(main, R.id.tv_city, CityAct.class);
        AppRun.clickItem(city, R.id.boss_cls_list, 3); // 浙江
        AppRun.clickItem(city, R.id.boss_cls_sub_list, 1); // 宁波
        AppRun.back(main, city);
        // The 设计师0-11 jobs are posted in city 402, 宁波, so one of them must now be first.
        assertTrue(AppRun.waitFor(() -> wish(first(main), 302, "宁波"), 5000));
        rs = resume(main);
        assertEquals("宁波", rs.get("city"));
        // 402 is the city id postJobs uses for 宁波.
        assertEquals("402", rs.get("city_id").toString());
    }

    @Test
    public void aWorkerWithoutAResumeCanPickACityOnTheFeed() {
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        AppRun.click(select, R.id.select_worker);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        AppRun.idle();
        Activity step = next(WorkerResumeEditStepAct.class);
        AppRun.click(step, R.id.header_back_tips); // skip the guided resume
        // The negative button of the dialog confirms leaving the guided resume.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        AppRun.idle();
        MainAct main = (MainAct) next(MainAct.class);
        assertEquals("0", UserInfoMapUtils.getInstance().getUserInfo(main).get("resume_id"));

        Activity city = open(main, R.id.tv_city, CityAct.class);
        // Taps the first city of the default province, without picking a province first.
        AppRun.clickItem(city, R.id.boss_cls_sub_list, 0);
        AppRun.back(main, city);
        // MainAct must still be running after a city is chosen without a resume.
        assertFalse(main.isFinishing());
    }

    @Test
    public void jobDetailRecordsTheBrowseShowsTheDistanceAndExpandsTheRequirements() {
        MainAct main = workerHome();
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        int row = rowOf(main, "Java开发");
        // The browse count before the visit, read from the row the list holds.
        int browsed = Integer.parseInt(item(main, row).get("browser_num").toString());
        Activity detail = openRow(main, row);

        assertEquals(tok + "Java开发", text(detail, R.id.public_job_detail_job_name));
        assertEquals("5K-10K", text(detail, R.id.public_job_detail_salary));
        assertEquals("距离11.1km", text(detail, R.id.public_job_detail_distance));
        // Opening the detail records one browse on the server; browserNum reads it by a search,
        // which records nothing.
        assertTrue(AppRun.waitFor(() -> browserNum("Java开发") == browsed + 1, 5000));

        TextView require = (TextView) detail.findViewById(R.id.public_job_detail_require);
        // job() writes eight lines of requirements, so the text starts folded at three lines with
        // the show-all button visible.
        assertEquals(3, require.getMaxLines());
        assertTrue(detail.findViewById(R.id.public_job_detail_show).isShown());
        AppRun.click(detail, R.id.public_job_detail_show);
        // Unfolding raises the limit to 100 lines and turns the button into 收起.
        assertEquals(100, require.getMaxLines());
        assertEquals("收起", text(detail, R.id.public_job_detail_show));
        AppRun.click(detail, R.id.public_job_detail_show);
        assertEquals(3, require.getMaxLines());
        assertEquals("查看全部", text(detail, R.id.public_job_detail_show));
    }

    @Test
    public void collectingAJobRefreshesThePropertyAndHandsTheFavoriteBackToTheList() {
        MainAct main = workerHome();
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        int row = rowOf(main, "Java开发");
        Activity detail = openRow(main, row);
        View collect = detail.findViewById(R.id.public_job_collect);
        // The new worker has not collected this job yet.
        assertFalse(collect.isSelected());
        AppRun.click(detail, R.id.public_job_collect);
        assertTrue(AppRun.waitFor(collect::isSelected, 5000));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourite count in the session is a string, refreshed after the collect answer.
        assertTrue(AppRun.waitFor(() -> "1".equals(UserInfoMapUtils.getInstance().getUserInfo(main).get("property_favoriteJDCount")), 5000));
        AppRun.click(detail, R.id.header_back);
        AppRun.back(main, detail);
        // The detail hands the new favorite id back to the list row it was opened from.
        int favoriteId = (Integer) item(main, row).get("favorite_id");
        assertTrue(favoriteId > 0);

        detail = openRow(main, row);
        View again = detail.findViewById(R.id.public_job_collect);
        // Opened again, the detail starts selected because the row now carries a favorite id.
        assertTrue(again.isSelected());
        AppRun.click(detail, R.id.public_job_collect);
        assertTrue(AppRun.waitFor(() -> !again.isSelected(), 5000));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.waitFor(() -> "0".equals(UserInfoMapUtils.getInstance().getUserInfo(main).get("property_favoriteJDCount")), 5000));
        AppRun.click(detail, R.id.header_back);
        AppRun.back(main, detail);
        // Cancelling hands 0 back as the row's favorite id.
        assertEquals(0, item(main, row).get("favorite_id"));
    }

    @Test
    public void requestingAnInterviewConfirmsThenSendsAndAnExistingRequestLeadsToTheInvitations() {
        MainAct main = workerHome();
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        int row = rowOf(main, "Java开发");
        Activity detail = openRow(main, row);
        TextView invite = (TextView) detail.findViewById(R.id.btn_invite);
        // The invite button is shown once the can_invite answer has arrived.
        assertTrue(AppRun.waitFor(invite::isShown, 5000));
        AppRun.click(detail, R.id.btn_invite);
        View pop = popup();
        assertEquals(detail.getString(R.string.invite_introduce_worker), text(pop, R.id.tv_content));
        pop.findViewById(R.id.btn_ok).performClick();
        // The same popup changes its text to the success message instead of closing.
        assertTrue(AppRun.waitFor(() -> text(pop, R.id.tv_content).equals(main.getString(R.string.invite_success_work)), 5000));
        assertTrue(AppRun.waitFor(() -> "已邀请".equals(invite.getText().toString()), 5000));
        // The second OK closes the popup.
        pop.findViewById(R.id.btn_ok).performClick();
        AppRun.idle();
        assertFalse(latestPopup().isShowing());
        AppRun.click(detail, R.id.header_back);
        AppRun.back(main, detail);

        detail = openRow(main, row);
        TextView invited = (TextView) detail.findViewById(R.id.btn_invite);
        // Opened again, the detail shows the job as already invited.
        assertTrue(AppRun.waitFor(() -> invited.isShown() && "已邀请".equals(invited.getText().toString()), 5000));
        AppRun.click(detail, R.id.btn_invite);
        View again = popup();
        assertEquals(detail.getString(R.string.invite_already_worker), text(again, R.id.tv_content));
        again.findViewById(R.id.btn_ok).performClick();
        // With a request already sent, OK leads to the invitation list.
        next(InviteListAct.class);
    }

    // ---- rules the feed and the detail rest on ----

    @Test
    public void filtersAndTheKeyCombineAndTheDefaultChoiceDropsOnlyItsOwnFilter() {
        MainAct main = workerHome();
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        pick(main, R.id.worker_home_salary, 2); // 3K-5K
        pick(main, R.id.worker_home_experience, 2); // 1年以内
        pick(main, R.id.worker_home_education, 3); // 本科
        SearchView search = (SearchView) main.findViewById(R.id.main_header_settings);
        search.findViewById(R.id.search_button).performClick();
        // tok matches every job of the boss, so only the three filters narrow the list.
        search.setQuery(tok, true);
        reloaded();
        // Only 设计师7 fits: for i = 7, salary 1 + 7 % 3 = 2, years 1 + 7 % 2 = 2 and education 2 + 3
        // % 2 = 3; the two 北京 jobs have years 3.
        assertEquals(List.of(tok + "设计师7"), titles(main));

        pick(main, R.id.worker_home_salary, 0); // 不限
        assertTrue(AppRun.texts(main).containsAll(List.of("不限", "1年以内", "本科")));
        // With salary dropped, i = 3, 7 and 11 remain: each has years 2 and education 3.
        assertEquals(Set.of(tok + "设计师3", tok + "设计师7", tok + "设计师11"), new HashSet<>(titles(main)));

        search.findViewById(R.id.search_close_btn).performClick();
        search.findViewById(R.id.search_close_btn).performClick();
        // Closing the search drops only the key; the experience and education filters stay.
        reloaded();
        assertFalse(jobs(main).isEmpty());
        assertTrue(jobs(main).stream().allMatch(j -> j.get("work_year").equals("1年以内") && j.get("education").equals("本科")));
    }

    @Test
    public void pagesHoldTenJobsAnEmptyPageAddsNothingAndANewSearchStartsOver() {
        MainAct main = workerHome();
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10, 5000));
        SearchView search = (SearchView) main.findViewById(R.id.main_header_settings);
        search.findViewById(R.id.search_button).performClick();
        search.setQuery(tok, true); // the boss's 14 jobs
        // The search answer must replace the feed: ten jobs, all from the boss.
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10 && titles(main).stream().allMatch(t -> t.startsWith(tok)), 5000));
        pullUp(main);
        // The second page adds the remaining four.
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 14, 5000));
        pullUp(main);
        // A third pull finds an empty page; the wait ends when refreshing stops, and the list must
        // keep its 14 jobs.
        assertTrue(AppRun.waitFor(() -> !pull(main).isRefreshing(), 5000));
        assertEquals(14, jobs(main).size());
        assertEquals(14, jobs(main).stream().map(j -> j.get("id")).distinct().count());

        search.setQuery(tok + "设计师", true); // 13 jobs, from the first page again
        assertTrue(AppRun.waitFor(() -> jobs(main).size() == 10 && !titles(main).contains(tok + "Java开发"), 5000));
        // A new search starts over at the first page, so the head row is back at the top.
        assertTrue(rows(main).get(0).containsKey("mHeadList"));
    }

    @Test
    public void refusalsOfTheDetailCollectAndInviteShowTheServersMsg() {
        // The services read the singleton session, so setting the boss's map makes the job post as
        // the boss.
        UserInfoMapUtils.getInstance().setUserMap(boss);
        int jdId = (Integer) ((Map<?, ?>) AppRun.ok(l -> JDService.create(job("Java临时", 101, 101, 3, 3, 3), l)).get("data")).get("id");
        // Clears the session so that the worker below registers from scratch.
        UserInfoMapUtils.getInstance().setUserMap(null);
        MainAct main = workerHome();
        // The worker's session is kept to restore it after the boss deletes the job.
        Map<String, Object> worker = UserInfoMapUtils.getInstance().getUserInfo(main);
        assertTrue(AppRun.waitFor(() -> titles(main).contains(tok + "Java临时"), 5000));
        int row = rowOf(main, "Java临时");
        Activity detail = openRow(main, row);
        TextView invite = (TextView) detail.findViewById(R.id.btn_invite);
        assertTrue(AppRun.waitFor(invite::isShown, 5000));

        UserInfoMapUtils.getInstance().setUserMap(boss);
        // The job is deleted on the server while its detail is still open as the worker.
        AppRun.ok(l -> JDService.delete(String.valueOf(jdId), l));
        UserInfoMapUtils.getInstance().setUserMap(worker);

        AppRun.click(detail, R.id.public_job_collect);
        // The server's msg for the missing job is shown as a toast.
        assertTrue(AppRun.waitFor(() -> "收藏的内容不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A refused collect leaves the button unselected.
        assertFalse(detail.findViewById(R.id.public_job_collect).isSelected());
        AppRun.click(detail, R.id.btn_invite);
        View pop = popup();
        pop.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppRun.waitFor(() -> "职位不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A refused invite leaves the popup on its introduction text.
        assertEquals(detail.getString(R.string.invite_introduce_worker), text(pop, R.id.tv_content));

        // Resets the toasts so that the wait below cannot be met by the earlier toast.
        ShadowToast.reset();
        detail = openRow(main, row);
        assertTrue(AppRun.waitFor(() -> "职位不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
        AppRun.waitFor(() -> false, 500); // time for the can_invite answer, "0" for a job that is gone
        // For a job that is gone, the invite button stays hidden.
        assertFalse(detail.findViewById(R.id.btn_invite).isShown());
    }

    // ---- set-up through the app's own classes ----

    /** The search word in every title the boss posts; unique per run. */
    static String tok;
    /**
     * The boss's session map, copied after posting, so that tests can act as the boss again.
     */
    static Map<String, Object> boss;

    /**
     * A boss registers, fills in the company (as BossUserInfoAct saves it) and posts 14 jobs (as
     * BossJDEditAct sends them): 设计师0-11 (平面设计 in 宁波; salary 1-3, years 1-2, education 2,2,3,3..
     * in turn), 设计师北京 (平面设计 in 北京) and Java开发 (Java in 北京, the worker's wish). The company
     * is 0.1 degree north of the worker's position.
     */
    static void postJobs() {
        // tok is static, so the jobs are posted only in the first test of the JVM and the later
        // tests rely on them.
        if (tok != null) {
            return;
        }
        // The remainder is below 1679616 = 36^4, so the token is "zq" plus at most four base-36
        // digits.
        tok = "zq" + Long.toString(System.nanoTime() % 1679616, 36);
        AppRun.register(AppRun.newMobile(), "secret12");
        // Role 2 with the company filled marks the account as a boss with a company, as
        // BossUserInfoAct saves it.
        AppRun.ok(l -> UserService.updateUserInfo(map("current_role", 2, "is_fill_boss", 1, "name", "李经理", "title", "招聘主管",
                "cp_name", tok + "设计有限公司", "cp_sub_name", tok + "设计", "cp_address", "宁波市海曙区1号",
                "cp_lat", "40.0087", "cp_lon", "116.3975", "email", "hr@example.com"), l));
        for (int i = 0; i < 12; i++) {
            // The copy n is effectively final and can be used inside the lambda.
            int n = i;
            // For example n = 5 gives salary 1 + 5 % 3 = 3, years 1 + 5 % 2 = 2 and education 2 +
            // (5 / 2) % 2 = 2.
            AppRun.ok(l -> JDService.create(job("设计师" + n, 302, 402, 1 + n % 3, 1 + n % 2, 2 + n / 2 % 2), l));
        }
        AppRun.ok(l -> JDService.create(job("设计师北京", 302, 101, 3, 3, 3), l));
        AppRun.ok(l -> JDService.create(job("Java开发", 101, 101, 3, 3, 3), l));
        // Copies the session before it is cleared below.
        boss = new HashMap<>(UserInfoMapUtils.getInstance().getUserMap());
        // Clears the saved and in-memory session so that the next registration starts with none.
        SharedPreferencesUtils.clear(RuntimeEnvironment.getApplication(), "user_info");
        UserInfoMapUtils.getInstance().setUserMap(null);
    }

    /** A job as BossJDEditAct sends it: ids of sub-category, city, salary, work years and education. */
    static Map<String, Object> job(String title, int sub, int city, int salary, int years, int education) {
        StringBuilder content = new StringBuilder();
        // Eight numbered lines make the requirements long enough to need the show-all button.
        for (int i = 1; i <= 8; i++) {
            content.append(i).append(". 负责产品需求的设计与开发，配合团队完成页面与接口\n");
        }
        // The category and province ids are the hundreds: sub-category 302 gives category 3 and
        // city 402 gives province 4.
        return map("title", tok + title, "category_id", sub / 100, "sub_category_id", sub, "salary_id", salary,
                "work_year_id", years, "education_id", education, "province_id", city / 100, "city_id", city,
                "work_content", content.toString());
    }

    /**
     * A worker registers, saves the user and the resume as the guided resume does (InfoEditAct
     * type 36: updateUserInfo, then ResumeService.create, then resume_id and isTourist=false in
     * user_info), picks the worker role and reaches MainAct on the feed tab.
     */
    static MainAct workerHome() {
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        Map<String, Object> user = map("name", "王小明", "sex", "男", "avatar", "http://avatar-cdn.example/v6.png", "is_fill_user", 1);
        AppRun.ok(l -> UserService.updateUserInfo(user, l));
        Map<String, Object> rs = AppRun.ok(l -> ResumeService.create(map("name", "王小明", "sex", "男", "highest_edu", "本科",
                "work_year_id", 3, "work_state", 1, "category_id", 1, "sub_category_id", 101, "title", "Java工程师",
                "province_id", 1, "city_id", 101, "salary_id", 3, "tag_user", "[]", "self_summary", "三年Java开发经验"), l));
        // The session gets what the guided resume would add: the user fields, highest_edu, the new
        // resume_id and isTourist false.
        Map<String, Object> session = UserInfoMapUtils.getInstance().getUserInfo(select);
        session.putAll(user);
        session.put("highest_edu", "本科");
        session.put("resume_id", ((Map<?, ?>) rs.get("data")).get("id"));
        session.put("isTourist", false);
        // Written to user_info so that screens reading the saved preferences see the same session.
        SharedPreferencesUtils.write(session, select, "user_info");

        // SelectIdentityAct is opened again, with type 1, to pick the worker role now that the
        // resume exists.
        Activity again = AppRun.launch(new Intent(select, SelectIdentityAct.class).putExtra("type", 1));
        AppRun.click(again, R.id.select_worker);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        AppRun.idle();
        // The worker role with a resume leads straight to MainAct.
        return (MainAct) next(MainAct.class);
    }

    // ---- reading and driving the screens ----

    static PullToRefreshListView pull(Activity main) {
        return (PullToRefreshListView) main.findViewById(R.id.worker_home_pullList);
    }

    /** Scrolls the list to its end and drags it up, as a finger does. */
    static void pullUp(Activity main) {
        ListView list = list(main);
        // setSelection with count - 2 brings the end of the list into view.
        list.setSelection(list.getAdapter().getCount() - 2); // the last job; the pull footer follows
        // Advances the main looper by 100 ms so that the scroll settles before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Drags from y 300 to y 20, upward, which asks the list for its next page.
        drag(pull(main), 300, 20);
    }

    /**
     * Scrolls the list to its top and drags the swipe layout down, as a finger does. The layout
     * calls its listener when its spinner animation ends; Robolectric draws no frames, so that
     * animation never ends here and the test makes the layout's call.
     */
    static void pullDown(Activity main) {
        ListView list = list(main);
        // Scrolls up by 200 px at a time until the top is reached; the bound of 50 steps ends the
        // loop even if the top is never reported.
        for (int i = 0; i < 50 && list.canScrollVertically(-1); i++) {
            list.scrollListBy(-200);
        }
        AppRun.idle();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout);
        // Drags from y 20 to y 320, downward, which starts the swipe layout's refresh.
        drag(swipe, 20, 320);
        // The drag must have started refreshing before the listener is called by hand.
        assertTrue(swipe.isRefreshing());
        try {
            // mListener is a private field of SwipeRefreshLayout, reached through reflection.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Touches at the middle of the view's width.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves 10 ms apart, evenly spaced: from 300 to 20 the first lands at 300 + (20 − 300)
        // × 1 / 10 = 272.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // The up event comes 110 ms after the down, after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
        // Runs what the gesture queued, such as the load it started.
        AppRun.idle();
    }

    /** The feed's rows: head pictures, ticker, then the jobs. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(Activity main) {
        // Unwraps the header adapter so that the pull header and footer are not counted as rows.
        android.widget.ListAdapter a = ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Every row of the feed's adapter is a map; the cast is unchecked.
            out.add((Map<String, Object>) a.getItem(i));
        }
        return out;
    }

    static List<Map<String, Object>> jobs(Activity main) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(main)) {
            // Only job rows have a title; the head-picture and ticker rows do not.
            if (r.containsKey("title")) {
                out.add(r);
            }
        }
        return out;
    }

    static List<String> titles(Activity main) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> j : jobs(main)) {
            out.add(j.get("title").toString());
        }
        return out;
    }

    static Map<String, Object> first(Activity main) {
        // Throws if the feed has no jobs yet.
        return jobs(main).get(0);
    }

    static boolean wish(Map<String, Object> job, int subCategoryId, String city) {
        // The id is compared as text because it may come back as a number or a string.
        return job.get("sub_category_id").toString().equals(String.valueOf(subCategoryId)) && job.get("city").equals(city);
    }

    /** The list position (after the pull header) of the boss's job with this title. */
    static int rowOf(Activity main, String title) {
        ListView list = list(main);
        // Walks the wrapped adapter, header included, so the index can be passed straight to
        // performItemClick and item.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Header rows return items that are not maps and are skipped by the instanceof check.
            if (item instanceof Map && (tok + title).equals(((Map<?, ?>) item).get("title"))) {
                return i;
            }
        }
        // The message lists the titles that are present, to show what the feed held.
        throw new AssertionError("no row " + title + " in " + titles(main));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> item(Activity main, int row) {
        // Reads through the header adapter, so row must be an index returned by rowOf.
        return (Map<String, Object>) list(main).getAdapter().getItem(row);
    }

    static List<String> rowTexts(Activity main, int row) {
        ListView list = list(main);
        List<String> out = new ArrayList<>();
        // Builds a fresh view for the row with a null convertView, so the row need not be on
        // screen.
        texts(list.getAdapter().getView(row, null, list), out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        // A hidden view and all its children are skipped, so hidden labels are not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the job row and opens the detail screen it starts. */
    static Activity openRow(Activity main, int row) {
        ListView list = list(main);
        // The view, position and id passed all come from the same row, as a real tap would pass
        // them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppRun.idle();
        // A tapped job opens BossJDDetailAct, awaited as the next started screen.
        return next(BossJDDetailAct.class);
    }

    /** Opens the filter list from its button, taps the option at this position and returns. */
    static void pick(Activity main, int button, int position) {
        Activity options = open(main, button, ConditionListAct.class);
        AppRun.clickItem(options, R.id.condition_list_, position);
        AppRun.back(main, options);
        // Each pick waits for its reload before the next step.
        reloaded();
    }

    /** Waits until the feed's refreshing prompt is gone, that is, until the reload has its answer. */
    static void reloaded() {
        // Polls until the latest dialog, the refreshing prompt, is no longer showing.
        assertTrue(AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    static PopupWindow latestPopup() {
        // The latest PopupWindow the shadow application recorded, showing or not.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View popup() {
        PopupWindow pop = latestPopup();
        assertNotNull(pop);
        // The popup must be on screen before its content is used.
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    static Activity next(Class<? extends Activity> expected) {
        // Waits up to 3000 ms for the next started intent; the assert below fails if there is
        // none.
        Intent intent = AppRun.waitForStarted(3000);
        assertNotNull("no screen started, expected " + expected.getSimpleName(), intent);
        // Compares the class name of the intent's target, so a wrong screen fails before it is
        // launched.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppRun.launch(intent);
    }

    static Activity open(Activity from, int id, Class<? extends Activity> expected) {
        AppRun.click(from, id);
        return next(expected);
    }



    /** The worker's resume as the server now holds it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> resume(Activity main) {
        // resume_id may be held as a number or a string, so it is parsed from its text.
        int id = Integer.parseInt(UserInfoMapUtils.getInstance().getUserInfo(main).get("resume_id").toString());
        return (Map<String, Object>) AppRun.ok(l -> ResumeService.getResumeInfoById(id, l)).get("data");
    }

    /** How often the boss's job was browsed, read through a search (which records nothing). */
    @SuppressWarnings("unchecked")
    static int browserNum(String title) {
        Condition condition = new Condition();
        condition.setKey(tok + title);
        // A search with a new Pager reads the first page; the title is unique because of tok, so
        // the first hit is the job.
        List<Map<String, Object>> found = (List<Map<String, Object>>) AppRun.ok(l -> JDService.list(false, condition, new Pager(), l)).get("data");
        return Integer.parseInt(found.get(0).get("browser_num").toString());
    }

    static ListView list(Activity main) {
        // The inner ListView that the pull-to-refresh view wraps.
        return ((PullToRefreshListView) main.findViewById(R.id.worker_home_pullList)).getRefreshableView();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Reads keys and values in pairs; keys must be strings, an odd count overruns the array,
        // and LinkedHashMap keeps the order given.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
