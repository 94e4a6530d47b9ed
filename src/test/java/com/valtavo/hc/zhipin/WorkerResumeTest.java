/*
 * Drives the worker-side resume features end to end through the app's own screens under
 * Robolectric, with a backend started before each test and windows closed after it. Most tests
 * begin with worker(), which registers a fresh mobile number, saves the guided editor's last step
 * with prepared data and lands on MainAct. From there a test clicks views, catches each started
 * Intent with next() and launches it, and hands every picker's result back to the screen that
 * opened it with AppRun.back. Results are checked twice: on screen, and on the server through
 * resume(), which reads the stored resume with ResumeService. The helpers at the bottom stand in
 * for device pieces such as the file chooser, camera, crop screen and a pull-up drag.
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.CategoryAct;
import com.valtavo.hc.zhipin.act.CityAct;
import com.valtavo.hc.zhipin.act.ImagesAct;
import com.valtavo.hc.zhipin.act.InfoEditAct;
import com.valtavo.hc.zhipin.act.InfoListAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.TagAct;
import com.valtavo.hc.zhipin.act.TimeAct;
import com.valtavo.hc.zhipin.act.WebViewAct;
import com.valtavo.hc.zhipin.act.worker.AccessoryResumeAct;
import com.valtavo.hc.zhipin.act.worker.WorkerEduEditAct;
import com.valtavo.hc.zhipin.act.worker.WorkerExpEditAct;
import com.valtavo.hc.zhipin.act.worker.WorkerCollectAct;
import com.valtavo.hc.zhipin.act.worker.WorkerEducationEditAct;
import com.valtavo.hc.zhipin.act.worker.WorkerExperienceEditAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct2;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeEduEditStepAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeExperienceEditStepAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeHopeEditStepAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeInfoEditStepAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeEditStepAct;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.dialog.ContinueResumeDialog;
import com.liu.chat.json.ParseJsonImp;
import com.valtavo.hc.zhipin.service.BaseService;
import com.valtavo.hc.zhipin.service.CollectService;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.liu.chat.service.IMClientService;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server answers arrive as Map<String, Object> trees, and their nested lists and maps are cast to
 * the shapes each test expects, so unchecked casts are unavoidable here.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class WorkerResumeTest {

    /**
     * Runs after every test. The dialog and popup helpers below act on whichever window was shown
     * most recently, so no window from one test may be left for the next.
     */
    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    /**
     * Runs before every test, because registration, saves and resume reads all go through the
     * app's network services.
     */
    @Before
    public void backend() {
        AppRun.startBackend();
    }

    @Test
    public void newWorkerCreatesTheResumeStepByStepThenAddsEducationAndExperience() {
        // Registration returns the role screen. Choosing worker and confirming the dialog starts
        // the guided editor, which gets a 5000 ms wait instead of the 1000 ms used between
        // screens.
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        AppRun.click(select, R.id.select_worker);
        dialogClick(R.id.btn_dialog_ok);
        Activity step = next(WorkerResumeEditStepAct.class, 5000);

        // Step 1 needs a name and a gender, and its save moves to step 2. Step 2 needs education,
        // work years and job state before the next save moves on.
        AppRun.type(step, R.id.et_resume_edit_user_name, "张三");
        pickWheel(step, R.id.resume_edit_user_gender, 0);
        AppRun.click(step, R.id.header_save);
        pickWheel(step, R.id.resume_edit_user_edu, 2);
        pickWheel(step, R.id.resume_edit_user_years, 2);
        pickWheel(step, R.id.resume_edit_user_state, 1);
        AppRun.click(step, R.id.header_save);

        // Job intention: a category row leads to an InfoEditAct for the title. Screens close
        // innermost first, so each caller's onActivityResult gets its picker's answer before its
        // own screen closes.
        Activity category = open(step, R.id.resume_edit_user_category, CategoryAct.class);
        AppRun.clickItem(category, R.id.category_listview, 0);
        Activity title = next(InfoEditAct.class, 1000);
        AppRun.type(title, R.id.info_edit_content, "Java工程师");
        AppRun.click(title, R.id.header_save);
        AppRun.back(category, title);
        AppRun.back(step, category);
        // Takes the first entry of the default city sub-list. The server check further down
        // expects this to be 北京.
        Activity city = open(step, R.id.resume_edit_user_city, CityAct.class);
        AppRun.clickItem(city, R.id.boss_cls_sub_list, 0);
        AppRun.back(step, city);
        pickWheel(step, R.id.resume_edit_user_salary, 2);
        Activity tags = open(step, R.id.resume_edit_user_tag, TagAct.class);
        AppRun.click(tags, R.id.btn_ok); // none picked: "[]", num 0
        AppRun.back(step, tags);
        // With an empty tag list the save is refused with the no_tag toast, so the tag screen is
        // opened again and tags at positions 0 and 1 are picked.
        AppRun.click(step, R.id.header_save);
        assertEquals(step.getString(R.string.no_tag), ShadowToast.getTextOfLatestToast());
        tags = open(step, R.id.resume_edit_user_tag, TagAct.class);
        AppRun.clickItem(tags, R.id.tag_gv, 0);
        AppRun.clickItem(tags, R.id.tag_gv, 1);
        AppRun.click(tags, R.id.btn_ok);
        AppRun.back(step, tags);
        AppRun.click(step, R.id.header_save);

        // The last step is an InfoEditAct for the self introduction. Text shorter than 8
        // characters is refused with a toast, and the ContinueResumeDialog must not appear.
        Activity intro = next(InfoEditAct.class, 1000);
        AppRun.type(intro, R.id.info_edit_content, "三年Java");
        AppRun.click(intro, R.id.header_save);
        assertEquals("自我介绍不少于8个字", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ContinueResumeDialog);
        AppRun.type(intro, R.id.info_edit_content, "三年Java开发经验，熟悉后端");
        AppRun.click(intro, R.id.header_save);
        // Once the dialog shows, the resume exists on the server. Its id is read from the cached
        // user info, and the stored title, city, summary and user name are compared with what was
        // typed.
        waitDialog(ContinueResumeDialog.class);
        Map<String, Object> user = UserInfoMapUtils.getInstance().getUserInfo(intro);
        int resumeId = Integer.parseInt(user.get("resume_id").toString());
        Map<String, Object> rs = resume(resumeId);
        assertEquals(resumeId, ((Number) rs.get("id")).intValue());
        assertEquals("Java工程师", rs.get("title"));
        assertEquals("北京", rs.get("city"));
        assertEquals("三年Java开发经验，熟悉后端", rs.get("self_summary"));
        assertEquals("张三", ((Map<String, Object>) rs.get("user")).get("name"));
        // The dialog's positive button continues into education editing.
        dialogClick(R.id.btn_dialog_positive);

        Activity edu = next(WorkerEduEditAct.class, 1000);
        AppRun.type(edu, R.id.et_resume_education_school, "北京大学");
        AppRun.type(edu, R.id.et_resume_education_profession, "计算机");
        // Index 2 on the degree wheel, the same index that gives 本科 in the education tests.
        pickWheel(edu, R.id.et_resume_education_background, 2);
        Activity time = open(edu, R.id.tv_resume_education_time, TimeAct.class);
        AppRun.click(time, R.id.resume_time_finish);
        AppRun.back(edu, time);
        // A down and an up event together make one full back press. With unsaved input the screen
        // must stay open and show a ConfirmDialog, which is dismissed so the save can go on.
        edu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(edu.isFinishing());
        waitDialog(ConfirmDialog.class).dismiss();
        AppRun.click(edu, R.id.header_save);

        // Saving education opens the experience editor, and saving that ends the flow on MainAct.
        Activity exp = next(WorkerExpEditAct.class, 5000);
        AppRun.type(exp, R.id.et_resume_experience_company, "某某科技");
        AppRun.type(exp, R.id.et_resume_experience_category, "后端开发");
        time = open(exp, R.id.tv_resume_experience_time, TimeAct.class);
        AppRun.click(time, R.id.resume_time_finish);
        AppRun.back(exp, time);
        AppRun.click(exp, R.id.header_save);
        next(MainAct.class, 5000);
        // The server now holds one education and one job entry, and the cached user info has
        // is_fill_user set to "1".
        rs = resume(resumeId);
        assertEquals("北京大学", ((List<Map<String, Object>>) rs.get("edu")).get(0).get("edu_school"));
        assertEquals("某某科技", ((List<Map<String, Object>>) rs.get("job")).get(0).get("cp_name"));
        assertEquals("1", UserInfoMapUtils.getInstance().getUserInfo(exp).get("is_fill_user"));
    }

    @Test
    public void guidedEditorRefusesEachMissingFieldInTurnAndSkipLeadsToMainAsATourist() {
        // Each save on step 1 is refused in turn: no name, then a name of only spaces, then no
        // gender. The step title stays on step 1 throughout.
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        AppRun.click(select, R.id.select_worker);
        dialogClick(R.id.btn_dialog_ok);
        Activity step = next(WorkerResumeEditStepAct.class, 5000);
        AppRun.click(step, R.id.header_save);
        assertEquals(step.getString(R.string.no_name), ShadowToast.getTextOfLatestToast());
        AppRun.type(step, R.id.et_resume_edit_user_name, "  ");
        AppRun.click(step, R.id.header_save);
        assertEquals(step.getString(R.string.no_name), ShadowToast.getTextOfLatestToast());
        AppRun.type(step, R.id.et_resume_edit_user_name, "王五");
        AppRun.click(step, R.id.header_save);
        assertEquals(step.getString(R.string.no_sex), ShadowToast.getTextOfLatestToast());
        assertEquals(step.getString(R.string.step_1_title), text(step, R.id.worker_resume_title));
        // With gender set, the save moves to step 2, where a missing education and then missing
        // work years are refused in the same way.
        pickWheel(step, R.id.resume_edit_user_gender, 1);
        AppRun.click(step, R.id.header_save);
        assertEquals(step.getString(R.string.step_2_title), text(step, R.id.worker_resume_title));
        AppRun.click(step, R.id.header_save);
        assertEquals(step.getString(R.string.no_education_), ShadowToast.getTextOfLatestToast());
        pickWheel(step, R.id.resume_edit_user_edu, 1);
        AppRun.click(step, R.id.header_save);
        assertEquals(step.getString(R.string.no_work_year_), ShadowToast.getTextOfLatestToast());
        assertEquals(step.getString(R.string.step_2_title), text(step, R.id.worker_resume_title));

        // header_back_tips on step 2 goes back to step 1, where its label reads 跳过. Pressing it
        // there opens a dialog, and its negative button leaves the editor.
        AppRun.click(step, R.id.header_back_tips);
        assertEquals(step.getString(R.string.step_1_title), text(step, R.id.worker_resume_title));
        assertEquals("跳过", text(step, R.id.header_back_tips));
        AppRun.click(step, R.id.header_back_tips);
        dialogClick(R.id.btn_dialog_negative);
        // The skip lands on MainAct with the user kept as a tourist. The typed name is cached, but
        // resume_id is "0", so no resume was created.
        next(MainAct.class, 1000);
        Map<String, Object> user = UserInfoMapUtils.getInstance().getUserInfo(step);
        assertEquals(true, user.get("isTourist"));
        assertEquals("王五", user.get("name"));
        assertEquals("0", user.get("resume_id"));
    }

    @Test
    public void myResumeShowsItsPartsAndCompletenessFromTheSelfTab() {
        // worker() supplies 李四, 女, 本科 and SUMMARY. The self tab fills its counters after loading,
        // so the chat count is waited for before the browse and viewed counts are read.
        Activity main = worker();
        AppRun.click(main, R.id.main_tab_self);
        assertTrue(AppRun.waitFor(() -> text(main, R.id.tv_chat_num).length() > 0, 5000));
        assertEquals("0", text(main, R.id.tv_browse_num));
        assertEquals("0", text(main, R.id.tv_be_viewed_num));
        // Name, gender and education are joined on one line with exactly the padding and
        // separators the view draws.
        assertEquals("     李四  |  女  |  本科", text(main, R.id.worker_self_name));
        Activity detail = resumeDetail(main);
        assertEquals("我的简历", ((TextView) detail.findViewById(R.id.header_title)).getText().toString());
        // Each detail row puts its label before the value. The values trace back to worker():
        // work_year 1-3年, the title followed by category 技术, work_state "0" shown as 在职, and the
        // two tag_user names joined by " | ".
        assertEquals("姓        名：李四", text(detail, R.id.worker_resume_name));
        assertEquals("性        别：女", text(detail, R.id.worker_resume_sex));
        assertEquals("最高学历：本科", text(detail, R.id.worker_resume_education));
        assertEquals("工作年限：1-3年", text(detail, R.id.worker_resume_year));
        assertEquals("期望职位：Java工程师 | 技术", text(detail, R.id.worker_resume_category));
        assertEquals("求职状态：在职", text(detail, R.id.worker_resume_state));
        assertEquals("期望城市：北京", text(detail, R.id.worker_resume_city));
        assertEquals("期望行业：五险一金 | 弹性工作", text(detail, R.id.worker_resume_tags));
        assertEquals(SUMMARY, text(detail, R.id.worker_resume_self_intro));
        // Both add links show, since worker() saved no experience and no education.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.worker_resume_experience_add).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.worker_resume_educations_add).getVisibility());
        // First visit: a guide covers the screen; the bar fills once it is dismissed, to 45 + 15 for the summary.
        assertEquals(0, shownProgress(detail));
        // On this first visit the cached user info reads back work_first as "false".
        assertEquals("false", UserInfoMapUtils.getInstance().getUserInfo(detail).get("work_first").toString());
        // Robolectric keeps the most recently shown popup window on the application's shadow.
        // Clicking its ll_pop view lets the bar draw its fill.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        guide.getContentView().findViewById(R.id.ll_pop).performClick();
        assertTrue(AppRun.waitFor(() -> shownProgress(detail) == 60, 5000));
    }

    @Test
    public void basicInformationIsEditedAndSavedToUserAndResume() {
        // Opens the basic information editor by its link text, because the link has no id. The
        // name screen starts with the current name and returns the edited one.
        Activity detail = resumeDetail(worker());
        Activity info = clickText(detail, "基本资料  编辑", WorkerResumeInfoEditStepAct.class);
        Activity name = open(info, R.id.worker_resume_name, InfoEditAct.class);
        assertEquals("李四", text(name, R.id.info_edit_content));
        AppRun.type(name, R.id.info_edit_content, "李小四");
        AppRun.click(name, R.id.header_save);
        AppRun.back(info, name);
        // Wheel indices traced through the assertions below: gender 0 is 男, education 3 is 硕士,
        // years 4 is 5-10年, and state 0 is 应届生.
        pickWheel(info, R.id.worker_resume_sex, 0);
        pickWheel(info, R.id.worker_resume_education, 3);
        pickWheel(info, R.id.worker_resume_year, 4);
        pickWheel(info, R.id.worker_resume_state, 0);
        // The editor finishes only after its save, so the isFinishing wait covers the request. The
        // result is then handed to the detail screen.
        AppRun.click(info, R.id.header_save);
        assertTrue(AppRun.waitFor(info::isFinishing, 5000));
        AppRun.back(detail, info);

        // The detail screen refreshes after loading, so the year row is awaited first and the
        // other rows are read after it. The new name must reach both the cached user info and the
        // server's user block.
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.worker_resume_year).equals("工作年限：5-10年"), 5000));
        assertEquals("姓        名：李小四", text(detail, R.id.worker_resume_name));
        assertEquals("性        别：男", text(detail, R.id.worker_resume_sex));
        assertEquals("求职状态：应届生", text(detail, R.id.worker_resume_state));
        assertEquals("最高学历：硕士", text(detail, R.id.worker_resume_education));
        Map<String, Object> user = UserInfoMapUtils.getInstance().getUserInfo(detail);
        assertEquals("李小四", user.get("name"));
        Map<String, Object> server = (Map<String, Object>) resume(resumeId(detail)).get("user");
        assertEquals("李小四", server.get("name"));
        assertEquals("男", server.get("sex"));
    }

    @Test
    public void jobIntentionTakesCategoryWithRecommendationsCityAndSalaryAndTags() {
        Activity detail = resumeDetail(worker());
        Activity hope = clickText(detail, "求职期望  编辑", WorkerResumeHopeEditStepAct.class);
        // Category position 2 opens the title screen. Typing 设计 there makes it offer
        // recommendations, and the first one, UI设计师, is awaited, clicked and saved in place of the
        // typed title.
        Activity category = open(hope, R.id.worker_resume_category, CategoryAct.class);
        AppRun.clickItem(category, R.id.category_listview, 2);
        Activity title = next(InfoEditAct.class, 1000);
        AppRun.type(title, R.id.info_edit_content, "设计");
        AdapterView<?> recommended = (AdapterView<?>) title.findViewById(R.id.recommand_item_grid);
        assertTrue(AppRun.waitFor(() -> "UI设计师".equals(recommended.getAdapter().getItem(0)), 5000));
        AppRun.clickItem(title, R.id.recommand_item_grid, 0);
        AppRun.click(title, R.id.header_save);
        AppRun.back(category, title);
        AppRun.back(hope, category);
        // The city picker has two lists: position 2 of the outer list, then position 1 of its
        // sub-list, which the check below expects to be 深圳.
        Activity city = open(hope, R.id.worker_resume_city, CityAct.class);
        AppRun.clickItem(city, R.id.boss_cls_list, 2);
        AppRun.clickItem(city, R.id.boss_cls_sub_list, 1);
        AppRun.back(hope, city);
        // Salary wheel index 4 shows as 15K-25K on the detail screen.
        pickWheel(hope, R.id.worker_resume_salary, 4);
        // worker() already chose tags 1 and 2, 五险一金 and 弹性工作. Position 0 unticks 五险一金 and position
        // 3 adds 年终奖, which leaves 弹性工作 | 年终奖.
        Activity tags = open(hope, R.id.worker_resume_tags, TagAct.class);
        AppRun.clickItem(tags, R.id.tag_gv, 0);
        AppRun.clickItem(tags, R.id.tag_gv, 3);
        AppRun.click(tags, R.id.btn_ok);
        AppRun.back(hope, tags);
        AppRun.click(hope, R.id.header_save);
        assertTrue(AppRun.waitFor(hope::isFinishing, 5000));
        AppRun.back(detail, hope);

        assertTrue(AppRun.waitFor(() -> text(detail, R.id.worker_resume_category).equals("期望职位：UI设计师 | 设计"), 5000));
        assertEquals("期望城市：深圳", text(detail, R.id.worker_resume_city));
        assertEquals("期望薪资：15K-25K", text(detail, R.id.worker_resume_salary));
        assertEquals("期望行业：弹性工作 | 年终奖", text(detail, R.id.worker_resume_tags));
    }

    @Test
    public void selfEvaluationIsEditedAndSaved() {
        // The self evaluation opens with SUMMARY already filled in. The saved text must show on
        // the detail screen and as self_summary on the server.
        Activity detail = resumeDetail(worker());
        Activity about = clickText(detail, "自我评价  编辑", InfoEditAct.class);
        assertEquals(SUMMARY, text(about, R.id.info_edit_content));
        AppRun.type(about, R.id.info_edit_content, "五年后端经验，带过小团队");
        AppRun.click(about, R.id.header_save);
        AppRun.back(detail, about);
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.worker_resume_self_intro).equals("五年后端经验，带过小团队"), 5000));
        assertEquals("五年后端经验，带过小团队", resume(resumeId(detail)).get("self_summary"));
    }

    @Test
    public void workExperienceIsAddedEditedHiddenFromACompanyAndDeleted() {
        Activity detail = resumeDetail(worker());
        Activity add = clickText(detail, "工作经历  添加", WorkerExperienceEditAct.class);
        // With hide set, the company screen's box is ticked. The new row's first text is the
        // company, and its third text starts with the position.
        fillExperience(add, "后端开发", "甲公司", true);
        AppRun.back(detail, add);
        AdapterView<?> shown = (AdapterView<?>) detail.findViewById(R.id.worker_resume_experience);
        assertTrue(AppRun.waitFor(() -> shown.getAdapter().getCount() == 1, 5000));
        assertEquals("甲公司", rowTexts(shown, 0).get(0));
        assertTrue(rowTexts(shown, 0).get(2).startsWith("后端开发"));

        // The list editor shows the same entry. Adding 乙公司 with the box left clear brings the list
        // to two rows.
        Activity list = clickText(detail, "工作经历  编辑", WorkerResumeExperienceEditStepAct.class);
        AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.worker_resume_experience);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 1, 5000));
        add = clickText(list, "添加工作经历", WorkerExperienceEditAct.class);
        fillExperience(add, "测试", "乙公司", false);
        AppRun.back(list, add);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 2, 5000));

        // Row 0 is 甲公司, and its box is still ticked when the company screen opens again. Renaming
        // it to 丙公司 must change the first row of the list.
        AppRun.clickItem(list, R.id.worker_resume_experience, 0);
        Activity edit = next(WorkerExperienceEditAct.class, 1000);
        Activity company = open(edit, R.id.resume_experience_company, InfoEditAct.class);
        assertEquals("甲公司", text(company, R.id.info_edit_content));
        assertTrue(((CheckBox) company.findViewById(R.id.info_edit_check)).isChecked());
        AppRun.type(company, R.id.info_edit_content, "丙公司");
        AppRun.click(company, R.id.header_save);
        AppRun.back(edit, company);
        AppRun.click(edit, R.id.header_save);
        assertTrue(AppRun.waitFor(edit::isFinishing, 5000));
        AppRun.back(list, edit);
        assertTrue(AppRun.waitFor(() -> rowTexts(rows, 0).get(0).equals("丙公司"), 5000));

        // Row 1, 乙公司, is deleted through its confirm dialog. The edit screen finishes with result
        // code 96, and the list drops back to one row.
        AppRun.clickItem(list, R.id.worker_resume_experience, 1);
        edit = next(WorkerExperienceEditAct.class, 1000);
        AppRun.click(edit, R.id.resume_experience_del);
        dialogClick(R.id.confirm_yes);
        Activity deleted = edit;
        assertTrue(AppRun.waitFor(deleted::isFinishing, 5000));
        assertEquals(96, shadowOf(deleted).getResultCode());
        AppRun.back(list, deleted);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 1, 5000));

        // Only 丙公司 is left on the server, and it keeps is_invisible 1 from the box ticked when it
        // was added.
        List<Map<String, Object>> jobs = (List<Map<String, Object>>) resume(resumeId(list)).get("job");
        assertEquals(1, jobs.size());
        assertEquals("丙公司", jobs.get(0).get("cp_name"));
        assertEquals(1, ((Number) jobs.get(0).get("is_invisible")).intValue());
    }

    @Test
    public void educationIsAddedEditedAndDeletedAndSetsTheHighestDegree() {
        Activity detail = resumeDetail(worker());
        Activity add = clickText(detail, "教育经历  添加", WorkerEducationEditAct.class);
        // Degree index 2 gives 本科, so the row's third text is the major and the degree, separated
        // by "  |  ".
        fillEducation(add, "北京大学", "数学", 2);
        AppRun.back(detail, add);
        AdapterView<?> shown = (AdapterView<?>) detail.findViewById(R.id.worker_resume_educations);
        assertTrue(AppRun.waitFor(() -> shown.getAdapter().getCount() == 1, 5000));
        assertEquals("北京大学", rowTexts(shown, 0).get(0));
        assertEquals("数学  |  本科", rowTexts(shown, 0).get(2));

        Activity list = clickText(detail, "教育经历  编辑", WorkerResumeEduEditStepAct.class);
        AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.worker_resume_educations);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 1, 5000));
        add = clickText(list, "添加教育经历", WorkerEducationEditAct.class);
        // Degree index 3 gives 硕士, which outranks 本科. The result intent's map already carries 硕士
        // as highest_edu.
        fillEducation(add, "清华大学", "物理", 3);
        assertEquals("硕士", ((Map<String, Object>) shadowOf(add).getResultIntent().getSerializableExtra("map")).get("highest_edu"));
        AppRun.back(list, add);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 2, 5000));

        // Row 0's major is changed to 统计. A back press with that change unsaved keeps the screen
        // open behind a ConfirmDialog, and the change is then saved.
        AppRun.clickItem(list, R.id.worker_resume_educations, 0);
        Activity edit = next(WorkerEducationEditAct.class, 1000);
        Activity major = open(edit, R.id.resume_education_profession, InfoEditAct.class);
        assertEquals("数学", text(major, R.id.info_edit_content));
        AppRun.type(major, R.id.info_edit_content, "统计");
        AppRun.click(major, R.id.header_save);
        AppRun.back(edit, major);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        waitDialog(ConfirmDialog.class).dismiss();
        AppRun.click(edit, R.id.header_save);
        assertTrue(AppRun.waitFor(edit::isFinishing, 5000));
        AppRun.back(list, edit);
        assertTrue(AppRun.waitFor(() -> rowTexts(rows, 0).get(2).equals("统计  |  本科"), 5000));

        // Row 1, the 硕士 entry, is first kept by answering confirm_no, then deleted with
        // confirm_yes. Result code 102 carries highest_edu back as 本科, the best degree left.
        AppRun.clickItem(list, R.id.worker_resume_educations, 1);
        Activity deleted = next(WorkerEducationEditAct.class, 1000);
        AppRun.click(deleted, R.id.resume_education_del);
        dialogClick(R.id.confirm_no);
        assertFalse(deleted.isFinishing());
        AppRun.click(deleted, R.id.resume_education_del);
        dialogClick(R.id.confirm_yes);
        assertTrue(AppRun.waitFor(deleted::isFinishing, 5000));
        assertEquals(102, shadowOf(deleted).getResultCode());
        assertEquals("本科", shadowOf(deleted).getResultIntent().getStringExtra("highest_edu"));
        AppRun.back(list, deleted);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getCount() == 1, 5000));

        // After header_back, the detail screen must show the edited row and 本科 as the highest
        // degree.
        AppRun.click(list, R.id.header_back);
        AppRun.back(detail, list);
        assertTrue(AppRun.waitFor(() -> rowTexts(shown, 0).get(2).equals("统计  |  本科"), 5000));
        assertEquals("最高学历：本科", text(detail, R.id.worker_resume_education));
    }

    @Test
    public void avatarComesFromTheAlbumTheCameraOrTheDefaultsAndIsUploaded() throws Exception {
        Activity detail = resumeDetail(worker());
        // The avatar before any change is kept, so each of the three uploads below is detected as
        // a change from the one before it.
        String before = UserInfoMapUtils.getInstance().getUserInfo(detail).get("avatar").toString();

        // Choosing the album closes ImagesAct and makes the detail screen start an ACTION_PICK.
        // The test answers with a PNG written to the cache, then answers the crop request that
        // follows.
        Activity images = open(detail, R.id.worker_resume_avatar, ImagesAct.class);
        AppRun.click(images, R.id.images_album);
        AppRun.back(detail, images);
        Intent album = AppRun.waitForStarted(1000);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = photo(new File(detail.getCacheDir(), "picked.png"));
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(detail, Uri.fromFile(picked));
        String fromAlbum = waitAvatarChange(detail, before);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage, where the camera writes
        images = open(detail, R.id.worker_resume_avatar, ImagesAct.class);
        AppRun.click(images, R.id.images_camera);
        AppRun.back(detail, images);
        // The camera intent names its output file in EXTRA_OUTPUT. The test writes the picture
        // there and returns no result intent, and the crop request must then point at that same
        // Uri.
        Intent camera = AppRun.waitForStarted(1000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = photo(new File(output.getPath()));
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        crop(detail, output);
        String fromCamera = waitAvatarChange(detail, fromAlbum);
        assertFalse("the camera's file is removed after cropping", shot.exists());

        // Position 1 of the grid is one of the default pictures. It needs no crop step and still
        // changes the avatar.
        images = open(detail, R.id.worker_resume_avatar, ImagesAct.class);
        AppRun.clickItem(images, R.id.images_grid, 1);
        AppRun.back(detail, images);
        waitAvatarChange(detail, fromCamera);
    }

    @Test
    public void attachmentResumeIsUploadedWithProgressChosenForSendingPreviewedAndDeleted() throws Exception {
        Activity main = worker();
        AppRun.click(main, R.id.main_tab_self);
        Activity rs = open(main, R.id.tv_accessory_resume, AccessoryResumeAct.class);
        // With no attachment, the name row shows the placeholder and the bottom button reads 手机上传.
        assertTrue(AppRun.waitFor(() -> text(rs, R.id.tv_rs_name).equals("暂未上传附件简历"), 5000));
        assertEquals("手机上传", text(rs, R.id.btn_bottom));

        // A 300000-byte file with a .pdf name passes the type and size checks. The progress dialog
        // ends at 100%, and the bottom button becomes the delete action.
        File file = new File(rs.getCacheDir(), "我的简历.pdf");
        Files.write(file.toPath(), new byte[300000]);
        pickFile(rs, file);
        assertTrue(AppRun.waitFor(() -> text(rs, R.id.tv_rs_name).equals("我的简历.pdf"), 10000));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("正在上传（100%）...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.prompt_txt)).getText().toString());
        assertEquals("删除附件简历", text(rs, R.id.btn_bottom));
        // After the upload, the server's send_type becomes "2" and upload_rs ends with the file
        // name.
        assertTrue(AppRun.waitFor(() -> "2".equals(resume(resumeId(rs)).get("send_type")), 5000));
        assertTrue(resume(resumeId(rs)).get("upload_rs").toString().endsWith("我的简历.pdf"));

        // header_other opens a popup of send-type boxes. cb_2 starts ticked to match send_type
        // "2", and clicking cb_1 changes the server value to "1".
        AppRun.click(rs, R.id.header_other);
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((CheckBox) choice.getContentView().findViewById(R.id.cb_2)).isChecked());
        choice.getContentView().findViewById(R.id.cb_1).performClick();
        assertTrue(AppRun.waitFor(() -> "1".equals(resume(resumeId(rs)).get("send_type")), 5000));

        // The preview screen loads a server address into its WebView. The test fetches that
        // address itself and checks that the page names the user and the attachment.
        Activity web = open(rs, R.id.tv_preview, WebViewAct.class);
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://jobsite.example/api/preview?"));
        String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("李四") && page.contains("附件简历"));

        // Deleting with confirm_yes turns the button back into upload and empties upload_rs on the
        // server.
        AppRun.click(rs, R.id.btn_bottom);
        dialogClick(R.id.confirm_yes);
        assertTrue(AppRun.waitFor(() -> text(rs, R.id.btn_bottom).equals("手机上传"), 5000));
        assertEquals("", resume(resumeId(rs)).get("upload_rs"));
    }

    @Test
    public void myRecordsListBrowsedViewedMeChattedAndCollectedJobsPageByPage() {
        // A boss, on another phone, posts 12 jobs.
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        // Choosing the boss role only has to start some screen. The boss's cached user info is
        // copied so the test can act as the boss later on.
        AppRun.click(select, R.id.select_boss);
        dialogClick(R.id.btn_dialog_ok);
        assertNotNull(AppRun.waitForStarted(5000));
        Map<String, Object> boss = new HashMap<>(UserInfoMapUtils.getInstance().getUserInfo(select));
        // AppRun.ok runs a service call with the listener l and returns its answer. The boss's
        // name is filled in so it can be found on the worker's viewed-me list.
        AppRun.ok(l -> UserService.updateUserInfo(map("name", "王经理", "title", "招聘主管", "cp_sub_name", "星河科技"), l));
        List<String> jobs = new ArrayList<>();
        // Twelve jobs, two more than the 10 records of the first page, so the browsed list needs a
        // second page.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> job = map("title", "Java开发" + i, "sub_category_id", "101", "salary_id", "3",
                    "work_year_id", "3", "education_id", "3", "city_id", "101", "work_content", "负责后端开发");
            jobs.add(((Map<String, Object>) AppRun.ok(l -> JDService.create(job, l)).get("data")).get("id").toString());
        }
        // The boss is dropped from both the saved user_info and the cached map before worker()
        // registers a new account.
        SharedPreferencesUtils.clear(select, "user_info");
        UserInfoMapUtils.getInstance().setUserMap(null);

        // The worker browses all of them, collects one and chats about another.
        Activity main = worker();
        // The worker reads every job, which gives 12 browsed. One collect call and one communicate
        // request give one collected and one chatted record.
        for (String id : jobs) {
            AppRun.ok(l -> JDService.getInfoById(id, l));
        }
        AppRun.ok(l -> CollectService.add(1, jobs.get(0), l));
        AppRun.ok(l -> {
            // The communicate request is built by hand: BaseService.getParams gives the base
            // parameters for the address, and ThreadHandler sends it with a ParseJsonImp parser.
            String uri = "http://203.0.113.10/v1/user/addCommunicate";
            Map<String, Object> params = BaseService.getParams(uri);
            params.put("type", 1);
            params.put("id", jobs.get(1));
            ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), l);
        });
        // The boss opens the worker's resume on their phone.
        int rsId = resumeId(main);
        UserInfoMapUtils.getInstance().setUserMap(boss);
        AppRun.ok(l -> ResumeService.getResumeInfoById(rsId, l));
        UserInfoMapUtils.getInstance().getUserInfo(main);

        AppRun.click(main, R.id.main_tab_self);
        // The counters load after the tab opens, so browse is awaited as 12 before viewed and
        // chatted are read as 1.
        assertTrue(AppRun.waitFor(() -> text(main, R.id.tv_browse_num).equals("12"), 5000));
        assertEquals("1", text(main, R.id.tv_be_viewed_num));
        assertEquals("1", text(main, R.id.tv_chat_num));

        // The browsed list first shows 10 records, and pulling up loads the second page, bringing
        // it to all 12.
        Activity browsed = open(main, R.id.ll_browse, WorkerCollectAct.class);
        assertEquals("浏览过", text(browsed, R.id.header_title));
        PullToRefreshListView pull = (PullToRefreshListView) browsed.findViewById(R.id.worker_collect_pullList);
        assertTrue(AppRun.waitFor(() -> pull.getRefreshableView().getAdapter().getCount() >= 10, 5000));
        assertEquals(10, records(pull));
        pullUp(browsed, pull);
        assertTrue(AppRun.waitFor(() -> records(pull) == 12, 5000));
        ListView rows = pull.getRefreshableView();
        // Clicking the first data row, past the header views, opens the job detail. After the
        // test's answer to it, the list must finish refreshing with 10 records.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        AppRun.idle();
        // The detail screen answers 120 (collect changed): the list starts over from the first page.
        shadowOf(browsed).receiveResult(AppRun.waitForStarted(1000), 120, new Intent());
        assertTrue(AppRun.waitFor(() -> !pull.isRefreshing(), 5000));
        assertEquals(10, records(pull));

        // The viewed-me list has one record, and the rendered row includes the boss's name.
        Activity viewed = open(main, R.id.ll_be_viewed, WorkerCollectAct.class);
        android.widget.ListView list = ((PullToRefreshListView) viewed.findViewById(R.id.worker_collect_pullList)).getRefreshableView();
        assertTrue(AppRun.waitFor(() -> records((PullToRefreshListView) viewed.findViewById(R.id.worker_collect_pullList)) == 1, 5000));
        assertTrue(rowTexts(list, list.getHeaderViewsCount()).contains("王经理"));

        // The chatted and collected lists each have exactly one record, matching the two requests
        // made above.
        Activity chatted = open(main, R.id.ll_chat, WorkerCollectAct.class);
        assertEquals("沟通过", text(chatted, R.id.header_title));
        assertTrue(AppRun.waitFor(() -> records((PullToRefreshListView) chatted.findViewById(R.id.worker_collect_pullList)) == 1, 5000));
        Activity collected = open(main, R.id.worker_self_collects, WorkerCollectAct.class);
        assertTrue(AppRun.waitFor(() -> records((PullToRefreshListView) collected.findViewById(R.id.worker_collect_pullList)) == 1, 5000));
    }

    @Test
    public void completenessIs45ForTheBasicsPlus20ForEducation20ForExperienceAnd15ForTheSummary() {
        // This time iv_pop closes the first-visit guide. Each added part then raises the bar: 60
        // with the basics and summary, 80 with one education, 100 with one experience.
        Activity detail = resumeDetail(worker());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_pop).performClick();
        assertTrue(AppRun.waitFor(() -> shownProgress(detail) == 60, 5000));
        Activity add = clickText(detail, "教育经历  添加", WorkerEducationEditAct.class);
        fillEducation(add, "北京大学", "数学", 2);
        AppRun.back(detail, add);
        assertTrue(AppRun.waitFor(() -> shownProgress(detail) == 80, 5000));
        add = clickText(detail, "工作经历  添加", WorkerExperienceEditAct.class);
        fillExperience(add, "后端开发", "甲公司", false);
        AppRun.back(detail, add);
        assertTrue(AppRun.waitFor(() -> shownProgress(detail) == 100, 5000));
    }

    @Test
    public void textLimitsCountLettersAsHalfAndTheSelfEvaluationNeeds8To180() {
        // The counter starts at "14 / 180" because SUMMARY has 14 full-width characters,
        // punctuation included.
        Activity detail = resumeDetail(worker());
        Activity about = clickText(detail, "自我评价  编辑", InfoEditAct.class);
        TextView counter = (TextView) about.findViewById(R.id.info_edit_prompt);
        assertEquals("14 / 180", counter.getText().toString());
        // Nine Latin letters count as half a character each: 9 halves make 4.5, which the counter
        // shows as 5.
        AppRun.type(about, R.id.info_edit_content, "abcdefghi");
        assertEquals("5 / 180", counter.getText().toString());
        // Seven full-width characters fall below the minimum of 8, so the save is refused.
        AppRun.type(about, R.id.info_edit_content, "七个字的评价啊");
        AppRun.click(about, R.id.header_save);
        assertEquals("自我介绍不少于8个字", ShadowToast.getTextOfLatestToast());
        // 181 full-width characters show as 181 and are refused, and the screen stays open.
        AppRun.type(about, R.id.info_edit_content, new String(new char[181]).replace('\0', '好'));
        assertEquals("181 / 180", counter.getText().toString());
        AppRun.click(about, R.id.header_save);
        assertEquals("最多输入180个字", ShadowToast.getTextOfLatestToast());
        assertFalse(about.isFinishing());
        // 360 letters count as 180 and are accepted, and the detail screen then shows all 360 of
        // them.
        AppRun.type(about, R.id.info_edit_content, new String(new char[360]).replace('\0', 'a'));
        AppRun.click(about, R.id.header_save);
        assertTrue(about.isFinishing());
        AppRun.back(detail, about);
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.worker_resume_self_intro).length() == 360, 5000));

        // The name limit is 6: seven full-width characters are refused. "Alexandra" is 9 letters,
        // counted as 4.5, so it is accepted and returned as the result extra.
        Activity info = clickText(detail, "基本资料  编辑", WorkerResumeInfoEditStepAct.class);
        Activity name = open(info, R.id.worker_resume_name, InfoEditAct.class);
        AppRun.type(name, R.id.info_edit_content, "欧阳诸葛明月");
        AppRun.type(name, R.id.info_edit_content, "欧阳诸葛明月天");
        AppRun.click(name, R.id.header_save);
        assertEquals("最多输入6个字", ShadowToast.getTextOfLatestToast());
        AppRun.type(name, R.id.info_edit_content, "Alexandra");
        AppRun.click(name, R.id.header_save);
        assertTrue(name.isFinishing());
        assertEquals("Alexandra", shadowOf(name).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void attachmentMustBeADocDocxTxtOrPdfUnder2MB() throws Exception {
        // A .jpg is refused by type, and a 2048000-byte .pdf by size. A 2047999-byte file named
        // .TXT is accepted, so the size limit lies between those two sizes and the extension check
        // ignores case.
        Activity main = worker();
        AppRun.click(main, R.id.main_tab_self);
        Activity rs = open(main, R.id.tv_accessory_resume, AccessoryResumeAct.class);
        assertTrue(AppRun.waitFor(() -> text(rs, R.id.tv_rs_name).equals("暂未上传附件简历"), 5000));
        File photo = new File(rs.getCacheDir(), "resume.jpg");
        Files.write(photo.toPath(), new byte[1000]);
        pickFile(rs, photo);
        assertEquals("文件类型暂不支持！", ShadowToast.getTextOfLatestToast());
        File big = new File(rs.getCacheDir(), "resume.pdf");
        Files.write(big.toPath(), new byte[2048000]);
        pickFile(rs, big);
        assertEquals("文件过大，请重新上传！", ShadowToast.getTextOfLatestToast());
        assertEquals("", resume(resumeId(rs)).get("upload_rs"));

        File text = new File(rs.getCacheDir(), "resume.TXT");
        Files.write(text.toPath(), new byte[2047999]);
        pickFile(rs, text);
        assertTrue(AppRun.waitFor(() -> text(rs, R.id.tv_rs_name).equals("resume.TXT"), 10000));
        assertTrue(resume(resumeId(rs)).get("upload_rs").toString().endsWith("resume.TXT"));
    }

    @Test
    public void atMostThreeIndustryTagsCanBeChosen() {
        // worker() already chose ids 1 and 2. Position 2 adds a third tag, and position 3 would be
        // a fourth, so it is refused with the most_tag toast.
        Activity detail = resumeDetail(worker());
        Activity hope = clickText(detail, "求职期望  编辑", WorkerResumeHopeEditStepAct.class);
        Activity tags = open(hope, R.id.worker_resume_tags, TagAct.class);
        AdapterView<?> grid = (AdapterView<?>) tags.findViewById(R.id.tag_gv);
        AppRun.clickItem(tags, R.id.tag_gv, 2);
        AppRun.clickItem(tags, R.id.tag_gv, 3);
        assertEquals(tags.getString(R.string.most_tag), ShadowToast.getTextOfLatestToast());
        // Position 0 unticks id 1, and position 3 then fits as the third tag, so no further toast
        // is shown. The result holds ids 2, 3 and 4, and num is 3.
        int toasts = ShadowToast.shownToastCount();
        AppRun.clickItem(tags, R.id.tag_gv, 0);
        AppRun.clickItem(tags, R.id.tag_gv, 3);
        assertEquals(toasts, ShadowToast.shownToastCount());
        AppRun.click(tags, R.id.btn_ok);
        assertEquals(3, shadowOf(tags).getResultIntent().getIntExtra("num", 0));
        assertEquals("[{\"id\":\"2\",\"name\":\"弹性工作\"},{\"id\":\"3\",\"name\":\"带薪年假\"},{\"id\":\"4\",\"name\":\"年终奖\"}]",
                shadowOf(tags).getResultIntent().getStringExtra("result"));
        AppRun.back(hope, tags);
        assertEquals("3个标签", ((TextView) hope.findViewById(R.id.worker_resume_tags).findViewById(R.id.content)).getText().toString());
    }

    // ---- helpers: a worker with a resume, set up through the app's own screens ----

    static final String SUMMARY = "认真负责，善于沟通，热爱编程";

    /**
     * Registers, picks the worker role, then saves the last step of the guided editor (InfoEditAct 36)
     * with the data its pages collect, and skips education: MainAct of a worker with a resume.
     */
    static Activity worker() {
        // The screen started after the role dialog is only checked to exist. The test then opens
        // InfoEditAct itself instead of walking the guided steps.
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        AppRun.click(select, R.id.select_worker);
        dialogClick(R.id.btn_dialog_ok);
        assertNotNull(AppRun.waitForStarted(5000));
        // user is the cached user info plus the basics from steps 1 and 2. data adds the job
        // intention fields, stored in fields as alternating keys and values, each id next to its
        // shown name.
        HashMap<String, Object> user = new HashMap<>(UserInfoMapUtils.getInstance().getUserInfo(select));
        user.put("name", "李四");
        user.put("sex", "女");
        user.put("highest_edu", "本科");
        HashMap<String, Object> data = new HashMap<>(user);
        String[] fields = {"category_id", "1", "category", "技术", "sub_category_id", "101", "sub_category", "Java",
                "title", "Java工程师", "province_id", "1", "city_id", "101", "city", "北京", "salary_id", "3",
                "salary", "5K-10K", "work_year_id", "3", "work_year", "1-3年", "work_state", "0",
                "tag_user", "[{\"id\":\"1\",\"name\":\"五险一金\"},{\"id\":\"2\",\"name\":\"弹性工作\"}]"};
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        // content is empty, so the introduction starts blank. registerData and mUserMap carry what
        // the earlier steps would have passed.
        Activity intro = AppRun.launch(new Intent(select, InfoEditAct.class).putExtra("type", 36)
                .putExtra("registerData", data).putExtra("mUserMap", user).putExtra("content", ""));
        AppRun.type(intro, R.id.info_edit_content, SUMMARY);
        AppRun.click(intro, R.id.header_save);
        waitDialog(ContinueResumeDialog.class);
        // Here the negative button goes on to MainAct, while the first test's positive button
        // leads into education editing.
        dialogClick(R.id.btn_dialog_negative);
        return next(MainAct.class, 1000);
    }

    /** The self tab's resume entry: WorkerResumeDetailAct2 (type 73), loaded. */
    static Activity resumeDetail(Activity main) {
        // The detail screen fills its rows after loading, so a non-empty name row marks it as
        // ready.
        AppRun.click(main, R.id.main_tab_self);
        Activity detail = open(main, R.id.worker_self_resume, WorkerResumeDetailAct2.class);
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.worker_resume_name).length() > 0, 5000));
        return detail;
    }

    /** Position (InfoEditAct 92), company with the "hide from this company" box (94), time (TimeAct 95), then save. */
    static void fillExperience(Activity edit, String position, String company, boolean hide) {
        // Each InfoEditAct is saved and handed back before the next one opens, because back()
        // delivers a picker's result to the screen that started it.
        Activity text = open(edit, R.id.resume_experience_category, InfoEditAct.class);
        AppRun.type(text, R.id.info_edit_content, position);
        AppRun.click(text, R.id.header_save);
        AppRun.back(edit, text);
        text = open(edit, R.id.resume_experience_company, InfoEditAct.class);
        AppRun.type(text, R.id.info_edit_content, company);
        // The box is clicked only when hide is true. The edit test later finds it ticked for that
        // entry.
        if (hide) {
            AppRun.click(text, R.id.info_edit_check);
        }
        AppRun.click(text, R.id.header_save);
        AppRun.back(edit, text);
        Activity time = open(edit, R.id.resume_experience_time, TimeAct.class);
        AppRun.click(time, R.id.resume_time_finish);
        AppRun.back(edit, time);
        // The save finishes the edit screen, and the caller then hands its result back with
        // back().
        AppRun.click(edit, R.id.header_save);
        assertTrue(AppRun.waitFor(edit::isFinishing, 5000));
    }

    /** Plays the device's file chooser: the user picks this file. */
    static void pickFile(Activity activity, File file) {
        // btn_bottom starts the chooser only while no attachment is stored. After an upload the
        // same button deletes, so callers pick again only while nothing is uploaded.
        AppRun.click(activity, R.id.btn_bottom);
        Intent chooser = AppRun.waitForStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** An image file as the album or the camera leaves it. */
    static File photo(File file) throws Exception {
        // A 64 by 48 RGB image with one pixel set, written as PNG by the desktop ImageIO that the
        // test JVM provides.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff8800);
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** Plays the device's crop screen: it is asked for a square crop of the picture and returns the bitmap. */
    static void crop(Activity detail, Uri picture) {
        // The crop request must carry the same Uri as the picture. The answer is that picture
        // decoded and scaled to 300 by 300, under the data extra.
        Intent crop = AppRun.waitForStarted(1000);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture.getPath()), 300, 300, true);
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** Waits until the uploaded picture is the user's avatar, locally and on the server; returns its address. */
    static String waitAvatarChange(Activity detail, String before) {
        // While the server resume has no user block, before stands in for it, so the condition
        // stays false. It turns true once the server's avatar differs from before.
        assertTrue(AppRun.waitFor(() -> !before.equals(resume(resumeId(detail)).get("user") == null ? before
                : ((Map<String, Object>) resume(resumeId(detail)).get("user")).get("avatar")), 10000));
        // The new avatar must be an http address, and it must match both the cached user info and
        // the chat client's user.
        String avatar = ((Map<String, Object>) resume(resumeId(detail)).get("user")).get("avatar").toString();
        assertTrue(avatar, avatar.startsWith("http://"));
        assertEquals(avatar, UserInfoMapUtils.getInstance().getUserInfo(detail).get("avatar"));
        assertEquals(avatar, IMClientService.getInstance().getUser().getAvatar());
        return avatar;
    }

    /** School (InfoEditAct 103), major (104), degree (InfoListAct 105), time (TimeAct 106), then save. */
    static void fillEducation(Activity edit, String school, String major, int degree) {
        // Same pattern as fillExperience: each text screen is saved and handed back before the
        // next one opens.
        Activity text = open(edit, R.id.resume_education_school, InfoEditAct.class);
        AppRun.type(text, R.id.info_edit_content, school);
        AppRun.click(text, R.id.header_save);
        AppRun.back(edit, text);
        text = open(edit, R.id.resume_education_profession, InfoEditAct.class);
        AppRun.type(text, R.id.info_edit_content, major);
        AppRun.click(text, R.id.header_save);
        AppRun.back(edit, text);
        // degree is a wheel index. In the tests above, 2 gives 本科 and 3 gives 硕士.
        pickWheel(edit, R.id.resume_education_, degree);
        Activity time = open(edit, R.id.resume_education_time, TimeAct.class);
        AppRun.click(time, R.id.resume_time_finish);
        AppRun.back(edit, time);
        AppRun.click(edit, R.id.header_save);
        assertTrue(AppRun.waitFor(edit::isFinishing, 5000));
    }

    /** The texts of the row's text views, as the list draws them. */
    static List<String> rowTexts(AdapterView<?> list, int position) {
        // getView gets no recycled view, so a fresh row is built from the adapter's current data.
        // Its texts are gathered depth first, in layout order.
        List<String> all = new ArrayList<>();
        collectTexts(list.getAdapter().getView(position, null, list), all);
        return all;
    }

    /**
     * TextView subclasses such as buttons and checkboxes count as text too. Any other view without
     * children adds nothing.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Reads resume_id from the cached user info. A tourist's "0" gives 0, and a missing key throws
     * from toString.
     */
    static int resumeId(Activity activity) {
        return Integer.parseInt(UserInfoMapUtils.getInstance().getUserInfo(activity).get("resume_id").toString());
    }

    /** Clicks the visible view that shows this text (links that have no id), expecting the screen it opens. */
    static Activity clickText(Activity activity, String label, Class<? extends Activity> expected) {
        // findViewsWithText matches any view whose text contains the label, ignoring case. Exactly
        // one match is required, so a label that is too short fails here instead of clicking the
        // wrong view.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
        // idle lets the click's queued work run before the started intent is looked for.
        AppRun.idle();
        return next(expected, 1000);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not on the screen.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** How far the completeness bar is drawn, in percent of its width (its second round rect is the fill). */
    static int shownProgress(Activity detail) {
        // The bar is laid out and drawn 400 pixels wide into an offscreen bitmap, so a fill whose
        // right edge is at 240 divides by 4 to 60 percent. With fewer than two round rects
        // recorded there is no fill, and 0 is returned.
        View bar = detail.findViewById(R.id.progressBar);
        bar.layout(0, 0, 400, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 10, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        return drawn.getRoundRectPaintHistoryCount() < 2 ? 0 : Math.round(drawn.getDrawnRoundRect(1).right / 4f);
    }

    // ---- helpers: pickers return through the caller's onActivityResult, as on a device ----

    /** The resume as the server now holds it, read through the app's own ResumeService. */
    static Map<String, Object> resume(int id) {
        // AppRun.ok returns the whole answer, and the resume itself sits under its data key.
        return (Map<String, Object>) AppRun.ok(l -> ResumeService.getResumeInfoById(id, l)).get("data");
    }

    /**
     * Pairs up alternating keys and values. An odd count throws on the last key, and a repeated
     * key keeps its later value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i].toString(), keysAndValues[i + 1]);
        }
        return m;
    }

    /** The rows of a records list, without the pull-to-refresh header and footer. */
    static int records(PullToRefreshListView pull) {
        // The adapter count includes header and footer views: a count of 12 with one header and
        // one footer gives 10 records.
        android.widget.ListView list = pull.getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its end and drags it up with a finger, as for the next page. */
    static void pullUp(Activity activity, PullToRefreshListView pull) {
        // Selecting the last data row and forcing a measure and layout puts the list at its end
        // before the drag starts.
        android.widget.ListView list = pull.getRefreshableView();
        list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The drag goes down 10 px above the bottom, then makes 20 moves of 25 px each, 10 ms
        // apart, then lifts 500 px higher at 300 ms.
        long t = android.os.SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() - 10;
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 10, android.view.MotionEvent.ACTION_MOVE, x, y - step * 25, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x, y - 500, 0));
        AppRun.idle();
    }

    /**
     * Takes the next started intent, checks that its component is the expected class, and launches
     * it. A missing or wrong screen fails here with the expected name.
     */
    static Activity next(Class<? extends Activity> expected, long waitMs) {
        Intent intent = AppRun.waitForStarted(waitMs);
        assertNotNull("no screen started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppRun.launch(intent);
    }

    static Activity open(Activity from, int id, Class<? extends Activity> expected) {
        // Clicks a view that must start the given screen within 1000 ms.
        AppRun.click(from, id);
        return next(expected, 1000);
    }


    static void pickWheel(Activity from, int id, int index) {
        // Opens InfoListAct for the field, turns its wheel to index and saves, then hands the
        // choice back to from.
        Activity list = open(from, id, InfoListAct.class);
        ((wangjie.wheelview.WheelView) list.findViewById(R.id.info_list_)).setSeletion(index);
        AppRun.click(list, R.id.header_save);
        AppRun.back(from, list);
    }


    static Dialog waitDialog(Class<? extends Dialog> type) {
        // The dialog must be of the given type and still showing, since a dismissed dialog of the
        // right type can still be the latest one.
        assertTrue("no " + type.getSimpleName(), AppRun.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    static void dialogClick(int id) {
        // Acts on the latest dialog without checking its type, so callers use it right after the
        // step that shows that dialog. idle then runs what the click posts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        AppRun.idle();
    }
}
