/*
 * Robolectric tests that drive the boss side of the app screen by screen, from filling the profile
 * and submitting verification to posting, editing and hiding jobs, the company page and
 * leave-messages, then check both the UI (toasts, visibility, texts) and the backend record read
 * back through UserService or JDService. Screens are never started by the framework on their own:
 * next() takes the intent the app last started, sends it through a Parcel and launches it, and
 * back() hands a finished child's result to its opener. So every open() or next() is paired with a
 * back() to the right opener, innermost screen first. Sessions come from register() for a new
 * account or from bossAtMain() for a filled boss profile.
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.design.widget.TabLayout;

import com.amap.api.services.core.PoiItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtavo.hc.zhipin.act.CategoryAct;
import com.valtavo.hc.zhipin.act.ImagesAct;
import com.valtavo.hc.zhipin.act.InfoEditAct;
import com.valtavo.hc.zhipin.act.InfoListAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.SelectIdentityAct;
import com.valtavo.hc.zhipin.act.TagAct;
import com.valtavo.hc.zhipin.act.boss.BossCompanyDetailAct;
import com.valtavo.hc.zhipin.act.boss.BossInfoAuditAct;
import com.valtavo.hc.zhipin.act.boss.BossJDCreateSuccessAct;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.act.boss.BossJDEditAct;
import com.valtavo.hc.zhipin.act.boss.BossJDListAct;
import com.valtavo.hc.zhipin.act.boss.BossUserInfoAct;
import com.valtavo.hc.zhipin.act.worker.LocationActivity;
import com.valtavo.hc.zhipin.cache.CityCache;
import com.valtavo.hc.zhipin.cache.ConfigCache;
import com.valtavo.hc.zhipin.service.JDService;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The boss's jobs: profile (J37), verification (J38), posting (J39) and managing jobs (J40), company page (J49), leave-messages (J50). */
@RunWith(RobolectricTestRunner.class)
public class BossProfileTest {

    /**
     * Runs after every test; later tests read the latest dialog and toast, so screens left open by
     * one test must not carry into the next.
     */
    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    /**
     * Every test registers an account or reads users and jobs through the services, so the backend
     * is started before each one.
     */
    @Before
    public void backend() {
        AppRun.startBackend();
    }

    @Test
    public void newBossFillsPersonalAndCompanyProfileThenIsSentToVerification() {
        Application app = RuntimeEnvironment.getApplication();
        // LocationActivity lists nearby places only with a location permission, so both are
        // granted before the address step.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // A new mobile number per run gives a fresh account, which lands on identity selection
        // with no role chosen yet.
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        assertEquals(SelectIdentityAct.class, select.getClass());
        AppRun.click(select, R.id.select_boss);
        clickInDialog(R.id.btn_dialog_ok);
        Activity info = next(5000);
        assertEquals(BossUserInfoAct.class, info.getClass());
        // The form is filled only after its loading view is gone, so nothing typed is replaced by
        // what the screen loads.
        assertTrue(AppRun.waitFor(() -> info.findViewById(R.id.boss_personal_info_loading).getVisibility() == View.GONE, 10000));

        pickImage(info, R.id.boss_personal_info_avatar);
        AppRun.type(info, R.id.et_name, "张三");
        AppRun.type(info, R.id.et_position, "招聘经理");
        AppRun.type(info, R.id.et_company_email, "hr@zhangsan.com");
        AppRun.type(info, R.id.et_company_name, "北京张三科技有限公司");
        // Moves from the personal part of the form to the company part; the logo and short-name
        // views are used only after this.
        AppRun.click(info, R.id.boss_personal_info_next);
        pickImage(info, R.id.ll_company_logo);
        AppRun.type(info, R.id.et_company_simple_name, "张三科技");

        Activity size = open(info, R.id.boss_personal_info_company_size);
        assertEquals(InfoListAct.class, size.getClass());
        // Saving the picker without choosing a row takes whatever it preselects; the backend check
        // below requires only that cp_size and cp_dvlp are not empty.
        AppRun.click(size, R.id.header_save);
        back(info, size);
        Activity stage = open(info, R.id.boss_personal_info_company_stage);
        AppRun.click(stage, R.id.header_save);
        back(info, stage);

        Activity location = open(info, R.id.boss_personal_info_company_address);
        assertEquals(LocationActivity.class, location.getClass());
        ListView places = pullList(location, R.id.list);
        // Place rows arrive later and the list may hold other row types, so firstOf() looks for
        // the first PoiItem; it stays -1 until a place has loaded.
        assertTrue(AppRun.waitFor(() -> firstOf(places, PoiItem.class) >= 0, 5000));
        clickItem(places, firstOf(places, PoiItem.class));
        back(info, location);

        Activity intro = open(info, R.id.boss_personal_info_company_intro);
        assertEquals(InfoEditAct.class, intro.getClass());
        AppRun.type(intro, R.id.info_edit_content, "做招聘软件的小公司");
        AppRun.click(intro, R.id.header_save);
        back(info, intro);

        Activity tags = open(info, R.id.boss_personal_info_company_tag);
        assertEquals(TagAct.class, tags.getClass());
        // Two tags are picked, which is why the saved tag_boss list must hold exactly 2 entries.
        clickItem((AdapterView<?>) tags.findViewById(R.id.tag_gv), 0);
        clickItem((AdapterView<?>) tags.findViewById(R.id.tag_gv), 1);
        AppRun.click(tags, R.id.btn_ok);
        back(info, tags);

        AppRun.click(info, R.id.boss_personal_info_bottom);
        Intent next = AppRun.waitForStarted(10000);
        assertNotNull(next);
        // Submitting must start the verification screen, finish the profile screen with result
        // code 30, and broadcast the home-update action.
        assertEquals(BossInfoAuditAct.class.getName(), next.getComponent().getClassName());
        assertTrue(info.isFinishing());
        assertEquals(30, shadowOf(info).getResultCode());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "update.home.view.isTourist.boss".equals(i.getAction())));
        Map<String, Object> cached = UserInfoMapUtils.getInstance().getUserInfo(info);
        // The role may be cached as a number or a string, so it is compared through toString();
        // "2" is the boss role that bossAtMain() also writes.
        assertEquals("2", cached.get("current_role").toString());

        // The backend copy is read back by uid to prove the form was sent, not just cached
        // locally.
        Map<String, Object> saved = serverUser(cached.get("uid"));
        assertEquals("张三", saved.get("name"));
        assertEquals("招聘经理", saved.get("title"));
        assertEquals("hr@zhangsan.com", saved.get("email"));
        assertEquals("北京张三科技有限公司", saved.get("cp_name"));
        assertEquals("张三科技", saved.get("cp_sub_name"));
        assertEquals("做招聘软件的小公司", saved.get("cp_intr"));
        assertEquals("1", saved.get("is_fill_boss").toString());
        assertFalse(saved.get("cp_size").toString().isEmpty());
        assertFalse(saved.get("cp_dvlp").toString().isEmpty());
        // The address comes from the place picked above, so only its leading part is pinned.
        assertTrue(saved.get("cp_address").toString().startsWith("北京市"));
        // Both pictures were uploaded, so the profile holds their remote http addresses rather
        // than local paths.
        assertTrue(saved.get("avatar").toString().startsWith("http"));
        assertTrue(saved.get("cp_logo").toString().startsWith("http"));
        assertEquals(2, ((List<?>) saved.get("tag_boss")).size());
    }

    @Test
    public void bossUploadsIdCardByCameraAndLicenceFromAlbumThenSeesVerificationInReview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera and album flows need camera and storage permissions, and the camera output
        // file needs mounted external storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = bossAtMain();
        AppRun.click(main, R.id.main_tab_self);
        TextView audit = (TextView) main.findViewById(R.id.tv_audit);
        // The label must first read "立即认证", the state of a boss who has not yet applied.
        assertTrue(AppRun.waitFor(() -> "立即认证".contentEquals(audit.getText()), 5000));

        Activity form = open(main, R.id.tv_audit);
        assertEquals(BossInfoAuditAct.class, form.getClass());
        // Submitting with neither picture uploaded must be refused with a toast and start nothing.
        AppRun.click(form, R.id.btn_submit_audit);
        assertEquals("请先上传信息！", ShadowToast.getTextOfLatestToast());
        AppRun.click(form, R.id.btn_go_audit);

        Activity images = open(form, R.id.ll_upload_id_card);
        // ImagesAct only returns the choice; the form itself then starts the camera intent, which
        // is why the intent is awaited after back().
        AppRun.click(images, R.id.images_camera);
        back(form, images);
        Intent camera = AppRun.waitForStarted(2000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its picture to the EXTRA_OUTPUT path and returns no data, so the test
        // writes the file there and delivers RESULT_OK with a null intent.
        writePicture(new File(photo.getPath()));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        waitForUpload(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_id_card).getVisibility());

        images = open(form, R.id.ll_upload_business_license);
        AppRun.click(images, R.id.images_album);
        back(form, images);
        Intent album = AppRun.waitForStarted(2000);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(app.getCacheDir(), "licence.png");
        writePicture(picked);
        // The album returns the chosen picture as the result's data Uri, unlike the camera case.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForUpload(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_business_license).getVisibility());

        AppRun.click(form, R.id.btn_submit_audit);
        assertTrue(AppRun.waitFor(form::isFinishing, 10000));
        assertEquals("申请成功！", ShadowToast.getTextOfLatestToast());
        // Submitting the two uploads must set is_auth to 1 on the backend for this user.
        assertEquals("1", serverUser(UserInfoMapUtils.getInstance().getUserInfo(main).get("uid")).get("is_auth").toString());

        AppRun.click(main, R.id.main_tab_home);
        // Switching away and back makes the self tab show its label again, now "认证审核中".
        AppRun.click(main, R.id.main_tab_self);
        assertTrue(AppRun.waitFor(() -> "认证审核中".contentEquals(audit.getText()), 5000));
        AppRun.click(main, R.id.tv_audit);
        // While verification is in review, tapping the label must open no screen within 300 ms.
        assertEquals(null, AppRun.waitForStarted(300));

        // The tab shown again asks for the profile; help is tapped, and the boss leaves the app
        // before either answer comes: nothing opens or fails.
        AppRun.click(main, R.id.main_tab_home);
        main.findViewById(R.id.main_tab_self).performClick();
        main.findViewById(R.id.boss_self_help).performClick();
        AppRun.destroy(main);
        AppRun.finishRequests();
        assertEquals(null, AppRun.waitForStarted(300));
    }

    /**
     * The job is posted entirely through the UI; the home tabs and the backend copy are checked
     * afterwards.
     */
    @Test
    public void bossPostsAJobFromHisJobListAndTheHomeShowsItsCategory() {
        Activity main = bossAtMain();
        AppRun.click(main, R.id.main_tab_self);
        Activity list = open(main, R.id.boss_self_public_job);
        assertEquals(BossJDListAct.class, list.getClass());
        Activity edit = open(list, R.id.public_list_new_job);
        assertEquals(BossJDEditAct.class, edit.getClass());

        Activity category = open(edit, R.id.boss_edit_cls);
        assertEquals(CategoryAct.class, category.getClass());
        clickItem((AdapterView<?>) category.findViewById(R.id.category_listview), 0);
        // Choosing a category opens the job-title editor straight away, without another click.
        Activity jobTitle = next(2000);
        assertEquals(InfoEditAct.class, jobTitle.getClass());
        AppRun.type(jobTitle, R.id.info_edit_content, "后端工程师");
        AppRun.click(jobTitle, R.id.header_save);
        // The title editor closes into the category screen, and only then does the category screen
        // close into the job editor; results are delivered in that nested order.
        back(category, jobTitle);
        back(edit, category);
        // Salary, years and education each take the picker's preselected value.
        for (int id : new int[]{R.id.boss_edit_salary, R.id.boss_edit_year, R.id.boss_edit_education}) {
            Activity picker = open(edit, id);
            assertEquals(InfoListAct.class, picker.getClass());
            AppRun.click(picker, R.id.header_save);
            back(edit, picker);
        }
        Activity city = open(edit, R.id.boss_edit_city);
        clickItem((AdapterView<?>) city.findViewById(R.id.boss_cls_sub_list), 0);
        back(edit, city);
        // The job description is entered through its own text editor screen.
        editText(edit, R.id.boss_edit_job_require, "负责服务端接口的开发和维护");

        AppRun.click(edit, R.id.boss_edit_bottom);
        Activity success = next(10000);
        assertEquals(BossJDCreateSuccessAct.class, success.getClass());
        AppRun.click(success, R.id.header_back);
        back(edit, success);
        back(list, edit);
        back(main, list);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_title);
        // Once the account has a job, the home shows a single tab whose label is not the generic
        // home string; that label must equal the job's subcategory.
        assertTrue(AppRun.waitFor(() -> tabs.getTabCount() == 1 && !main.getString(R.string.home).contentEquals(tabs.getTabAt(0).getText()), 10000));
        // A fresh account has just this one job, so it is at index 0.
        Map<String, Object> job = myJobs(main).get(0);
        assertEquals("后端工程师", job.get("title"));
        assertEquals(tabs.getTabAt(0).getText().toString(), job.get("sub_category"));
        assertEquals("负责服务端接口的开发和维护", job.get("work_content"));
    }

    @Test
    public void bossEditsAPostedJobThenHidesItAndHisListFollows() {
        Activity main = bossAtMain();
        // The job is created through JDService rather than the UI, so the list already has a row
        // to open.
        postJob(main, "测试工程师");
        AppRun.click(main, R.id.main_tab_self);
        Activity list = open(main, R.id.boss_self_public_job);
        ListView rows = pullList(list, R.id.public_list_pullList);
        // Rows are located by item type, so the chosen position does not depend on any other rows
        // the adapter holds.
        assertTrue(AppRun.waitFor(() -> firstOf(rows, Map.class) >= 0, 10000));
        rows.performItemClick(null, firstOf(rows, Map.class), 0);
        Activity detail = next(2000);
        assertEquals(BossJDDetailAct.class, detail.getClass());

        Activity edit = open(detail, R.id.public_job_detail_edit);
        editText(edit, R.id.boss_edit_job_name, "高级测试工程师");
        AppRun.click(edit, R.id.boss_edit_bottom);
        assertTrue(AppRun.waitFor(edit::isFinishing, 10000));
        back(detail, edit);
        // The detail header shows the new title as soon as the editor's result is delivered to it.
        assertEquals("高级测试工程师", ((TextView) detail.findViewById(R.id.header_title)).getText().toString());
        AppRun.click(detail, R.id.header_back);
        back(list, detail);
        // The row view is built again from the adapter so the check reads the list's current data,
        // not a stale view.
        View row = rows.getAdapter().getView(firstOf(rows, Map.class), null, rows);
        assertEquals("高级测试工程师", ((TextView) row.findViewById(R.id.public_item_job_name)).getText().toString());
        // The hidden marker stays gone while the job is shown.
        assertEquals(View.GONE, row.findViewById(R.id.public_item_invisible).getVisibility());

        rows.performItemClick(null, firstOf(rows, Map.class), 0);
        detail = next(2000);
        AppRun.click(detail, R.id.public_job_detail_delete);
        // Confirming the delete action hides the job rather than removing it: the row stays, its
        // hidden marker turns visible and the detail button switches to the show text.
        clickInDialog(R.id.confirm_yes);
        assertTrue(AppRun.waitFor(detail::isFinishing, 10000));
        back(list, detail);
        row = rows.getAdapter().getView(firstOf(rows, Map.class), null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.public_item_invisible).getVisibility());
        rows.performItemClick(null, firstOf(rows, Map.class), 0);
        detail = next(2000);
        assertEquals(detail.getString(R.string.public_job_show), ((TextView) detail.findViewById(R.id.public_job_detail_delete)).getText().toString());
        AppRun.click(detail, R.id.header_back);
        back(list, detail);
        AppRun.click(list, R.id.header_back);
        // Leaving the list after a change sets result code 45 for the screen that opened it.
        assertEquals(45, shadowOf(list).getResultCode());
        back(main, list);
        assertEquals("高级测试工程师", myJobs(main).get(0).get("title"));
        // The backend keeps the edited title and state "0" for the hidden job.
        assertEquals("0", myJobs(main).get(0).get("state").toString());
    }

    @Test
    public void bossOpensHisCompanyPageWithIntroAddressAndHisJobs() {
        Activity main = bossAtMain();
        postJob(main, "测试工程师");
        AppRun.click(main, R.id.main_tab_self);
        TextView name = (TextView) main.findViewById(R.id.tv_name);
        // The name set by bossAtMain() must appear before the company page is opened, so the
        // profile is loaded first.
        assertTrue(AppRun.waitFor(() -> "李四".contentEquals(name.getText()), 5000));
        Activity company = open(main, R.id.boss_my_company);
        assertEquals(BossCompanyDetailAct.class, company.getClass());
        assertEquals(company.getString(R.string.mingqi_me), ((TextView) company.findViewById(R.id.header_title)).getText().toString());
        // Jobs arrive separately from the company details, so the page is awaited until the posted
        // title is among its texts.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(company).contains("测试工程师"), 10000));
        List<String> texts = AppRun.texts(company);
        // Intro and address are the values bossAtMain() saved.
        assertTrue(texts.contains("一家做网络服务的公司"));
        assertTrue(texts.contains("上海市黄浦区人民大道"));

        // Edit: the profile editor opens on the company page; once saved, 我的 fetches the profile anew.
        Activity editor = open(company, R.id.header_save);
        assertEquals(BossUserInfoAct.class, editor.getClass());
        // The header_save view on the company page opens the profile editor under the company-info
        // title.
        assertEquals(editor.getString(R.string.company_info), ((TextView) editor.findViewById(R.id.header_title)).getText().toString());
        assertTrue(AppRun.waitFor(() -> editor.findViewById(R.id.boss_personal_info_loading).getVisibility() == View.GONE, 10000));
        AppRun.type(editor, R.id.et_company_simple_name, "李四科技");
        editText(editor, R.id.boss_personal_info_company_intro, "一家做网络安全的公司");
        AppRun.click(editor, R.id.boss_personal_info_bottom);
        assertTrue(AppRun.waitFor(editor::isFinishing, 10000));
        back(company, editor);
        back(main, company);
        // The new short name reaches the backend as soon as the editor has finished.
        assertEquals("李四科技", serverUser(UserInfoMapUtils.getInstance().getUserInfo(main).get("uid")).get("cp_sub_name"));
        // Reopened, my company shows the saved intro.
        assertTrue(AppRun.waitFor(() -> {
            // Each attempt opens a new company page and finishes it at once; its views can still
            // be read, and attempts repeat until the saved intro appears.
            Activity again = open(main, R.id.boss_my_company);
            again.finish();
            return AppRun.texts(again).contains("一家做网络安全的公司");
        }, 10000));
    }

    @Test
    public void aBossWhoLeavesTheProfileUnfilledIsSentBackToItFromJobsAndCompanyPage() {
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        AppRun.click(select, R.id.select_boss);
        clickInDialog(R.id.btn_dialog_ok);
        Activity info = next(5000);
        assertEquals(BossUserInfoAct.class, info.getClass());
        assertTrue(AppRun.waitFor(() -> info.findViewById(R.id.boss_personal_info_loading).getVisibility() == View.GONE, 10000));
        // Leaving the unfilled profile goes on to the main screen without saving anything.
        AppRun.click(info, R.id.header_back);
        Activity main = next(5000);
        assertEquals(MainAct.class, main.getClass());
        assertTrue(info.isFinishing());

        AppRun.click(main, R.id.main_tab_self);
        TextView name = (TextView) main.findViewById(R.id.boss_self_name);
        // An unfilled boss sees the prompt "立即完善信息" in place of a name.
        assertTrue(AppRun.waitFor(() -> "立即完善信息".contentEquals(name.getText()), 5000));
        // Both entries must open the profile editor instead, each with the same toast.
        for (int id : new int[]{R.id.boss_my_company, R.id.boss_self_public_job}) {
            Activity again = open(main, id);
            assertEquals(BossUserInfoAct.class, again.getClass());
            assertEquals("请先完善信息！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bossReadsLeaveMessagesOnHisJobsPullsForNewOnesAndTheBadgeResets() throws Exception {
        Activity main = bossAtMain();
        postJob(main, "测试工程师");
        // The job id ties the web-page message to this job.
        Object jobId = myJobs(main).get(0).get("id");
        // The message is left over HTTP the way a visitor of the shared page would, outside the
        // app.
        leaveMessage(jobId, "王五", "13800000001", "三年测试经验");
        SharedPreferences badge = main.getSharedPreferences("LY", Context.MODE_PRIVATE);
        // The app counts new messages in the "LY" preferences under "num"; one message must bring
        // it to 1.
        assertTrue(AppRun.waitFor(() -> badge.getInt("num", 0) == 1, 8000));
        View tabDot = ((ViewGroup) main.findViewById(R.id.main_self_num)).getChildAt(1);
        // The second child of the tab's badge group must be shown and actually visible on screen,
        // not only have its visibility flag set.
        assertTrue(AppRun.waitFor(() -> tabDot.isShown() && tabDot.getGlobalVisibleRect(new Rect()), 2000));
        AppRun.click(main, R.id.main_tab_self);
        TextView dot = (TextView) main.findViewById(R.id.red_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("1", dot.getText().toString());

        Activity messages = open(main, R.id.boss_self_leave_message);
        // Opening the message list hides the self-tab dot at once, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        ListView rows = pullList(messages, R.id.public_list_pullList);
        // With one message the list holds two Map rows; the extra message below makes three, so
        // each message adds one.
        assertTrue(AppRun.waitFor(() -> countOf(rows, Map.class) == 2, 10000));
        // Reading the list resets the stored count to 0; the -1 default makes a missing key fail.
        assertEquals(0, badge.getInt("num", -1));
        assertTrue(AppRun.texts(messages).containsAll(java.util.Arrays.asList("测试工程师", "王五", "13800000001", "个人简介：三年测试经验")));

        leaveMessage(jobId, "赵六", "13800000002", "刚毕业");
        ((PullToRefreshBase.OnRefreshListener<ListView>) messages).onRefresh(null);
        assertTrue(AppRun.waitFor(() -> AppRun.texts(messages).contains("赵六"), 10000));
        assertEquals(3, countOf(rows, Map.class));
    }

    @Test
    public void jobEditorRefusesToPostUntilCategorySalaryYearsEducationCityAndDescriptionAreGiven() {
        Activity main = bossAtMain();
        AppRun.click(main, R.id.main_tab_self);
        Activity list = open(main, R.id.boss_self_public_job);
        Activity edit = open(list, R.id.public_list_new_job);
        // Each pair is a view to fill and the toast expected while it is missing; the loop fills,
        // in this order, exactly the field the last toast named.
        int[][] steps = {{R.id.boss_edit_cls, R.string.no_category}, {R.id.boss_edit_salary, R.string.no_salary},
                {R.id.boss_edit_year, R.string.no_work_year}, {R.id.boss_edit_education, R.string.no_education},
                {R.id.boss_edit_city, R.string.no_city}, {0, R.string.no_work_content}};
        for (int[] step : steps) {
            AppRun.click(edit, R.id.boss_edit_bottom);
            // Each submit must show the toast of the first field still missing and start no
            // screen.
            assertEquals(edit.getString(step[1]), ShadowToast.getTextOfLatestToast());
            assertEquals(null, AppRun.waitForStarted(200));
            if (step[0] == R.id.boss_edit_cls) {
                Activity category = open(edit, step[0]);
                clickItem((AdapterView<?>) category.findViewById(R.id.category_listview), 0);
                Activity jobTitle = next(2000);
                AppRun.type(jobTitle, R.id.info_edit_content, "运维工程师");
                AppRun.click(jobTitle, R.id.header_save);
                back(category, jobTitle);
                back(edit, category);
            } else if (step[0] == R.id.boss_edit_city) {
                Activity city = open(edit, step[0]);
                clickItem((AdapterView<?>) city.findViewById(R.id.boss_cls_sub_list), 0);
                back(edit, city);
            } else if (step[0] != 0) {
                Activity picker = open(edit, step[0]);
                AppRun.click(picker, R.id.header_save);
                back(edit, picker);
            }
        }
        // The final submit, still without a description, must leave the editor open and the
        // backend with no job.
        assertFalse(edit.isFinishing());
        assertTrue(myJobs(main).isEmpty());
    }

    @Test
    public void profileEditorRefusesEachMissingFieldAndEmailsOutsideItsPattern() {
        Activity main = bossAtMain();
        Object uid = UserInfoMapUtils.getInstance().getUserInfo(main).get("uid");
        AppRun.click(main, R.id.main_tab_self);
        Activity info = open(main, R.id.iv_edit);
        assertTrue(AppRun.waitFor(() -> info.findViewById(R.id.boss_personal_info_loading).getVisibility() == View.GONE, 10000));
        // Moves to the company part so all fields checked below are on screen.
        AppRun.click(info, R.id.boss_personal_info_next);
        int[][] fields = {{R.id.et_name, R.string.no_name}, {R.id.et_position, R.string.no_position},
                {R.id.et_company_simple_name, R.string.no_cp_sub_name}, {R.id.et_company_name2, R.string.no_cp_name},
                {R.id.et_company_email, R.string.no_email}};
        for (int[] field : fields) {
            // Each field is cleared alone and then restored, so every toast can only be caused by
            // that one field.
            TextView view = (TextView) info.findViewById(field[0]);
            String kept = view.getText().toString();
            view.setText("");
            AppRun.click(info, R.id.boss_personal_info_bottom);
            assertEquals(info.getString(field[1]), ShadowToast.getTextOfLatestToast());
            view.setText(kept);
        }
        // The intro is emptied through its editor screen; it is then restored so only the email is
        // wrong in the next step.
        editText(info, R.id.boss_personal_info_company_intro, "");
        AppRun.click(info, R.id.boss_personal_info_bottom);
        assertEquals(info.getString(R.string.no_cp_intr), ShadowToast.getTextOfLatestToast());
        editText(info, R.id.boss_personal_info_company_intro, "一家做网络服务的公司");

        // One address lacks a dot after the @ and one lacks the @; both must be refused with the
        // same toast.
        for (String bad : new String[]{"hr@lisi", "hrlisi.com"}) {
            AppRun.type(info, R.id.et_company_email, bad);
            AppRun.click(info, R.id.boss_personal_info_bottom);
            // The bad address is the assertion's failure message, naming which input slipped
            // through.
            assertEquals(bad, info.getString(R.string.email_not_ok), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(null, AppRun.waitForStarted(200));
        // Refused submits leave the backend email as bossAtMain() saved it.
        assertEquals("hr@lisi.com", serverUser(uid).get("email"));
        AppRun.type(info, R.id.et_company_email, "jobs.hr@lisi.org");
        AppRun.click(info, R.id.boss_personal_info_bottom);
        assertTrue(AppRun.waitFor(info::isFinishing, 10000));
        assertEquals("jobs.hr@lisi.org", serverUser(uid).get("email"));
    }

    @Test
    public void companyNamesLockOnceVerificationIsSubmitted() {
        Activity main = bossAtMain();
        AppRun.click(main, R.id.main_tab_self);
        // The three company-name fields, as against the personal name, which stays editable in
        // both states.
        int[] names = {R.id.et_company_name, R.id.et_company_name2, R.id.et_company_simple_name};
        Activity info = open(main, R.id.iv_edit);
        assertTrue(AppRun.waitFor(() -> info.findViewById(R.id.boss_personal_info_loading).getVisibility() == View.GONE, 10000));
        for (int id : names) {
            assertTrue(info.findViewById(id).isEnabled());
        }
        assertTrue(info.findViewById(R.id.et_name).isEnabled());
        AppRun.click(info, R.id.header_back);
        back(main, info);

        // Verification is submitted straight through UserService with two picture addresses, so
        // the lock can be checked without the upload flow.
        AppRun.answer(l -> UserService.bossSubmitAudit("http://203.0.113.10/files/id.jpg", "http://203.0.113.10/files/licence.jpg", l));
        Activity locked = open(main, R.id.iv_edit);
        assertTrue(AppRun.waitFor(() -> locked.findViewById(R.id.boss_personal_info_loading).getVisibility() == View.GONE, 10000));
        for (int id : names) {
            assertFalse(locked.findViewById(id).isEnabled());
        }
        assertTrue(locked.findViewById(R.id.et_name).isEnabled());
        // A locked field still shows the saved company name.
        assertEquals("上海李四网络有限公司", ((TextView) locked.findViewById(R.id.et_company_name)).getText().toString());
    }

    // ---- helpers: a boss session ----

    /**
     * Registers through the login screen, saves a filled boss profile through the app's UserService and
     * its user cache, then starts the app as the launcher does: it goes on to the boss's main screen.
     */
    private static Activity bossAtMain() {
        // A new account first reaches identity selection; the profile below then makes it a filled
        // boss.
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        Map<String, Object> profile = new HashMap<>();
        profile.put("current_role", 2);
        profile.put("is_fill_boss", 1);
        profile.put("name", "李四");
        profile.put("title", "人事主管");
        profile.put("email", "hr@lisi.com");
        profile.put("cp_name", "上海李四网络有限公司");
        profile.put("cp_sub_name", "李四网络");
        profile.put("cp_size_id", 2);
        profile.put("cp_dvlp", 1);
        profile.put("cp_address", "上海市黄浦区人民大道");
        profile.put("cp_intr", "一家做网络服务的公司");
        // The profile is saved on the backend so later server reads and screens that fetch it
        // agree.
        AppRun.answer(l -> UserService.updateUserInfo(profile, l));
        Map<String, Object> user = UserInfoMapUtils.getInstance().getUserInfo(select);
        // The same fields are merged into the cached user and written under "user_info", so the
        // app treats the account as a filled boss even before any refetch.
        user.putAll(profile);
        SharedPreferencesUtils.write(user, select, "user_info");
        AppRun.launch(AppRun.launcherIntent());
        // The launcher passes through SelectIdentityAct first, which must then start MainAct by
        // itself.
        assertEquals(SelectIdentityAct.class, next(5000).getClass());
        Activity main = next(5000);
        assertEquals(MainAct.class, main.getClass());
        return main;
    }

    /** Posts a job of the first category, salary, years, education and city through the app's JDService. */
    @SuppressWarnings("unchecked")
    private static void postJob(Activity screen, String title) {
        Map<String, Object> conf = ConfigCache.getInstance().getConfigCache();
        // Each choice is the first entry of its configured list: first category and its first
        // subcategory, first province and its first city under "data".
        Map<String, Object> cat = ((List<Map<String, Object>>) conf.get("category")).get(0);
        Map<String, Object> province = CityCache.getInstance().getCityList().get(0);
        Map<String, Object> job = new HashMap<>();
        job.put("title", title);
        job.put("category_id", cat.get("id"));
        job.put("sub_category_id", ((List<Map<String, Object>>) cat.get("sub_category")).get(0).get("id"));
        // Each pair is the job field name and the config list its first id is taken from.
        for (String[] k : new String[][]{{"salary_id", "salary"}, {"work_year_id", "work_year"}, {"education_id", "education"}}) {
            job.put(k[0], ((List<Map<String, Object>>) conf.get(k[1])).get(0).get("id"));
        }
        job.put("province_id", province.get("id"));
        job.put("city_id", ((List<Map<String, Object>>) province.get("data")).get(0).get("id"));
        job.put("work_content", "负责功能测试和自动化测试");
        AppRun.ok(l -> JDService.create(job, l));
    }

    /** A visitor of the job's shared web page leaves a message on it (a browser, not the app). */
    private static void leaveMessage(Object jobId, String name, String mobile, String intro) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.jobshare.example/v1/share/jd?id=" + jobId).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Name and intro are URL-encoded; the mobile numbers used here are digits only and go as
        // they are.
        String form = "name=" + URLEncoder.encode(name, "UTF-8") + "&mobile=" + mobile + "&intro=" + URLEncoder.encode(intro, "UTF-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The response body must contain "留言成功", the page's confirmation.
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("留言成功"));
    }

    /** The boss's jobs as the backend keeps them, read through the app's JDService. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> myJobs(Activity screen) {
        // Jobs are fetched again on every call, so each use sees the backend's current list under
        // "data".
        return (List<Map<String, Object>>) AppRun.<Map<String, Object>>answer(JDService::myJdAll).get("data");
    }

    // ---- helpers: screens opened for a result, as the system hands results back ----

    /** Clicks the view and starts the screen the app opens from it. */
    private static Activity open(Activity from, int id) {
        AppRun.click(from, id);
        return next(5000);
    }

    /** Opens the text editor behind this view, types the text, saves it and hands it back. */
    private static void editText(Activity from, int id, String text) {
        Activity editor = open(from, id);
        AppRun.type(editor, R.id.info_edit_content, text);
        AppRun.click(editor, R.id.header_save);
        back(from, editor);
    }

    /** Starts the next screen the app asks for, its intent passed through a parcel as the system does. */
    private static Activity next(long waitMs) {
        Intent next = AppRun.waitForStarted(waitMs);
        assertNotNull(next);
        // The intent goes through a Parcel before launch, as between real activities, so extras
        // that cannot cross a Parcel fail here too.
        return AppRun.launch(parcelled(next));
    }

    /** Hands the closed screen's result back to the screen that opened it. */
    private static void back(Activity to, Activity child) {
        // A child is handed back only after it has called finish(); a screen still open fails
        // here.
        assertTrue(child.isFinishing());
        Intent result = shadowOf(child).getResultIntent();
        // The child's own start intent serves as the request, and the result intent, when present,
        // is parcelled like any intent crossing activities.
        shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result == null ? null : parcelled(result));
        // Lets queued work on the main looper run so the opener has processed the result before
        // the test continues.
        AppRun.idle();
    }

    /** A copy of the intent as it arrives in another activity: its extras are written out and read back. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The parcel must be rewound to 0 before reading, or createFromParcel would start at
            // the end of what was written.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled even if reading fails.
            parcel.recycle();
        }
    }

    /** The list inside the pull-to-refresh view with this id. */
    private static ListView pullList(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** Taps the view with this id in the dialog shown last. */
    private static void clickInDialog(int id) {
        // Uses whichever dialog was shown last, so it must be called right after the action that
        // opens the dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppRun.idle();
    }

    /** Taps the row at this position of a list or grid. */
    private static void clickItem(AdapterView<?> list, int position) {
        // A row view is built from the adapter for the click, and the row id passed is the
        // adapter's own for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppRun.idle();
    }

    /** The position of the first row holding an item of this type, or -1. */
    private static int firstOf(AdapterView<?> list, Class<?> type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The number of rows holding an item of this type. */
    private static int countOf(AdapterView<?> list, Class<?> type) {
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            n += type.isInstance(list.getItemAtPosition(i)) ? 1 : 0;
        }
        return n;
    }

    /** Picks the first default picture in ImagesAct and waits for the app's upload of it. */
    private static void pickImage(Activity from, int id) {
        Activity images = open(from, id);
        assertEquals(ImagesAct.class, images.getClass());
        clickItem((AdapterView<?>) images.findViewById(R.id.images_grid), 0);
        back(from, images);
        waitForUpload(from);
    }

    /** Waits for the app's upload of a picked picture to report success. */
    private static void waitForUpload(Activity screen) {
        String done = screen.getString(R.string.upload_success);
        assertTrue(AppRun.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The toast is reset so the next upload wait cannot be satisfied by this success message.
        ShadowToast.reset();
    }

    /** A picture file as the camera or the album would leave it. */
    private static void writePicture(File file) throws Exception {
        // A 64 by 40 solid-colour PNG is enough for the app to read and upload as a picture.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        // The camera output path may point into a directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The user as the backend keeps it, read through the app's own service. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> serverUser(Object uid) {
        // The uid may be stored as a number or a string, so it is parsed from its text; the user
        // sits under "data" in the response.
        return (Map<String, Object>) AppRun.<Map<String, Object>>answer(l -> UserService.getUserInfo(Integer.parseInt(uid.toString()), l)).get("data");
    }
}
