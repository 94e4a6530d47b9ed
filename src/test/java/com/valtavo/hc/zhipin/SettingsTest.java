/*
 * Drives the self tab and the settings screen for a newly registered user: web login by scanning a
 * code, sharing, feedback, the help and about pages, the customer-service call and the update
 * checks. Each test starts the backend in @Before, builds its session through mainAct (register,
 * pick a role, launch again) and follows every screen the app starts by waiting for its intent and
 * launching it through AppRun. What the server saved is read back through reflection from the
 * backend's store class, as copies taken under that class's lock. Windows are closed after each
 * test.
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.AdviceAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.PermissionsActivity;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ScanCodeGuideAct;
import com.valtavo.hc.zhipin.act.SettingsAct;
import com.valtavo.hc.zhipin.act.ShareAct;
import com.valtavo.hc.zhipin.act.WebScanLoginAct;
import com.valtavo.hc.zhipin.act.WebViewAct;
import com.valtavo.hc.zhipin.act.wxapi.WXEntryActivity;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    /**
     * The Robolectric application, used for string resources, permission grants and the package
     * info whose version the update test rewrites.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        AppRun.startBackend();
    }

    @Test
    public void webLoginShowsTheGuideOnceThenHandsTheScannedCodeToTheServer() {
        Activity main = mainAct(true);
        // The web-login button is on the self tab, so it is tapped through self, which searches
        // the last fragment.
        self(main, R.id.web_login);
        // The first tap must start the guide because the guide has not been ticked away yet for
        // this new user.
        Intent guideIntent = AppRun.waitForStarted(500);
        Activity guide = AppRun.launch(guideIntent);
        assertEquals(ScanCodeGuideAct.class, guide.getClass());
        ((CheckBox) guide.findViewById(R.id.scan_code_guide_check)).setChecked(true);
        AppRun.click(guide, R.id.scan_code_guide_start);
        // Returns to main once the guide has finished; main then starts the scanner as its next
        // screen.
        AppRun.back(main, guide);

        Intent scanIntent = AppRun.waitForStarted(500);
        assertEquals(WebScanLoginAct.class.getName(), scanIntent.getComponent().getClassName());
        // The camera reads the code off the web page; the capture screen returns it.
        Activity scanner = AppRun.launch(scanIntent);
        // The nanoTime suffix makes the code unique for this run, so the lookup in the store
        // cannot match a code saved by another test.
        String qrcode = "webqr" + System.nanoTime();
        // The scanned code goes back to main as the SCAN_RESULT extra of an OK result, the way the
        // capture screen hands it over.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qrcode));
        scanner.finish();
        AppRun.back(main, scanner);
        // The server must keep the scanned code under this user's uid.
        String uid = UserInfoMapUtils.getInstance().getUserInfo(main).get("uid").toString();
        // waitFor polls for up to 5000 ms because the server call runs asynchronously; store
        // copies the map under the store's lock, so this read does not clash with the backend's
        // own writes.
        assertTrue(AppRun.waitFor(() -> uid.equals(((Map<?, ?>) store("qrLogins")).get(qrcode)), 5000));

        // The guide was ticked away: the next tap goes straight to the scanner.
        self(main, R.id.web_login);
        assertEquals(WebScanLoginAct.class.getName(), AppRun.waitForStarted(500).getComponent().getClassName());
    }

    @Test
    public void shareSendsTheAppLinkToWeChatOrAsText() {
        // Uses the worker role; the share entry is on the settings screen, not on the self tab.
        Activity settings = settings(mainAct(false));
        AppRun.click(settings, R.id.settings_share);
        Activity share = AppRun.launch(AppRun.waitForStarted(500));
        assertEquals(ShareAct.class, share.getClass());
        AppRun.click(share, R.id.social_share_sb_wechat);
        Activity wx = AppRun.launch(AppRun.waitForStarted(500));
        assertEquals(WXEntryActivity.class, wx.getClass());
        // The success toast is already shown by the time the WeChat entry screen starts.
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        // The second round picks "more" instead, which must send the text through a plain
        // ACTION_SEND intent.
        AppRun.click(settings, R.id.settings_share);
        share = AppRun.launch(AppRun.waitForStarted(500));
        AppRun.click(share, R.id.social_share_sb_more);
        Intent send = AppRun.waitForStarted(500);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the app's download address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://download.app.example/"));
    }

    @Test
    public void feedbackWithATagReachesTheServer() {
        Activity main = mainAct(false);
        self(main, R.id.worker_self_advice);
        Activity advice = AppRun.launch(AppRun.waitForStarted(500));
        assertEquals(AdviceAct.class, advice.getClass());
        // The second tag is the one saved as 【Bug】, joined to the typed text by " // " in the
        // stored feedback.
        AppRun.click(advice, R.id.tv_tag2);
        AppRun.type(advice, R.id.et_advice, "app crashes on start");
        AppRun.click(advice, R.id.btn_commit);
        // The thanks dialog marks the end of the commit, so the store is read only after it
        // appears.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertTrue(feedback().contains("【Bug】 // app crashes on start"));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(thanks.isShowing());
        assertEquals(app.getString(R.string.advice_succeed), shadowOf(thanks).getMessage().toString());
    }

    @Test
    public void feedbackNeedsAtLeastFiveCharacters() {
        // Registers without picking a role and opens AdviceAct directly, because only the length
        // check is under test.
        AppRun.register(AppRun.newMobile(), "secret12");
        Activity advice = AppRun.launch(new Intent(app, AdviceAct.class));
        // Both the empty text and four characters must be refused with the advice_number toast,
        // and neither may open the thanks dialog.
        for (String tooShort : new String[]{"", "abcd"}) {
            AppRun.type(advice, R.id.et_advice, tooShort);
            AppRun.click(advice, R.id.btn_commit);
            assertEquals(app.getString(R.string.advice_number), ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Five characters: nanoTime % 90 gives 0 to 89 and +10 makes it two digits; for example
        // 1234567 % 90 = 37, +10 = 47, giving "abc47".
        String five = "abc" + (System.nanoTime() % 90 + 10);
        AppRun.type(advice, R.id.et_advice, five);
        AppRun.click(advice, R.id.btn_commit);
        // The trailing comma in the stored entry's text makes this match the whole content rather
        // than a prefix of a longer one.
        assertTrue(AppRun.waitFor(() -> feedback().contains("content=" + five + ","), 5000));
        // Two toasts in all: the two refusals; the accepted commit adds none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void helpCenterOpensTheHelpPage() {
        Activity main = mainAct(false);
        self(main, R.id.worker_self_help);
        // Help opens WebViewAct only after a server answer, hence the longer wait than for the
        // other screens.
        Activity web = AppRun.launch(AppRun.waitForStarted(5000));
        assertEquals(WebViewAct.class, web.getClass());
        assertEquals("http://jobsite.example/page/help", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("帮助中心", ((TextView) web.findViewById(R.id.header_title)).getText().toString());

        // The user taps help and leaves the app before the answer comes: nothing opens or fails.
        main.findViewById(R.id.worker_self_help).performClick();
        AppRun.destroy(main);
        // Lets the pending request get its answer after main is gone; no screen may start from it
        // within 300 ms.
        AppRun.finishRequests();
        assertNull(AppRun.waitForStarted(300));
    }

    @Test
    public void customerServiceCallAsksForThePhonePermissionFirst() {
        Activity settings = settings(mainAct(false));
        // The same permission array feeds both the shadow grant and the result callback.
        String[] call = {Manifest.permission.CALL_PHONE};
        // The first pass denies and the second grants, on the same settings screen, so the denied
        // pass must not stop a later request.
        for (boolean grant : new boolean[]{false, true}) {
            AppRun.click(settings, R.id.settings_advice);
            // Tapping customer service first shows a confirm dialog with the phone number as its
            // text.
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.phone), ((TextView) confirm.findViewById(R.id.confirm_content)).getText().toString());
            confirm.findViewById(R.id.confirm_yes).performClick();
            Activity ask = AppRun.launch(AppRun.waitForStarted(500));
            assertEquals(PermissionsActivity.class, ask.getClass());
            // The system's permission dialog opens, and the user answers it.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppRun.waitForStarted(100).getAction());
            if (grant) {
                // Grants the permission in the shadow application as well, so what the package
                // reports matches the granted answer.
                shadowOf(app).grantPermissions(call);
            }
            // Robolectric does not answer the system request itself, so the test calls the result
            // callback directly, with request code 0.
            ask.onRequestPermissionsResult(0, call, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            AppRun.back(settings, ask);
            // waitForStarted returns null when nothing starts in time, which is what the denied
            // pass expects.
            Intent dial = AppRun.waitForStarted(300);
            if (grant) {
                assertEquals(Intent.ACTION_CALL, dial.getAction());
                assertEquals("tel:" + app.getString(R.string.phone), dial.getDataString());
            } else {
                assertNull(dial);
            }
        }
    }

    @Test
    public void aboutUsOpensTheAboutPage() {
        // Uses the boss role, so the about page is checked from the other role's settings screen
        // too.
        Activity settings = settings(mainAct(true));
        AppRun.click(settings, R.id.settings_about);
        Activity web = AppRun.launch(AppRun.waitForStarted(5000));
        assertEquals(WebViewAct.class, web.getClass());
        assertEquals("http://jobsite.example/page/about_us", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("关于我们", ((TextView) web.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void updateDownloadsTheNewVersionAndStartsItsInstall() throws Exception {
        // The update file is written under external storage, which the shadow environment reports
        // as mounted only from here on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity settings = settings(mainAct(true));
        AppRun.click(settings, R.id.settings_version);
        // The check answers asynchronously, so the test polls for the new-version dialog.
        assertTrue(AppRun.waitFor(() -> newVersionOffered(), 5000));
        // Confirming starts the download; the install intent follows only once the file is
        // written.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
        Intent install = AppRun.waitForStarted(5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package lands as zzd/zzd_3.9.2.zpk under external storage; its bytes are compared
        // with what the backend served.
        File apk = new File(Environment.getExternalStorageDirectory(), "zzd/zzd_3.9.2.zpk");
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals("update package 3.9.2 (stand-in)", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void startDownloadsANewVersionSilentlyThenOffersItsInstall() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No tap: launching MainAct alone triggers the silent download.
        mainAct(false);
        // Ten seconds, because the download itself finishes before the dialog offering the install
        // appears.
        assertTrue(AppRun.waitFor(() -> offered(R.string.download_success), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
        Intent install = AppRun.waitForStarted(5000);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "zzd/zzd_3.9.2.zpk").getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void updateCheckComparesTheServerVersionWithTheInstalledOne() {
        // SettingsAct is launched directly, without a logged-in session, since only the version
        // check is tested.
        Activity settings = AppRun.launch(new Intent(app, SettingsAct.class));
        // The server offers 3.9.2: only 3.9.1 is older; 3.10.0 must count as newer, which a plain
        // string compare would get wrong ("3.10.0" sorts before "3.9.2").
        for (String installed : new String[]{"3.9.1", "3.9.2", "4.0.0", "3.10.0"}) {
            // Resets the dialog and toast shadows so that the wait below sees only this round's
            // answer.
            ShadowDialog.reset();
            ShadowToast.reset();
            installedVersion(installed);
            AppRun.click(settings, R.id.settings_version);
            assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null, 5000));
            boolean offered = newVersionOffered();
            // The installed version is the assert message, so a failure names the case.
            assertEquals(installed, installed.equals("3.9.1"), offered);
            if (!offered) {
                // The no-new-version text comes from the com.liu.chat resources, not from the
                // app's own R.
                assertEquals(app.getString(com.liu.chat.act.R.string.no_new_version), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    // ---- session and screens ----

    /** Registers, picks the role (worker or boss) and starts the app again, which opens MainAct on its self tab. */
    private Activity mainAct(boolean boss) {
        // register returns the role-selection screen for the new account.
        Activity select = AppRun.register(AppRun.newMobile(), "secret12");
        AppRun.click(select, boss ? R.id.select_boss : R.id.select_worker);
        // The role choice is confirmed in a dialog before the app moves on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        AppRun.follow(select, 1000);
        // Launching again with the role saved must land on MainAct; 1500 is the wait passed to
        // AppRun.start.
        Activity main = AppRun.start(AppRun.launcherIntent(), 1500);
        assertEquals(MainAct.class, main.getClass());
        AppRun.click(main, R.id.main_tab_self);
        return main;
    }

    /** Taps a view of the self tab (the last of MainAct's fragments; ids repeat across the tabs). */
    private static void self(Activity main, int id) {
        // The last fragment is the self tab; searching only its view avoids hitting a view with
        // the same id on another tab.
        List<android.support.v4.app.Fragment> tabs = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments();
        tabs.get(tabs.size() - 1).getView().findViewById(id).performClick();
        // Runs the click's queued work so that a screen it starts can be awaited at once.
        AppRun.idle();
    }

    private Activity settings(Activity main) {
        self(main, R.id.main_header_settings);
        Activity settings = AppRun.launch(AppRun.waitForStarted(500));
        assertEquals(SettingsAct.class, settings.getClass());
        return settings;
    }


    /** The update prompt: "found a new version" with a download button. */
    private boolean newVersionOffered() {
        return offered(com.liu.chat.act.R.string.find_new_version);
    }

    /** The update dialog on screen says this. */
    private boolean offered(int text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The null and isShowing checks let this be polled before any dialog exists or after one
        // is closed.
        return d != null && d.isShowing() && d.findViewById(R.id.confirm_content) != null
                && app.getString(text).equals(((TextView) d.findViewById(R.id.confirm_content)).getText().toString());
    }

    private void installedVersion(String name) {
        // Rewrites the versionName in the shadow package manager's package info, which the update
        // check then compares.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    /** A copy of a collection in the backend stand-in's store (it runs outside the sandbox), taken under its lock. */
    private static Object store(String name) {
        try {
            // Loaded through the system class loader, because a copy loaded inside Robolectric's
            // sandbox would be a separate class with its own, empty static fields.
            Class<?> store = ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Store");
            java.lang.reflect.Field f = store.getDeclaredField(name);
            f.setAccessible(true);
            // Locks on the store's Class object, so the copy is taken whole and not while the
            // backend is changing the collection.
            synchronized (store) {
                Object v = f.get(null);
                // The copy is what the caller keeps; a field that is neither a Map nor a List
                // fails the cast.
                return v instanceof Map ? new java.util.HashMap<>((Map<?, ?>) v) : new java.util.ArrayList<>((List<?>) v);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked so that callers such as waitFor lambdas need no
            // try block.
            throw new IllegalStateException(e);
        }
    }

    private static String feedback() {
        // The text of the feedback list, searched with contains for a tag and content.
        return store("feedback").toString();
    }
}
