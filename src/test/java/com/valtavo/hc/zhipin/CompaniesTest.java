/*
 * Robolectric tests drive the worker's company-related screens, plus one boss home screen: home
 * banners, a publisher's jobs, company pages, the famous-companies tab, the address map and the
 * full-screen avatar. setUp seeds twelve bosses across eleven companies through the service layer,
 * with company A last, so the first page of the company list does not yet hold it. worker() and
 * bossA1() write a session into shared preferences and launch the app, so each test begins at a
 * fresh MainAct. openJob, openBanner and pullUp act on views directly, and rowOf, rows, shown and
 * markers read back what the screens hold.
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.SelectIdentityAct;
import com.valtavo.hc.zhipin.act.ShareAct;
import com.valtavo.hc.zhipin.act.ShowImageAct;
import com.valtavo.hc.zhipin.act.WebViewAct;
import com.valtavo.hc.zhipin.act.boss.BossCompanyDetailAct;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.act.worker.AddressActivity;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct;
import com.valtavo.hc.zhipin.act.worker.WorkerFirmAct;
import com.valtavo.hc.zhipin.act.worker.WorkerFirmOfficeAct;
import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.entity.User;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.util.JsonUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.PinchImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Worker jobs around companies (jobs.md J15, J23-J27): home banners and campaigns, a publisher's
 * jobs, company pages, famous companies, the map and the full-screen avatar. The companies and jobs
 * come from bosses set up through the app's services; the worker is registered through the login
 * screen, picks the worker role and fills the registration resume through the app's services.
 */
@RunWith(RobolectricTestRunner.class)
public class CompaniesTest {

    /**
     * Runs after every test so windows a test opened are closed through AppRun before the next
     * test.
     */
    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    /**
     * Every boss gets this as cp_address; the tests compare it against the company page, the map
     * text and the marker title.
     */
    private static final String ADDRESS = "上海市黄浦区人民大道200号";
    /** The avatar BossUserInfoAct gives a new boss. */
    private static final String AVATAR = "http://images.example/6426_adfd3d33a902fa5f4500.jpeg";

    /** Company A (bosses a1 and a2, three jobs, a place on the map): the newest company and job. */
    private static String cpA, a1, a2;
    /** The worker's stored session, written back as the app finds it on a later start. */
    private static Map<String, Object> workerSession;

    /**
     * The backend is started for each test, but the seeding below runs only while the static cpA
     * is still null, so later tests reuse the same bosses and jobs.
     */
    @Before
    public void setUp() {
        AppRun.startBackend();
        if (cpA == null) {
            // The tag is the new mobile number from its seventh character on, which keeps company
            // names distinct between seedings.
            String tag = AppRun.newMobile().substring(6);
            // Nine filler companies are created before company A, so on the famous-companies tab
            // company A falls beyond the first page of ten.
            for (int i = 0; i < 9; i++) {
                boss("赵经理", "填充公司" + tag + i, 0, 0, "文员");
            }
            // This company's 测试工程师 job is the one the map test uses to check that no map opens.
            boss("钱经理", "无址公司" + tag, 0, 0, "测试工程师");
            cpA = "远景科技" + tag;
            // a1 and a2 share company A and its coordinates; a1 has two jobs and a2 one, so the
            // company has three jobs, and a2's UI设计师 is created last.
            a1 = boss("王经理", cpA, 31.2304, 121.4737, "Java开发", "Android开发");
            a2 = boss("张主管", cpA, 31.2304, 121.4737, "UI设计师");
            // Each boss() call leaves that boss in UserInfoMapUtils; clearing it means no boss
            // session is held when the tests start.
            UserInfoMapUtils.getInstance().setUserMap(null);
        }
    }

    // ---- J15 ----

    @Test
    public void campaignBannerOpensTheCampaignPageWhichSharesItsCard() {
        Activity main = worker();
        // A banner of show_type 8 is expected to open WebViewAct in front of main; the title and
        // the URL loaded in the web view identify the campaign.
        openBanner(main, "8");
        Activity web = AppRun.follow(main, 500);
        assertEquals(WebViewAct.class, web.getClass());
        assertEquals("春季招聘周", ((TextView) web.findViewById(R.id.header_title)).getText().toString());
        assertEquals("http://jobsite.example/page/campaign", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The share button must start ShareAct with a Share card carrying the same title,
        // description and URL as the page.
        AppRun.click(web, R.id.web_view_share);
        Intent share = AppRun.waitForStarted(500);
        assertEquals(ShareAct.class.getName(), share.getComponent().getClassName());
        Share card = (Share) share.getSerializableExtra("share");
        assertEquals("春季招聘周", card.getTitle());
        assertEquals("本周发布的职位优先展示", card.getDescription());
        assertEquals("http://jobsite.example/page/campaign", card.getUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachBannerShowTypeOpensItsOwnScreen() throws Exception {
        // Each banner's intent is read with waitForStarted instead of following the new screen, so
        // the same main activity is tapped again for the next banner type.
        Activity main = worker();

        openBanner(main, "1");
        Intent browser = AppRun.waitForStarted(500);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://jobsite.example/page/about_us", browser.getDataString());

        openBanner(main, "2");
        Intent office = AppRun.waitForStarted(500);
        assertEquals(WorkerFirmOfficeAct.class.getName(), office.getComponent().getClassName());
        assertEquals(a1, office.getStringExtra("id"));

        openBanner(main, "3");
        Intent firm = AppRun.waitForStarted(500);
        assertEquals(WorkerFirmAct.class.getName(), firm.getComponent().getClassName());
        // The firm extra is a map whose bigone entry is parsed as JSON text to read the company
        // title.
        JSONObject bigone = new JSONObject(((Map<String, Object>) firm.getSerializableExtra("firm")).get("bigone").toString());
        assertEquals(cpA, bigone.getString("title"));

        openBanner(main, "4");
        Intent job = AppRun.waitForStarted(500);
        assertEquals(BossJDDetailAct.class.getName(), job.getComponent().getClassName());
        // Type 44 and the job map are checked as given; UI设计师 is expected because a2's job was
        // created after all the others.
        assertEquals(44, job.getIntExtra("type", 0));
        assertEquals("UI设计师", ((Map<String, Object>) job.getSerializableExtra("map")).get("title"));

        openBanner(main, "7");
        Intent guide = AppRun.waitForStarted(500);
        assertEquals(WebViewAct.class.getName(), guide.getComponent().getClassName());
        Map<String, Object> page = (Map<String, Object>) guide.getSerializableExtra("map");
        // The guide page URL carries the worker's uid as a query parameter, read from the stored
        // session.
        assertEquals("http://jobsite.example/page/guide?uid=" + workerSession.get("uid"), page.get("url"));
        assertEquals(true, page.get("noTitle"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bossHomeBannersOpenTheCampaignTheHelpPageAndTheNewestResume() {
        // worker() runs first so the worker's registration resume exists and workerSession holds
        // its id, which banner 6 must open.
        worker();
        Activity main = bossA1();

        openBanner(main, "8");
        Intent campaign = AppRun.waitForStarted(500);
        assertEquals(WebViewAct.class.getName(), campaign.getComponent().getClassName());
        assertEquals("春季招聘周", ((Map<String, Object>) campaign.getSerializableExtra("map")).get("title"));

        openBanner(main, "5");
        Intent help = AppRun.waitForStarted(500);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://jobsite.example/page/help", help.getDataString());

        openBanner(main, "6");
        Intent resume = AppRun.waitForStarted(500);
        assertEquals(WorkerResumeDetailAct.class.getName(), resume.getComponent().getClassName());
        assertEquals(74, resume.getIntExtra("type", 0));
        // The stored resume_id is a string, so the id in the intent map is compared through
        // toString.
        assertEquals(workerSession.get("resume_id"), ((Map<String, Object>) resume.getSerializableExtra("map")).get("id").toString());
    }

    // ---- J23 ----

    @Test
    public void publisherRowOfAJobListsAllJobsOfThatPublisher() {
        // Android开发 belongs to a1, so the publisher row leads to a1's own job list.
        Activity detail = openJob(worker(), "Android开发");
        AppRun.click(detail, R.id.ll_promulgator);
        Activity office = AppRun.follow(detail, 500);
        assertEquals(WorkerFirmOfficeAct.class, office.getClass());
        assertTrue(AppRun.waitFor(() -> shown(office).contains("Java开发"), 5000));
        assertTrue(shown(office).contains("Android开发"));
        // UI设计师 is a2's job, so its absence shows the list is limited to one publisher.
        assertFalse(shown(office).contains("UI设计师"));

        // The row view is built through the adapter's getView because performItemClick needs a
        // view even when the list has not laid that row out.
        ListView list = ((PullToRefreshListView) office.findViewById(R.id.firm_office_list)).getRefreshableView();
        int row = rowOf(list, "Java开发");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity job = AppRun.follow(office, 500);
        assertEquals(BossJDDetailAct.class, job.getClass());
        assertEquals("Java开发", ((TextView) job.findViewById(R.id.header_title)).getText().toString());
    }

    // ---- J24 ----

    @Test
    public void companyOfAJobShowsItsIntroAndItsHotJobs() {
        // The company name on a1's job opens the company page with its intro and address filled
        // from the boss's profile.
        Activity detail = openJob(worker(), "Java开发");
        AppRun.click(detail, R.id.public_job_company_name);
        Activity company = AppRun.follow(detail, 500);
        assertEquals(BossCompanyDetailAct.class, company.getClass());
        assertEquals(cpA + "专注于软件开发", ((TextView) company.findViewById(R.id.public_job_company_intro)).getText().toString());
        assertEquals(ADDRESS, ((TextView) company.findViewById(R.id.public_job_company_address)).getText().toString());

        TabLayout tabs = (TabLayout) company.findViewById(R.id.boss_company_detail_tabs);
        assertEquals("热招职位", tabs.getTabAt(1).getText().toString());
        // Tab 1 is checked to be the hot jobs tab before it is selected.
        tabs.getTabAt(1).select();
        assertTrue(AppRun.waitFor(() -> shown(company).contains("Android开发"), 5000));
        assertTrue(shown(company).contains("Java开发"));
        // Opened from a1's job, the hot jobs list holds a1's two jobs but not a2's.
        assertFalse(shown(company).contains("UI设计师"));
    }

    // ---- J25 ----

    @Test
    public void famousCompaniesTabPagesThroughTheCompaniesAndOpensOne() {
        Activity main = worker();
        AppRun.click(main, R.id.main_tab_firm);
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.firm_list);
        ListView list = pull.getRefreshableView();
        // Waits until the first page of ten companies has loaded; company A must not be on it.
        assertTrue(AppRun.waitFor(() -> rows(list).size() == 10, 5000));
        assertFalse(rows(list).contains(cpA));

        // Each pass must add rows within the wait, or the assertion fails, so the loop cannot spin
        // on a list that has stopped growing.
        while (!rows(list).contains(cpA)) { // the newest company is on a later page
            int before = rows(list).size();
            pullUp(main, pull);
            assertTrue(AppRun.waitFor(() -> rows(list).size() > before, 5000));
        }
        // Comparing the list with its set of names checks that paging never repeats a company.
        assertEquals(rows(list).size(), new java.util.HashSet<>(rows(list)).size());

        int row = rowOf(list, cpA);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity company = AppRun.follow(main, 500);
        assertEquals(BossCompanyDetailAct.class, company.getClass());
        assertEquals(ADDRESS, ((TextView) company.findViewById(R.id.public_job_company_address)).getText().toString());
        ((TabLayout) company.findViewById(R.id.boss_company_detail_tabs)).getTabAt(1).select();
        // Reached from the company list, the hot jobs cover every job of company A, from both
        // bosses.
        assertTrue(AppRun.waitFor(() -> shown(company).containsAll(java.util.Arrays.asList("Java开发", "Android开发", "UI设计师")), 5000));
    }

    @Test
    public void companyBannerShowsTheMembersAndTheJobsOfAllOfThem() {
        Activity main = worker();
        openBanner(main, "3");
        Activity firm = AppRun.follow(main, 500);
        assertEquals(WorkerFirmAct.class, firm.getClass());
        // The intro is read from the view with id aaa on the firm screen.
        assertEquals(cpA + "专注于软件开发", ((TextView) firm.findViewById(R.id.aaa)).getText().toString());
        ListView members = (ListView) firm.findViewById(R.id.member_list);
        // Member rows exist only after a layout pass, so the child count and the second row, which
        // is a2, are read after it.
        layout(firm);
        assertEquals(2, members.getChildCount());
        assertEquals("张主管", ((TextView) members.getChildAt(1).findViewById(R.id.firm_person_name)).getText().toString());

        TabLayout tabs = (TabLayout) firm.findViewById(R.id.worker_firm_tabs);
        tabs.getTabAt(1).select();
        assertTrue(AppRun.waitFor(() -> shown(firm).containsAll(java.util.Arrays.asList("Java开发", "Android开发", "UI设计师")), 5000));

        // Switching back to the members tab needs a fresh layout before its rows can be clicked.
        tabs.getTabAt(0).select();
        layout(firm);
        members.getChildAt(1).findViewById(R.id.firm_layout).performClick();
        Activity office = AppRun.follow(firm, 500);
        assertEquals(WorkerFirmOfficeAct.class, office.getClass());
        // The office screen opened from the second member must carry a2's uid and show only a2's
        // job.
        assertEquals(a2, office.getIntent().getStringExtra("id"));
        assertTrue(AppRun.waitFor(() -> shown(office).contains("UI设计师"), 5000));
        assertFalse(shown(office).contains("Java开发"));
    }

    // ---- J26 ----

    @Test
    public void addressOfAJobOpensTheMapAtTheCompany() throws Exception {
        // The address on a1's job opens AddressActivity with the text and one marker at the
        // company's stored coordinates.
        Activity detail = openJob(worker(), "Java开发");
        AppRun.click(detail, R.id.public_job_detail_address);
        Activity map = AppRun.follow(detail, 500);
        assertEquals(AddressActivity.class, map.getClass());
        assertEquals(ADDRESS, ((TextView) map.findViewById(R.id.address_text)).getText().toString());
        // The marker list comes from the map's private field through markers(), since the test
        // reads the markers themselves.
        Marker marker = markers((MapView) map.findViewById(R.id.address_map)).get(0);
        assertEquals(31.2304, marker.getPosition().latitude, 1e-9);
        assertEquals(121.4737, marker.getPosition().longitude, 1e-9);
        assertEquals(ADDRESS, marker.getTitle());
    }

    @Test
    public void theMapOpensFromTheCompanyPageAndNeverForACompanyWithoutAPlace() throws Exception {
        Activity detail = openJob(worker(), "Java开发");
        AppRun.click(detail, R.id.public_job_company_name);
        Activity company = AppRun.follow(detail, 500);
        AppRun.click(company, R.id.public_job_company_address);
        Activity map = AppRun.follow(company, 500);
        assertEquals(AddressActivity.class, map.getClass());
        assertEquals(121.4737, markers((MapView) map.findViewById(R.id.address_map)).get(0).getPosition().longitude, 1e-9);

        // The second worker() call launches the app again; the 测试工程师 job's company was seeded with
        // coordinates of zero.
        Activity nowhere = openJob(worker(), "测试工程师");
        // With no place, the distance row is hidden, tapping the address starts nothing within 300
        // ms, and the company page's address is not clickable.
        assertEquals(View.GONE, nowhere.findViewById(R.id.layout_distance).getVisibility());
        AppRun.click(nowhere, R.id.public_job_detail_address);
        assertNull(AppRun.waitForStarted(300));
        AppRun.click(nowhere, R.id.public_job_company_name);
        Activity company2 = AppRun.follow(nowhere, 500);
        assertFalse(company2.findViewById(R.id.public_job_company_address).isClickable());
    }

    // ---- J27 ----

    @Test
    public void avatarOfAJobOpensFullScreenAndATapClosesIt() {
        // The avatar opens ShowImageAct with the boss's avatar URL as its only page.
        Activity detail = openJob(worker(), "Java开发");
        AppRun.click(detail, R.id.public_job_detail_avatar);
        Activity image = AppRun.follow(detail, 500);
        assertEquals(ShowImageAct.class, image.getClass());
        assertEquals(AVATAR, image.getIntent().getStringExtra("image_url"));
        ViewPager pager = (ViewPager) image.findViewById(R.id.show_image_pager);
        assertEquals(1, pager.getAdapter().getCount());
        PinchImageView picture = (PinchImageView) pager.getChildAt(0);
        // A BitmapDrawable shows the image has loaded; until then the picture holds some other
        // drawable or none.
        assertTrue(AppRun.waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000));

        // A single tap on the picture must finish the screen.
        picture.performClick();
        assertTrue(image.isFinishing());
    }

    // ---- driving the screens ----

    /** Opens the job with this title from the worker's job feed and waits for its details. */
    private static Activity openJob(Activity main, String title) {
        // The worker's home feed list is searched by job title.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.worker_home_pullList)).getRefreshableView();
        assertTrue(AppRun.waitFor(() -> rowOf(list, title) >= 0, 5000));
        int row = rowOf(list, title);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity detail = AppRun.follow(main, 500);
        assertEquals(BossJDDetailAct.class, detail.getClass());
        // The detail is ready once its loading view is gone.
        assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.public_job_detail_loading).getVisibility() == View.GONE, 5000));
        return detail;
    }

    /** The list position of the row whose item has this title (a job) or company name (a company). */
    @SuppressWarnings("unchecked")
    private static int rowOf(ListView list, String name) {
        // The adapter is checked on every pass, so the method returns -1 rather than throwing
        // while a list has no adapter yet; waitFor relies on this.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // A job matches on its title and a company on userinfo.cp_name; the first matching
            // position is returned.
            if (item instanceof Map && (name.equals(((Map<String, Object>) item).get("title"))
                    || ((Map<String, Object>) item).get("userinfo") instanceof Map
                    && name.equals(((Map<String, Object>) ((Map<String, Object>) item).get("userinfo")).get("cp_name")))) {
                return i;
            }
        }
        return -1;
    }

    /** The company names in the company list. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(ListView list) {
        // Used on the company list, where each map item carries userinfo with cp_name.
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Map) {
                names.add(((Map<String, Object>) ((Map<String, Object>) item).get("userinfo")).get("cp_name").toString());
            }
        }
        return names;
    }

    /** The texts on the screen after a layout pass (lists make their rows when laid out). */
    private static List<String> shown(Activity activity) {
        // Lists create their row views only during layout, so the texts are gathered after a
        // layout pass.
        layout(activity);
        return AppRun.texts(activity);
    }

    /** The markers put on the map (the map stand-in keeps them for drawing). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(MapView view) throws Exception {
        // Reads the markers field of the AMap held by the view, made accessible through
        // reflection.
        java.lang.reflect.Field f = AMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        return (List<Marker>) f.get(view.getMap());
    }

    /** Waits for the home slider, turns it to the first banner of this show_type and taps it. */
    private static void openBanner(Activity main, String showType) {
        // The boss home screen is recognised by its own list view; the banner list is fetched from
        // the service that feeds that screen's slider.
        boolean boss = main.findViewById(R.id.boss_home_pullList) != null;
        Object data = boss ? AppRun.ok(l -> ResumeService.headList(1, l)).get("data") : AppRun.ok(l -> JDService.headList(2, l)).get("data");
        List<Map<String, Object>> banners;
        try {
            // The data may arrive as a parsed list or as JSON text, and both are turned into a
            // list of banner maps.
            banners = data instanceof List ? (List<Map<String, Object>>) data : JsonUtils.getJsonList(data.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        int position = -1;
        // Scanning from the end and overwriting keeps the lowest index: for show types 1, 8, 3, 8
        // and a request for 8, position becomes 1.
        for (int i = banners.size() - 1; i >= 0; i--) {
            if (showType.equals(banners.get(i).get("show_type").toString())) {
                position = i;
            }
        }
        assertTrue(showType, position >= 0);
        // A one-element array lets the lambda hand the found pager out.
        ViewPager[] pager = {null};
        assertTrue(AppRun.waitFor(() -> {
            layout(main);
            View banner = main.findViewById(R.id.convenientBanner);
            pager[0] = banner == null ? null : ((ConvenientBanner<?>) banner).getViewPager();
            // The slider counts as ready only when its page count equals the fetched banner count,
            // so position indexes the same banner on screen.
            return pager[0] != null && pager[0].getAdapter() != null && pager[0].getAdapter().getCount() == banners.size();
        }, 5000));
        ViewPager slider = pager[0];
        // The jump is made without animation; measuring and laying out again at the current size
        // then places the page views for the new scroll.
        slider.setCurrentItem(position, false);
        slider.measure(View.MeasureSpec.makeMeasureSpec(slider.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(slider.getHeight(), View.MeasureSpec.EXACTLY));
        slider.layout(slider.getLeft(), slider.getTop(), slider.getRight(), slider.getBottom());
        for (int i = 0; i < slider.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (slider.getChildAt(i).getLeft() == slider.getScrollX()) {
                slider.getChildAt(i).performClick();
                // Lets the work started by the click run before the caller reads the started
                // intent.
                AppRun.idle();
                return;
            }
        }
        throw new AssertionError("banner " + position + " not shown");
    }

    /** Scrolls the list to its end and pulls it up past the footer, as a finger does. */
    private static void pullUp(Activity activity, PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Selecting the last row puts the list's end on screen, so the gesture pulls past the
        // footer.
        list.setSelection(list.getAdapter().getCount() - 2); // the last row; the footer after it takes no selection
        layout(activity);
        // All events of the gesture share one down time, as events of a single touch do.
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2], from = new int[2];
        list.getLocationInWindow(at);
        pull.getLocationInWindow(from);
        // at[1] - from[1] is the list's offset inside the pull view; with offset 0 and height 600
        // the touch starts at y 580.
        float x = pull.getWidth() / 2f, y = at[1] - from[1] + list.getHeight() - 20;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 40 px at 10 ms steps drag the finger 400 px up, and the release comes at
        // that point 110 ms after the touch.
        for (int i = 1; i <= 10; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 400, 0));
        AppRun.idle();
    }

    /**
     * The window's decor view is measured and laid out at an exact 360 by 640, the fixed size
     * every check in this class works at.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 360, 640);
    }

    // ---- set-up through the app's own classes ----

    /** A boss registered through the services, with a filled company and the given jobs; returns the uid. */
    @SuppressWarnings("unchecked")
    private static String boss(String name, String cpName, double lat, double lon, String... jobs) {
        // The verification code comes from the service's reply and goes into the register call
        // along with the mobile and password.
        User user = new User();
        user.setMobile(AppRun.newMobile());
        user.setPassword("secret12");
        user.setRecode(((Map<String, Object>) AppRun.ok(l -> UserService.getVerificationCode(user, l)).get("data")).get("recode").toString());
        Map<String, Object> me = (Map<String, Object>) AppRun.ok(l -> UserService.register(user, l)).get("data");
        // Setting the registered user here makes the following profile and job calls run for this
        // boss.
        UserInfoMapUtils.getInstance().setUserMap(me);
        Map<String, Object> info = new HashMap<>();
        // Together with is_fill_boss, these fields give the boss a filled profile with a company,
        // which the company and map screens read back.
        info.put("current_role", 2);
        info.put("name", name);
        info.put("avatar", AVATAR);
        info.put("title", "HR");
        info.put("cp_name", cpName);
        info.put("cp_sub_name", cpName);
        info.put("cp_intr", cpName + "专注于软件开发");
        info.put("cp_address", ADDRESS);
        info.put("cp_lat", lat);
        info.put("cp_lon", lon);
        info.put("cp_size_id", 2);
        info.put("is_fill_boss", 1);
        AppRun.ok(l -> UserService.updateUserInfo(info, l));
        // Jobs are created in the given order, each with the same category, salary, experience,
        // education and city ids.
        for (String title : jobs) {
            Map<String, Object> jd = new HashMap<>();
            jd.put("title", title);
            jd.put("sub_category_id", 101);
            jd.put("salary_id", 3);
            jd.put("work_year_id", 3);
            jd.put("education_id", 3);
            jd.put("city_id", 201);
            jd.put("work_content", title + "：负责日常工作");
            AppRun.ok(l -> JDService.create(jd, l));
        }
        // The uid is returned as text, the form in which the tests compare it with intent extras.
        return me.get("uid").toString();
    }

    /**
     * A worker at MainAct. The first time: registers, picks the worker role, saves the profile and
     * the registration resume as InfoEditAct does, then starts the app again. Later: the stored
     * session is found by the next start of the app.
     */
    @SuppressWarnings("unchecked")
    private static Activity worker() {
        // Registration runs only on the first call; later calls reuse the saved session.
        if (workerSession == null) {
            Activity select = AppRun.register(AppRun.newMobile(), "secret12");
            assertEquals(SelectIdentityAct.class, select.getClass());
            AppRun.click(select, R.id.select_worker);
            // Choosing the worker role asks for confirmation in a dialog, whose OK button is
            // pressed.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
            AppRun.follow(select, 1500);
            Map<String, Object> info = new HashMap<>();
            info.put("name", "李同学");
            info.put("sex", "男");
            info.put("is_fill_user", 1);
            // Marks the worker profile as filled and then creates the registration resume.
            AppRun.ok(l -> UserService.updateUserInfo(info, l));
            Map<String, Object> rs = new HashMap<>();
            rs.put("title", "Java开发");
            rs.put("sub_category_id", 101);
            rs.put("city_id", 201);
            rs.put("salary_id", 3);
            rs.put("work_year_id", 3);
            Map<String, Object> data = (Map<String, Object>) AppRun.ok(l -> ResumeService.create(rs, l)).get("data");
            // The session is copied from the app's user info, with the saved profile fields, the
            // resume id and a non-tourist flag added.
            workerSession = new HashMap<>(UserInfoMapUtils.getInstance().getUserInfo(select));
            workerSession.putAll(info);
            workerSession.put("resume_id", data.get("id").toString());
            workerSession.put("isTourist", false);
        }
        // The session is written before every launch so each test's app start finds the same
        // logged-in worker.
        SharedPreferencesUtils.write(workerSession, RuntimeEnvironment.getApplication(), "user_info");
        Activity main = AppRun.start(AppRun.launcherIntent(), 1500);
        assertEquals(MainAct.class, main.getClass());
        return main;
    }

    /** Boss A1 at MainAct: the session stored at login, found by the next start of the app. */
    @SuppressWarnings("unchecked")
    private static Activity bossA1() {
        // Boss a1's record from the service stands in as the session a login would have stored, so
        // the launch lands at a boss's MainAct.
        Map<String, Object> me = (Map<String, Object>) AppRun.ok(l -> UserService.getUserInfo(Integer.parseInt(a1), l)).get("data");
        SharedPreferencesUtils.write(me, RuntimeEnvironment.getApplication(), "user_info");
        Activity main = AppRun.start(AppRun.launcherIntent(), 1500);
        assertEquals(MainAct.class, main.getClass());
        return main;
    }
}
