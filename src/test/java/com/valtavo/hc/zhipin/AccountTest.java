/*
 * Robolectric tests of the app's account flows, each run against the backend that
 * AppRun.startBackend starts before it and cleaned up by AppRun.closeWindows after it: SMS
 * registration, password login, a restart with a stored session, WeChat sign-in with phone
 * binding, password reset and change, skipping the resume as a tourist, switching role, logout and
 * a forced logout. The helpers at the end keep task, the controllers of the activities this test
 * opened: go opens an intent honouring the manifest launch mode, next opens the activity the app
 * asked for, and register, choose, skip, workerOnMain and settings chain them into the common
 * routes. Some tests use AppRun's own launch and follow instead, whose activities never enter
 * task.
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.liu.chat.service.IMClientService;
import com.valtavo.hc.zhipin.act.BindPhoneAct;
import com.valtavo.hc.zhipin.act.LoginRegisterAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.OtherLoginAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.SelectIdentityAct;
import com.valtavo.hc.zhipin.act.SettingsAct;
import com.valtavo.hc.zhipin.act.UILApplication;
import com.valtavo.hc.zhipin.act.UpdatePwdAct;
import com.valtavo.hc.zhipin.act.WelcomeAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeEditStepAct;
import com.valtavo.hc.zhipin.act.wxapi.WXEntryActivity;
import com.valtavo.hc.zhipin.cache.CityCache;
import com.valtavo.hc.zhipin.cache.ConfigCache;
import com.valtavo.hc.zhipin.fragment.BossHomeFragment;
import com.valtavo.hc.zhipin.fragment.WorkerHomeFragment;
import com.valtavo.hc.zhipin.fragment.WorkerSelfFragment;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.TimestampUtil;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after each test: closeWindows lets the requests still in flight finish and be handled
     * before every window is removed, so nothing from this test reaches the next one's screens.
     */
    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    @Before
    public void backend() {
        // Runs before every test, so each one talks to a running backend on the proxy port.
        AppRun.startBackend();
    }

    @Test
    public void registerWithSmsCodeLogsInToImAndStoresTheSession() {
        // AppRun.register follows every activity the app starts until none starts within 5000 ms,
        // so the screen returned is the last one reached.
        String mobile = AppRun.newMobile();
        Activity screen = AppRun.register(mobile, "secret12");

        assertEquals(SelectIdentityAct.class, screen.getClass());
        Map<String, Object> user = UserInfoMapUtils.getInstance().getUserInfo(screen);
        assertEquals(mobile, user.get("mobile"));
        // Role 0 means no role has been chosen yet; the im_id must be the current LeanCloud user's
        // object id, and an IM client must be open.
        assertEquals("0", user.get("current_role").toString());
        assertEquals(user.get("im_id"), AVUser.getCurrentUser().getObjectId());
        assertNotNull(IMClientService.getInstance().getCurrentClient());
    }

    @Test
    public void loginRefusesAWrongPasswordAndEmptyFieldsThenAcceptsTheRightOne() {
        String mobile = AppRun.newMobile();
        AppRun.register(mobile, "secret12");
        // Without this the user info from the registration would still be held in memory when the
        // login screen opens.
        UserInfoMapUtils.getInstance().setUserMap(null);

        Activity login = AppRun.launch(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginRegisterAct.class));
        AppRun.click(login, R.id.btn_login);
        // The empty-field checks answer straight after the click, empty mobile first and then
        // empty password, so no wait is needed.
        assertEquals(login.getString(R.string.no_moblie), ShadowToast.getTextOfLatestToast());

        AppRun.type(login, R.id.login_container_mobile, mobile);
        AppRun.click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.no_pwd), ShadowToast.getTextOfLatestToast());

        AppRun.type(login, R.id.login_container_pwd, "wrong999");
        AppRun.click(login, R.id.btn_login);
        // A wrong password gives some other non-empty toast once the server refuses it; the 500 ms
        // with no started activity then shows that the screen did not move on.
        assertTrue(AppRun.waitFor(() -> !login.getString(R.string.no_pwd).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(null, AppRun.waitForStarted(500));

        AppRun.type(login, R.id.login_container_pwd, "secret12");
        AppRun.click(login, R.id.btn_login);
        // follow takes every activity started after the login, so the whole chain must end on
        // SelectIdentityAct.
        Activity next = AppRun.follow(login, 5000);
        assertEquals(SelectIdentityAct.class, next.getClass());
        assertEquals(UserInfoMapUtils.getInstance().getUserInfo(next).get("im_id"), AVUser.getCurrentUser().getObjectId());
    }

    @Test
    public void launchWithAStoredSessionLogsInAgainLoadsTheCachesAndOpensTheMainScreenOfTheRole() {
        Activity main = workerOnMain(AppRun.newMobile());
        // Kept to compare with the IM account that the second start logs into.
        String imId = user().get("im_id").toString();

        // A new start of the app: the process state is gone, the stored session stays. The caches
        // saved by the first start are dropped too, so that what they hold next comes from this start.
        main.finish();
        Context app = RuntimeEnvironment.getApplication();
        // Clearing these stored caches and the singletons below makes the checks at the end see
        // only what this start saved under the key json.
        app.getSharedPreferences("config_cache", 0).edit().clear().commit();
        app.getSharedPreferences("city_cache", 0).edit().clear().commit();
        // With the static instances null, the cache objects of the first start are not reused by
        // the next getInstance calls.
        ReflectionHelpers.setStaticField(ConfigCache.class, "instance", null);
        ReflectionHelpers.setStaticField(CityCache.class, "instance", null);
        UserInfoMapUtils.getInstance().setUserMap(null);
        // Cleared so that imOpen only finds the IM login logged by this start.
        ShadowLog.clear();
        // Running the application's onCreate again repeats the app's start-up as a new process
        // would.
        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(WelcomeAct.class, go(AppRun.launcherIntent()).getClass());
        Activity select = next(5000);
        assertEquals(SelectIdentityAct.class, select.getClass());
        // The stored worker goes through SelectIdentityAct with type 1, which then opens MainAct
        // on its own within 3 seconds.
        assertEquals(1, select.getIntent().getIntExtra("type", 0));
        Activity again = next(3000);
        assertEquals(MainAct.class, again.getClass());
        assertTrue(fragment(again, WorkerHomeFragment.class).isVisible());
        assertEquals(imId, AVUser.getCurrentUser().getObjectId());
        assertTrue(AppRun.waitFor(this::imOpen, 5000));

        assertTrue(AppRun.waitFor(() -> app.getSharedPreferences("config_cache", 0).contains("json")
                && app.getSharedPreferences("city_cache", 0).contains("json"), 5000));
        assertTrue(ConfigCache.getInstance().getConfigCache().containsKey("salary"));
        assertFalse(CityCache.getInstance().getCityList().isEmpty());
        // The app's timestamp is in seconds and must lie within 10 of the local clock once the
        // start-up is done.
        assertTrue(Math.abs(TimestampUtil.getTimestamp() - System.currentTimeMillis() / 1000) < 10);
    }

    @Test
    public void weChatLoginBindsANewWeChatUserToAMobileAndLaterLogsInStraightAway() {
        // A WeChat user new to this run, set as the wx.user system property before the sign-in
        // starts.
        System.setProperty("wx.user", "wx" + AppRun.newMobile());
        String mobile = AppRun.newMobile();
        go(AppRun.launcherIntent());
        Activity login = next(3000);
        AppRun.click(login, R.id.iv_wx);
        // Tapping the WeChat icon first opens WXEntryActivity, whose answer then opens
        // BindPhoneAct for a user not bound yet.
        assertEquals(WXEntryActivity.class, next(1000).getClass());
        Activity bind = next(5000);
        assertEquals(BindPhoneAct.class, bind.getClass());

        AppRun.type(bind, R.id.et_phone, mobile);
        AppRun.click(bind, R.id.tv_get_code);
        TextView code = (TextView) bind.findViewById(R.id.et_verification_code);
        // The app fills the code field itself once the code request is answered.
        assertTrue(AppRun.waitFor(() -> code.getText().length() > 0, 5000));
        AppRun.type(bind, R.id.et_pwd, "secret12");
        AppRun.click(bind, R.id.ll_finish);
        // Back on the login screen, which was waiting (isWx), and on to choosing a role.
        assertEquals(login, next(5000));
        assertEquals(SelectIdentityAct.class, next(1000).getClass());
        // The login screen finishes once it has moved on to choosing a role.
        assertTrue(login.isFinishing());
        Map<String, Object> user = user();
        assertEquals(mobile, user.get("mobile"));
        assertEquals(user.get("im_id"), AVUser.getCurrentUser().getObjectId());

        // The same WeChat user again, after the session was dropped: now bound, so no phone binding.
        SharedPreferencesUtils.clear(RuntimeEnvironment.getApplication(), "user_info");
        UserInfoMapUtils.getInstance().setUserMap(null);
        login = go(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterAct.class));
        AppRun.click(login, R.id.iv_wx);
        assertEquals(WXEntryActivity.class, next(1000).getClass());
        assertEquals(login, next(5000));
        assertEquals(SelectIdentityAct.class, next(1000).getClass());
        // The same uid shows the second sign-in reached the account bound the first time.
        assertEquals(user.get("uid"), user().get("uid"));
    }

    @Test
    public void weChatAnswerWithACodeTheWeChatApiRefusesClosesTheSignInScreen() {
        // WeChat's sign-in answer, as its stand-in delivers it, but with an empty code: no access_token comes back.
        Activity wx = go(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wxapi_resp_type", 1).putExtra("wxapi_errcode", 0).putExtra("wxapi_code", ""));
        // The screen must close by itself within 5 seconds, and the latest dialog must not be left
        // showing.
        assertTrue(AppRun.waitFor(wx::isFinishing, 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheLoginScreenGetsTheMobile() {
        String mobile = AppRun.newMobile();
        register(mobile);
        UserInfoMapUtils.getInstance().setUserMap(null);
        Activity login = go(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterAct.class));
        AppRun.click(login, R.id.login_container_forget);
        Activity reset = next(1000);
        assertEquals(UpdatePwdAct.class, reset.getClass());

        AppRun.type(reset, R.id.update_pwd_mobile, mobile);
        // A wrong code first: the server's error toast must appear and the reset screen must stay
        // open.
        AppRun.type(reset, R.id.update_pwd_code, "000000");
        AppRun.type(reset, R.id.update_pwd_password, "newpass34");
        AppRun.click(reset, R.id.update_pwd_commit);
        assertTrue(AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(reset.isFinishing());

        AppRun.click(reset, R.id.update_pwd_get_code);
        TextView code = (TextView) reset.findViewById(R.id.update_pwd_code);
        // Asking for a code makes the app replace 000000 in the field with the code it got, so the
        // same commit now succeeds.
        assertTrue(AppRun.waitFor(() -> !code.getText().toString().equals("000000"), 5000));
        AppRun.click(reset, R.id.update_pwd_commit);
        assertTrue(AppRun.waitFor(reset::isFinishing, 5000));
        // Handing the reset screen's result back makes the login screen show the mobile whose
        // password was reset.
        AppRun.back(login, reset);
        assertEquals(mobile, ((TextView) login.findViewById(R.id.login_container_mobile)).getText().toString());

        AppRun.type(login, R.id.login_container_pwd, "newpass34");
        AppRun.click(login, R.id.btn_login);
        assertEquals(SelectIdentityAct.class, next(5000).getClass());
    }

    @Test
    public void touristSkipsTheResumeReachesTheMainScreenAndIsOfferedItAgain() {
        Activity editor = choose(register(AppRun.newMobile()), R.id.select_worker);
        assertEquals(WorkerResumeEditStepAct.class, editor.getClass());
        // With default true this passes only when the extra is present and false, even though the
        // stored user info marks a tourist.
        assertFalse(editor.getIntent().getBooleanExtra("isTourist", true));
        assertEquals(true, user().get("isTourist"));

        // Skipping the resume still leads to MainAct, whose home header shows the tourist title.
        Activity main = skip(editor);
        assertEquals(MainAct.class, main.getClass());
        Fragment home = fragment(main, WorkerHomeFragment.class);
        assertEquals("游客", ((TextView) home.getView().findViewById(R.id.main_header_title)).getText().toString());

        AppRun.click(main, R.id.main_tab_self);
        Fragment self = fragment(main, WorkerSelfFragment.class);
        assertTrue(self.isVisible());
        self.getView().findViewById(R.id.worker_self_resume).performClick();
        Activity again = next(1000);
        assertEquals(WorkerResumeEditStepAct.class, again.getClass());
        // The resume row on the self tab opens the editor again, now as a tourist: with default
        // false the extra must be present and true.
        assertTrue(again.getIntent().getBooleanExtra("isTourist", false));
    }

    @Test
    public void switchingRoleInTheSettingsFinishesTheOldMainScreenAndOpensOneForTheOtherRole() {
        Activity main = workerOnMain(AppRun.newMobile());
        UILApplication app = (UILApplication) main.getApplication();
        // Role 1 is the worker; after the switch both the stored current_role and the
        // application's role become 2.
        assertEquals(1, app.getCurrentRole());
        Activity settings = settings(main);
        AppRun.click(settings, R.id.settings_status);
        Activity select = next(1000);
        assertEquals(SelectIdentityAct.class, select.getClass());

        // Choosing the boss opens a second MainAct instead of reusing the worker's one.
        Activity boss = choose(select, R.id.select_boss);
        assertEquals(MainAct.class, boss.getClass());
        assertNotEquals(main, boss);
        assertTrue(fragment(boss, BossHomeFragment.class).isVisible());
        assertEquals("2", user().get("current_role").toString());
        // New messages' notifications now follow the boss role.
        assertEquals(2, app.getCurrentRole());
        // The first-run guide of the boss's 我的 tab waits for that tab, not over the home tab.
        ViewGroup content = boss.findViewById(android.R.id.content);
        // One child in the content view before the guide; a second child appears only after the
        // self tab is tapped.
        assertEquals(1, content.getChildCount());
        AppRun.click(boss, R.id.main_tab_self);
        assertTrue(AppRun.waitFor(() -> content.getChildCount() == 2, 2000));
        assertTrue(AppRun.texts(boss).contains(boss.getString(R.string.guide_boss_self_scan)));

        // Passing each finished child's result back closes the chain: settings finishes after the
        // identity screen, the worker's main screen after settings, while the boss screen stays.
        AppRun.back(settings, select);
        assertTrue(settings.isFinishing());
        AppRun.back(main, settings);
        assertTrue(main.isFinishing());
        assertFalse(boss.isFinishing());
    }

    @Test
    public void logoutFromTheSettingsClosesTheSessionAndReturnsToTheLoginScreen() {
        Activity main = workerOnMain(AppRun.newMobile());
        Activity settings = settings(main);
        AppRun.click(settings, R.id.settings_exit);
        // The exit button asks for confirmation; the dialog's yes button starts the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
        assertTrue(AppRun.waitFor(settings::isFinishing, 5000));
        AppRun.back(main, settings);

        // Settings' result makes the worker's main screen finish and open the login screen, with
        // no user info left.
        assertEquals(LoginRegisterAct.class, next(1000).getClass());
        assertTrue(main.isFinishing());
        assertTrue(user().isEmpty());
    }

    @Test
    public void accountOpenedOnAnotherDeviceForcesTheLogout() {
        register(AppRun.newMobile());
        assertTrue(AppRun.waitFor(this::imOpen, 5000));
        String imId = user().get("im_id").toString();

        // Another device opens a client for the same account.
        try {
            // Forcing an open for the same clientId from this side reaches the app as a session
            // opened elsewhere; JSONObject.put throws a checked exception, rethrown unchecked.
            AVOSCloud.post("open", new JSONObject().put("clientId", imId).put("tag", "Mobile").put("force", true));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Activity other = next(5000);
        assertEquals(OtherLoginAct.class, other.getClass());
        AppRun.click(other, R.id.other_login_confirm);
        // Confirming on OtherLoginAct leads back to the login screen with the user info cleared.
        assertEquals(LoginRegisterAct.class, next(1000).getClass());
        assertTrue(user().isEmpty());
    }

    @Test
    public void changingThePasswordInTheSettingsEndsTheSessionForAFreshLogin() {
        String mobile = AppRun.newMobile();
        Activity main = workerOnMain(mobile);
        Activity settings = settings(main);
        AppRun.click(settings, R.id.settings_update_pwd);
        Activity change = next(1000);
        assertEquals(UpdatePwdAct.class, change.getClass());
        TextView shown = (TextView) change.findViewById(R.id.update_pwd_mobile);
        assertEquals(mobile, shown.getText().toString());
        // The change screen shows the logged-in user's mobile and does not let it be edited.
        assertFalse(shown.isEnabled());

        AppRun.click(change, R.id.update_pwd_get_code);
        TextView code = (TextView) change.findViewById(R.id.update_pwd_code);
        assertTrue(AppRun.waitFor(() -> code.getText().length() > 0, 5000));
        AppRun.type(change, R.id.update_pwd_password, "newpass34");
        AppRun.click(change, R.id.update_pwd_commit);
        assertTrue(AppRun.waitFor(change::isFinishing, 5000));
        // Result codes pass the logout up: the change screen finishes with 60, settings then with
        // 50, and once main receives that the user info is empty.
        assertEquals(60, shadowOf(change).getResultCode());
        AppRun.back(settings, change);
        assertEquals(50, shadowOf(settings).getResultCode());
        AppRun.back(main, settings);
        assertTrue(user().isEmpty());

        Activity login = next(1000);
        assertEquals(LoginRegisterAct.class, login.getClass());
        // The new login screen is given the mobile, so only the new password has to be typed.
        assertEquals(mobile, ((TextView) login.findViewById(R.id.login_container_mobile)).getText().toString());
        AppRun.type(login, R.id.login_container_pwd, "newpass34");
        AppRun.click(login, R.id.btn_login);
        assertEquals(SelectIdentityAct.class, next(5000).getClass());
        assertEquals(mobile, user().get("mobile"));
    }

    // ---- driving the app ----

    /** The activities this test started, oldest first. */
    private final List<ActivityController<? extends Activity>> task = new ArrayList<>();

    /**
     * Starts the intent the way the manifest's launch mode asks: a running singleTask activity, or
     * a singleTop one on top, gets it through onNewIntent (those above a singleTask one finish);
     * otherwise a new activity starts.
     */
    private Activity go(Intent intent) {
        // Finished activities are dropped first, so the launch-mode search below only finds live
        // ones.
        task.removeIf(c -> c.get().isFinishing());
        try {
            // The launch mode comes from the manifest entry of the intent's component; a class
            // missing there throws NameNotFoundException, rethrown unchecked below.
            int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            for (int i = task.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = task.get(i);
                // Searched from the top: with task LoginRegisterAct, MainAct, SettingsAct and a
                // singleTask login intent, i is 0, so SettingsAct and MainAct are finished and
                // removed before LoginRegisterAct gets onNewIntent.
                if (c.get().getClass().getName().equals(intent.getComponent().getClassName())
                        && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && i == task.size() - 1)) {
                    while (task.size() > i + 1) {
                        task.remove(task.size() - 1).get().finish();
                    }
                    c.newIntent(intent);
                    AppRun.idle();
                    return c.get();
                }
            }
            // Otherwise a new activity is built and set up through create, start and resume, then
            // put on top of the task.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            task.add(c);
            AppRun.idle();
            return c.get();
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity the app starts next, within waitMs. */
    private Activity next(long waitMs) {
        Intent intent = AppRun.waitForStarted(waitMs);
        // waitForStarted returns null when nothing started within waitMs, which fails here with a
        // message instead of a later NullPointerException.
        assertNotNull("no activity started", intent);
        return go(intent);
    }


    private static Map<String, Object> user() {
        return UserInfoMapUtils.getInstance().getUserInfo(RuntimeEnvironment.getApplication());
    }

    /** The app logged that its IM client is open. */
    private boolean imOpen() {
        // Only ShadowLog entries under the tag open---> with exactly this message count.
        return ShadowLog.getLogsForTag("open--->").stream().anyMatch(l -> l.msg.equals("leancloud登录成功"));
    }

    private static Fragment fragment(Activity main, Class<? extends Fragment> type) {
        // The first fragment of the given class among the support fragment manager's fragments;
        // the activity must be a FragmentActivity.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** AppRun.register without its waits at the end of each step: returns the identity screen. */
    private Activity register(String mobile) {
        // Unlike AppRun.register, every screen is opened through go and next, so it joins task and
        // later intents find it by launch mode.
        go(AppRun.launcherIntent());
        Activity login = next(1000);
        AppRun.click(login, R.id.ll_register);
        AppRun.type(login, R.id.register_container_mobile, mobile);
        AppRun.click(login, R.id.register_container_get_code);
        TextView code = (TextView) login.findViewById(R.id.register_container_code);
        // Waits up to 5 seconds for the app to fill in the code before the password is typed and
        // the register button pressed.
        assertTrue(AppRun.waitFor(() -> code.getText().length() > 0, 5000));
        AppRun.type(login, R.id.register_container_pwd, "secret12");
        AppRun.click(login, R.id.btn_register);
        Activity select = next(5000);
        assertEquals(SelectIdentityAct.class, select.getClass());
        return select;
    }

    /** Picks a role on the identity screen and confirms; returns the screen that follows. */
    private Activity choose(Activity select, int role) {
        AppRun.click(select, role);
        // The role tap opens a confirm dialog; its OK button is pressed and the looper run before
        // the next screen is taken.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        AppRun.idle();
        return next(5000);
    }

    /** Leaves the resume editor at its first page through "skip". */
    private Activity skip(Activity editor) {
        // The header's tip button opens a dialog whose negative button skips the resume.
        AppRun.click(editor, R.id.header_back_tips);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_negative).performClick();
        AppRun.idle();
        return next(1000);
    }

    /** A new worker who skipped the resume, on the main screen. */
    private Activity workerOnMain(String mobile) {
        // Order matters: register ends on the identity screen, choose picks the worker and returns
        // the resume editor, and skip leaves it for MainAct.
        return skip(choose(register(mobile), R.id.select_worker));
    }

    /** Opens the settings from the main screen's "me" tab. */
    private Activity settings(Activity main) {
        AppRun.click(main, R.id.main_tab_self);
        // WorkerSelfFragment is looked up, so this only works while the main screen shows the
        // worker role.
        Fragment self = fragment(main, WorkerSelfFragment.class);
        self.getView().findViewById(R.id.main_header_settings).performClick();
        AppRun.idle();
        Activity settings = next(1000);
        assertEquals(SettingsAct.class, settings.getClass());
        return settings;
    }
}
