/*
 * Checks that a fresh install, with the backend running, launches into the login/register screen
 * with its login button visible; the windows it opens are closed after the test.
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.valtavo.hc.zhipin.act.LoginRegisterAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.UILApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    @Test
    public void freshInstallStartsAtTheLoginScreen() {
        AppRun.startBackend();
        // Checks that Robolectric built the app's own Application class from the manifest and not
        // a default one, before anything is launched.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UILApplication);
        Activity screen = AppRun.start(AppRun.launcherIntent());
        assertEquals(LoginRegisterAct.class, screen.getClass());
        // isShown is true only when the button and every one of its ancestors are visible, so the
        // screen class alone is not enough to pass.
        assertTrue(screen.findViewById(R.id.btn_login).isShown());
    }
}
