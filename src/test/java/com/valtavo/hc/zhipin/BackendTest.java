/*
 * Exercises the backend through the app's own service classes, each call waited on by
 * AppRun.answer, which hands back the answer map with its ret, msg and data entries.
 * AppRun.startBackend runs before every test. Most scenarios first register a fresh user with
 * session(), which keeps that user in UserInfoMapUtils before the next calls are made. data()
 * checks that ret is "0" and unwraps data, while assertRefused checks a nonzero ret and an exact
 * message. Payment is the one state the tests change directly on the backend, through
 * AppRun.backend("setPaid", ...).
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.valtavo.hc.zhipin.entity.Condition;
import com.valtavo.hc.zhipin.entity.Image;
import com.valtavo.hc.zhipin.entity.Pager;
import com.valtavo.hc.zhipin.entity.User;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The backend stand-in, reached through the app's own service classes as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Before
    public void backend() {
        // Runs before each test, so every service call below has a backend to reach.
        AppRun.startBackend();
    }

    @Test
    public void aPostedJobIsListedSearchedAndFilteredForWorkers() {
        // The job is posted while this first freshly registered user is the session user.
        session();
        // The search below expects this title as its only match, so it must not collide with
        // titles other tests post on the shared backend.
        String title = "Java " + AppRun.newMobile();
        Map<String, Object> job = new HashMap<>();
        job.put("title", title);
        job.put("sub_category_id", 101);
        job.put("salary_id", 4);
        job.put("work_year_id", 3);
        job.put("education_id", 3);
        job.put("city_id", 201);
        job.put("work_content", "Services and tests");
        Map<String, Object> created = AppRun.answer(l -> JDService.create(job, l));
        assertEquals("0", created.get("ret").toString());
        Object id = data(created).get("id");

        // A second new user lists the jobs, so the listing is checked from a user other than the
        // poster.
        session();
        Condition condition = new Condition();
        assertTrue(titles(condition).contains(title));
        condition.setSalaryId(4);
        // substring(5) drops the five characters "Java " and keys on the number alone; for "Java
        // 13800001234" the key is "13800001234".
        condition.setKey(title.substring(5));
        assertEquals(Collections.singletonList(title), titles(condition));
        // The same key with salary 5 must exclude the job, which was posted with salary 4.
        condition.setSalaryId(5);
        assertTrue(titles(condition).isEmpty());
        condition.setSalaryId(0);
        // With salary set back to 0, the key no posted title contains must leave the list empty.
        condition.setKey("no such job " + title);
        assertTrue(titles(condition).isEmpty());

        // getInfoById takes the id as a string, whatever type the create answer carried.
        Map<String, Object> detail = data(AppRun.answer(l -> JDService.getInfoById(id.toString(), l)));
        assertEquals(title, detail.get("title"));
        // The detail answers with the salary label, so salary_id 4 reads back as "10K-15K".
        assertEquals("10K-15K", detail.get("salary"));
    }

    @Test
    public void refusalsAnswerWithRetAndAMessage() {
        User user = new User();
        user.setMobile(AppRun.newMobile());
        user.setPassword("secret12");
        // No code has been requested for this mobile, so "000000" is refused before any account
        // exists.
        user.setRecode("000000");
        assertRefused(AppRun.answer(l -> UserService.register(user, l)), "验证码错误");

        // session(user) requests a real code and registers this mobile, so the next code request
        // hits an existing number.
        session(user);
        assertRefused(AppRun.answer(l -> UserService.getVerificationCode(user, l)), "该手机号已注册");
        // The registered password was "secret12", so this login must fail on the password.
        user.setPassword("wrong999");
        assertRefused(AppRun.answer(l -> UserService.login(user, l)), "密码错误");
        // An empty mobile is refused before the password is checked.
        user.setMobile("");
        assertRefused(AppRun.answer(l -> UserService.login(user, l)), "请输入手机号和密码");
    }

    @Test
    public void anUploadedImageIsServedBackAtItsUrl() throws Exception {
        session();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The upload writes the bitmap to this cache path; the served bytes are compared with what
        // ends up there.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        List<Map<String, Object>> results = AppRun.answer(l -> UserService.uploadImg(Collections.singletonList(new Image(bitmap, file.getPath())), l));
        // Only the first result is read, since a single image was sent.
        String url = results.get(0).get("url").toString();

        try (InputStream in = new URL(url).openStream()) {
            byte[] served = in.readAllBytes();
            assertTrue(served.length > 0);
            assertArrayEquals(Files.readAllBytes(file.toPath()), served);
        }
    }

    @Test
    public void theDefaultAvatarAndLogoAddressesServeAPicture() throws Exception {
        // Each address must decode as an image through ImageIO, not merely answer.
        for (String url : new String[]{"http://avatar-cdn.example/v6.png", "http://avatar-cdn.example/1_bd7934a5488b1ccf21d7.jpeg",
                "http://images.example/6426_adfd3d33a902fa5f4500.jpeg", "http://upload.example/2800_6858050c8af716d4f887.jpeg"}) {
            try (InputStream in = new URL(url).openStream()) {
                assertNotNull(url, javax.imageio.ImageIO.read(in));
            }
        }
    }

    @Test
    public void aPayRequestLeavesTheUserUnpaidUntilTheTestSetsIt() {
        Map<String, Object> me = session();
        // The uid comes back in the map in whatever form; going through toString parses it either
        // way.
        int uid = Integer.parseInt(me.get("uid").toString());
        assertEquals("0", me.get("is_pay").toString());
        // The pay request succeeds with ret "0", yet the user stays unpaid until the test itself
        // changes it.
        Map<String, Object> request = AppRun.answer(JDService::payRequest);
        assertEquals("0", request.get("ret").toString());
        assertEquals("0", data(AppRun.answer(l -> UserService.getUserInfo(uid, l))).get("is_pay").toString());

        // setPaid on the backend is the only step here that turns is_pay to "1".
        AppRun.backend("setPaid", String.valueOf(uid), true);
        assertEquals("1", data(AppRun.answer(l -> UserService.getUserInfo(uid, l))).get("is_pay").toString());
    }

    // ---- helpers ----

    /** Registers a new user through UserService (code, then register) and keeps the session. */
    private static Map<String, Object> session() {
        User user = new User();
        user.setMobile(AppRun.newMobile());
        user.setPassword("secret12");
        return session(user);
    }

    private static Map<String, Object> session(User user) {
        // The recode from the code answer is copied onto the user, so the register call that
        // follows passes the code check.
        user.setRecode(data(AppRun.answer(l -> UserService.getVerificationCode(user, l))).get("recode").toString());
        Map<String, Object> me = data(AppRun.answer(l -> UserService.register(user, l)));
        // Storing the answer in UserInfoMapUtils makes this user the session user for the calls
        // that follow.
        UserInfoMapUtils.getInstance().setUserMap(me);
        return me;
    }

    private static List<Object> titles(Condition condition) {
        List<Object> titles = new java.util.ArrayList<>();
        // Only the first page, with a default Pager, is read; the titles asserted must appear on
        // it.
        Map<String, Object> page = AppRun.answer(l -> JDService.list(false, condition, new Pager(), l));
        for (Map<String, Object> job : (List<Map<String, Object>>) page.get("data")) {
            titles.add(job.get("title"));
        }
        return titles;
    }

    private static void assertRefused(Map<String, Object> answer, String msg) {
        assertNotEquals("0", answer.get("ret").toString());
        // The message must match exactly, including its Chinese text.
        assertEquals(msg, answer.get("msg"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> answer) {
        // Adding "" to msg puts the backend's message, even a null one, into the failure text when
        // ret is not "0".
        assertEquals(answer.get("msg") + "", "0", answer.get("ret").toString());
        return (Map<String, Object>) answer.get("data");
    }
}
