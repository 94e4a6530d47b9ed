package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.avos.avoscloud.AVUser;
import com.liu.chat.service.IMClientService;
import com.valtavo.hc.zhipin.act.LoginRegisterAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.SelectIdentityAct;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void backend() {
        AppRun.startBackend();
    }

    @Test
    public void registerWithSmsCodeLogsInToImAndStoresTheSession() {
        String mobile = AppRun.newMobile();
        Activity screen = AppRun.register(mobile, "secret12");

        assertEquals(SelectIdentityAct.class, screen.getClass());
        Map<String, Object> user = UserInfoMapUtils.getInstance().getUserInfo(screen);
        assertEquals(mobile, user.get("mobile"));
        assertEquals("0", user.get("current_role").toString());
        assertEquals(user.get("im_id"), AVUser.getCurrentUser().getObjectId());
        assertNotNull(IMClientService.getInstance().getCurrentClient());
    }

    @Test
    public void loginRefusesAWrongPasswordAndEmptyFieldsThenAcceptsTheRightOne() {
        String mobile = AppRun.newMobile();
        AppRun.register(mobile, "secret12");
        UserInfoMapUtils.getInstance().setUserMap(null);

        Activity login = AppRun.launch(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginRegisterAct.class));
        AppRun.click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.no_moblie), ShadowToast.getTextOfLatestToast());

        AppRun.type(login, R.id.login_container_mobile, mobile);
        AppRun.click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.no_pwd), ShadowToast.getTextOfLatestToast());

        AppRun.type(login, R.id.login_container_pwd, "wrong999");
        AppRun.click(login, R.id.btn_login);
        assertTrue(AppRun.waitFor(() -> !login.getString(R.string.no_pwd).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(null, AppRun.waitForStarted(500));

        AppRun.type(login, R.id.login_container_pwd, "secret12");
        AppRun.click(login, R.id.btn_login);
        Activity next = AppRun.follow(login, 5000);
        assertEquals(SelectIdentityAct.class, next.getClass());
        assertEquals(UserInfoMapUtils.getInstance().getUserInfo(next).get("im_id"), AVUser.getCurrentUser().getObjectId());
    }
}
