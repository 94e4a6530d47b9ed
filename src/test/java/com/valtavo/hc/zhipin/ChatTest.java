/*
 * Robolectric tests that drive the app's chat end to end. Most tests make accounts through
 * ChatRun's service helpers, log one in through the login screen, follow screens with ChatRun.next
 * and play the other side with ChatRun.Peer. They then check both what the app's lists and store
 * show and what the peer reads back from the server's history. Three tests instead work on ChatDB,
 * ChatMessageAdapter or the IM session directly. Before each test, backend() starts AppRun's
 * backend and resets IMClientService, MyLifecycleHandler and CommonConfig; after each test,
 * AppRun.closeWindows runs.
 */
package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.liu.chat.adapter.ChatMessageAdapter;
import com.liu.chat.db.ChatDB;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.entity.JD;
import com.liu.chat.service.IMUserService;
import com.liu.chat.service.IMClientService;
import com.liu.chat.view.PlayButton;
import com.liu.chat.view.RecordButton;
import com.valtavo.hc.zhipin.act.ConversationAct;
import com.valtavo.hc.zhipin.act.InviteDetailAct;
import com.valtavo.hc.zhipin.act.InviteListAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.NotificationMsgListAct;
import com.valtavo.hc.zhipin.act.OtherLoginAct;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct;
import com.valtavo.hc.zhipin.act.worker.WorkerSelectJDAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.PermissionsActivity;
import com.valtavo.hc.zhipin.act.WebViewAct;
import com.valtavo.hc.zhipin.act.WelcomeAct;
import com.valtavo.hc.zhipin.act.boss.BossJdEmptyHintAct;
import com.valtavo.hc.zhipin.act.worker.GroupSendMessageAct;
import com.valtavo.hc.zhipin.service.CollectService;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.util.MD5Utils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Robolectric gives each test a new application but keeps static singletons, which is why every
 * test first goes through backend() and its ChatRun.freshProcess call.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Runs after every test, whether it passed or failed, so the next test does not start with
     * leftover windows.
     */
    @After
    public void closeWindows() {
        AppRun.closeWindows();
    }

    /**
     * The chat screen's list id comes from the chat library's R class, not the app's R, so it is
     * qualified in full; both R classes are used in these tests.
     */
    private static final int CHAT_LIST = com.liu.chat.act.R.id.chat_list;

    /**
     * Runs before every test. Its two steps run in this order: the backend is started, and only
     * then is the IM singleton emptied of the earlier test's store, conversation and callback.
     */
    @Before
    public void backend() throws Exception {
        AppRun.startBackend();
        ChatRun.freshProcess();
    }

    /** J20: from a job on the home list, the worker greets its boss, types, picks an emoji and a common phrase; the boss answers. */
    @Test
    public void workerChatsWithAJobsBoss() throws Exception {
        // The boss is made first so that the job exists before the worker's home list loads. Each
        // register call switches later service calls to the new account, until login replaces it.
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", "Java工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        String workerId = worker.get("im_id").toString();
        // The boss's "jobs" list holds one id per title, in the order given; this test has one
        // title, so index 0 is the only job.
        Object jobId = ((List<?>) boss.get("jobs")).get(0);
        // login returns the last screen started after the login tap, following any screens that
        // come after the first one, so a worker with a filled profile lands on MainAct.
        Activity main = ChatRun.login(worker);
        assertEquals(MainAct.class, main.getClass());

        // false picks the job page's chat button rather than the send-resume button; the returned
        // screen is whatever the tap started within five seconds.
        Activity chat = ChatRun.chatFromHome(main, jobId, false);
        assertEquals(ConversationAct.class, chat.getClass());

        // The peer opens its own session without force, under the boss's IM id, so the app's
        // client, which runs as the worker, stays online.
        ChatRun.Peer bossSide = new ChatRun.Peer(boss);
        String greeting = "您好，我对您发布的Java工程师很感兴趣，想和您聊聊，期待您的回复";
        // The app sends this greeting by itself when the chat opens; its text embeds the job's
        // title, so it must match the title given to ChatRun.boss.
        assertTrue(ChatRun.waitFor(() -> ChatRun.shows(chat, greeting), 5000));

        AppRun.type(chat, com.liu.chat.act.R.id.textEdit, "请问还招人吗");
        AppRun.click(chat, com.liu.chat.act.R.id.sendBtn);

        // The emotion panel fills its pager lazily, so the test waits for the first page before it
        // reads the page's grid.
        AppRun.click(chat, com.liu.chat.act.R.id.showEmotionBtn);
        ViewGroup pager = (ViewGroup) chat.findViewById(com.liu.chat.act.R.id.emotionPager);
        assertTrue(ChatRun.waitFor(() -> pager.getChildCount() > 0, 3000));
        GridView emojis = (GridView) pager.getChildAt(0);
        // The first emoji on the first page is remembered as text so it can later be looked up in
        // the boss's received history.
        String emoji = (String) emojis.getAdapter().getItem(0);
        // A null row view is enough here: the grid's click listener is driven by position, and the
        // send button then sends what the tap put into the edit box.
        emojis.performItemClick(null, 0, 0);
        AppRun.click(chat, com.liu.chat.act.R.id.sendBtn);

        AppRun.click(chat, com.liu.chat.act.R.id.btn_changyongyu);
        ListView phrases = (ListView) chat.findViewById(com.liu.chat.act.R.id.lv_cyy);
        // The common-phrase list is filled asynchronously, so the test waits until its adapter has
        // at least one row.
        assertTrue(ChatRun.waitFor(() -> phrases.getAdapter().getCount() > 0, 5000));
        String phrase = (String) phrases.getAdapter().getItem(0);
        phrases.performItemClick(null, 0, 0);
        // Picking a phrase only fills the edit box and does not send it; the assertion proves that
        // before the send button is tapped.
        assertEquals(phrase, ((TextView) chat.findViewById(com.liu.chat.act.R.id.textEdit)).getText().toString());
        AppRun.click(chat, com.liu.chat.act.R.id.sendBtn);

        // The phrase is the last thing sent, so once the boss's server history holds it, the
        // earlier sends are expected there too. The BooleanSupplier cannot throw checked
        // exceptions, so any failed history call counts as "not yet".
        assertTrue(ChatRun.waitFor(() -> {
            try {
                return bossSide.textsFrom(workerId).contains(phrase);
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        List<String> got = bossSide.textsFrom(workerId);
        assertTrue(got.toString(), got.contains(greeting) && got.contains("请问还招人吗") && got.contains(emoji));

        // The reply carries the attributes the app reads from incoming messages: job id, resume id
        // and sender role. bossOrWorker 1 is what the boss's side sends throughout these tests.
        bossSide.send(workerId, "还在招，欢迎", "type", 1, "jdId", jobId, "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        assertTrue(ChatRun.waitFor(() -> ChatRun.shows(chat, "还在招，欢迎"), 5000));
        // Per the adapter test's own legend, type 1 marks the user's own messages. Every own text
        // message (msgType 1) must have reached the server, and each failing message's text
        // becomes the assertion message.
        for (ChatMsg m : ChatRun.messages(chat)) {
            if (m.getMsgType() == 1 && m.getType() == 1) {
                assertEquals(m.getMsg(), 1, m.getSuccessOrFailure());
            }
        }
        // The count is fetched as the logged-in worker. It is compared as a string so that the
        // check does not depend on which Number type the JSON parser returned.
        assertEquals("1", ChatRun.data(ChatRun.call(CollectService::getChatAndCollect)).get("MyCommunicateCount").toString());
    }

    /** J20's other tools: voice both ways (after the permission; played back), a gallery picture, copy, delete, and resending what failed. */
    @Test
    public void chatSendsVoiceAndPictureCopiesDeletesAndResends() throws Exception {
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", "Java工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        String workerId = worker.get("im_id").toString();
        Activity chat = ChatRun.chatFromHome(ChatRun.login(worker), ((List<?>) boss.get("jobs")).get(0), false);
        ChatRun.Peer bossSide = new ChatRun.Peer(boss);
        // More than one row means the chat's opening rows are in place before any tool button is
        // used.
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).size() > 1, 5000));

        AppRun.click(chat, com.liu.chat.act.R.id.turnToAudioBtn);
        // Without RECORD_AUDIO, the voice button only starts PermissionsActivity for a result.
        // startedForResult skips any other activity-for-result requests until it finds that one.
        assertTrue(ChatRun.startedForResult(chat, i -> i.getComponent() != null && i.getComponent().getClassName().equals(PermissionsActivity.class.getName())) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // After the permission is granted, the same button now switches to the recording layout
        // instead of asking again.
        AppRun.click(chat, com.liu.chat.act.R.id.turnToAudioBtn);
        assertTrue(chat.findViewById(com.liu.chat.act.R.id.chatRecordLayout).isShown());
        RecordButton record = (RecordButton) chat.findViewById(com.liu.chat.act.R.id.recordBtn);
        File voice = new File(chat.getCacheDir(), "voice.amr");
        // The save path is pointed at the cache directory so that the test, not a real microphone,
        // writes the file the button then sends.
        record.setSavePath(voice.getPath());
        // The press starts recording. The test writes the bytes after the press, and the release
        // comes more than a second of wall-clock time later.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        byte[] sound = "#!AMR\n microphone".getBytes(StandardCharsets.UTF_8);
        Files.write(voice.toPath(), sound);
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // msgType 2 is the voice row; successOrFailure 1 means the upload and send completed.
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).stream().anyMatch(m -> m.getMsgType() == 2 && m.getSuccessOrFailure() == 1), 5000));

        AppRun.click(chat, com.liu.chat.act.R.id.btn_add);
        AppRun.click(chat, com.liu.chat.act.R.id.addImageBtn);
        // The image button asks for ACTION_OPEN_DOCUMENT; the intent is kept so the result can be
        // delivered against it.
        Intent pick = ChatRun.startedForResult(chat, i -> Intent.ACTION_OPEN_DOCUMENT.equals(i.getAction()));
        File picture = new File(chat.getCacheDir(), "photo.png");
        // A small 40×30 bitmap is written as a PNG file and handed back as the picker's result via
        // a file URI, as a document picker would return it.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).stream().anyMatch(m -> m.getMsgType() == 3 && m.getSuccessOrFailure() == 1), 5000));
        // The picture shows whole: once drawn, its view is no wider than its row.
        ListView list = ChatRun.list(chat, CHAT_LIST);
        // The lambda cannot assign captured locals, so the matching row and its image view are
        // passed out through this two-slot array.
        View[] drawn = new View[2];
        assertTrue(ChatRun.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView image = list.getChildAt(i).findViewById(com.liu.chat.act.R.id.imageView);
                // Only a row whose image is shown, has a drawable and has been laid out (width
                // above 0) counts as drawn; earlier frames may still have width 0.
                if (image != null && image.isShown() && image.getDrawable() != null && image.getWidth() > 0) {
                    drawn[0] = list.getChildAt(i);
                    drawn[1] = image;
                    return true;
                }
            }
            return false;
        }, 5000));
        assertTrue(drawn[1].getWidth() + " in " + drawn[0].getWidth(), drawn[1].getWidth() <= drawn[0].getWidth());

        // The boss's history is scanned for the last audio and the last image message content.
        // Both must be present, or the whole history is printed.
        List<JSONObject> got = bossSide.history(workerId);
        JSONObject audio = null, image = null;
        for (JSONObject m : got) {
            String type = m.getJSONObject("content").getString("type");
            if (type.equals("audio")) audio = m.getJSONObject("content");
            if (type.equals("image")) image = m.getJSONObject("content");
        }
        assertTrue(got.toString(), audio != null && image != null);
        // The audio URL serves exactly the bytes the test wrote as the recording, which shows that
        // the file was uploaded unchanged.
        try (InputStream in = new URL(audio.getString("url")).openStream()) {
            assertTrue(Arrays.equals(sound, in.readAllBytes()));
        }
        // The worker's own messages carry bossOrWorker 2, while the boss's side sends 1 in every
        // test here.
        assertEquals(2, audio.getJSONObject("attrs").getInt("bossOrWorker"));

        byte[] answer = "#!AMR\n boss".getBytes(StandardCharsets.UTF_8);
        // The boss sends a two-second voice clip. On the app side, type 0 marks it as received,
        // which is what the wait below looks for.
        bossSide.sendVoice(workerId, answer, 2, "jdId", ((List<?>) boss.get("jobs")).get(0), "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).stream().anyMatch(m -> m.getMsgType() == 2 && m.getType() == 0), 5000));
        ChatMsg heard = ChatRun.messages(chat).stream().filter(m -> m.getMsgType() == 2 && m.getType() == 0).findFirst().get();
        assertEquals(2, heard.getSecond());
        // For a received voice message, getMsg is a local file path, and that file holds the same
        // bytes the boss uploaded.
        assertTrue(Arrays.equals(answer, Files.readAllBytes(new File(heard.getMsg()).toPath())));
        // The speaker is a device: the player is told how long the file plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(heard.getMsg()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The row is matched by identity, not by text, because a voice row's message is a file
        // path rather than readable text.
        PlayButton play = (PlayButton) ChatRun.<ChatMsg>row(ChatRun.list(chat, CHAT_LIST), m -> m == heard).findViewById(com.liu.chat.act.R.id.playBtn);
        // The first click starts playback and gives the button an animated left drawable; the
        // second click stops it, and the drawable is no longer animated.
        play.performClick();
        assertTrue(play.getCompoundDrawables()[0] instanceof AnimationDrawable);
        play.performClick();
        assertTrue(!(play.getCompoundDrawables()[0] instanceof AnimationDrawable));

        AppRun.click(chat, com.liu.chat.act.R.id.turnToTextBtn);
        AppRun.type(chat, com.liu.chat.act.R.id.textEdit, "复制这句");
        AppRun.click(chat, com.liu.chat.act.R.id.sendBtn);
        // The long press goes straight to the list's long-click listener. The dialog it opens is
        // the latest one, and its copy entry puts the text on the clipboard.
        ChatRun.<ChatMsg>tap(list, m -> "复制这句".equals(m.getMsg()), true);
        ShadowDialog.getLatestDialog().findViewById(com.liu.chat.act.R.id.chat_dialog_copy).performClick();
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制这句", clip.getPrimaryClip().getItemAt(0).getText().toString());
        ChatRun.<ChatMsg>tap(list, m -> "复制这句".equals(m.getMsg()), true);
        // Delete removes the message from the list and from ChatDB. The query uses the boss's IM
        // id, the job id as an int, and 0.
        ShadowDialog.getLatestDialog().findViewById(com.liu.chat.act.R.id.chat_dialog_delete).performClick();
        assertTrue(!ChatRun.shows(chat, "复制这句"));
        assertTrue(new ChatDB(chat).query(boss.get("im_id").toString(), Integer.parseInt(((List<?>) boss.get("jobs")).get(0).toString()), 0).stream().noneMatch(m -> "复制这句".equals(m.getMsg())));

        // Closing the IM client leaves the chat unable to send, so the next text is kept with
        // successOrFailure 0.
        IMClientService.getInstance().close(null);
        AppRun.type(chat, com.liu.chat.act.R.id.textEdit, "断网时发的");
        AppRun.click(chat, com.liu.chat.act.R.id.sendBtn);
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).stream().anyMatch(m -> "断网时发的".equals(m.getMsg()) && m.getSuccessOrFailure() == 0), 5000));
        IMClientService.getInstance().open();
        // A condition that never holds makes waitFor simply run the main looper for about half a
        // second, giving the reopened client time to come up.
        ChatRun.waitFor(() -> false, 500);
        // Each matching row's view is made fresh with a null convertView, and its failed-status
        // icon is clicked; that icon's click is what resends the message.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMsg && "断网时发的".equals(((ChatMsg) item).getMsg())) {
                list.getAdapter().getView(i, null, list).findViewById(com.liu.chat.act.R.id.status_send_failed).performClick();
            }
        }
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).stream().anyMatch(m -> "断网时发的".equals(m.getMsg()) && m.getSuccessOrFailure() == 1), 5000));
        assertTrue(bossSide.textsFrom(workerId).contains("断网时发的"));
    }

    /** J21: the worker sends the resume from the job page; the boss accepts it in the chat, which delivers it, and previews it. */
    @Test
    public void workerSendsResumeAndBossAcceptsAndPreviewsIt() throws Exception {
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", "Java工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        String workerId = worker.get("im_id").toString(), bossId = boss.get("im_id").toString();
        // true picks the job page's send-resume button, so the chat opens with the resume offer
        // rather than the plain greeting.
        Activity chat = ChatRun.chatFromHome(ChatRun.login(worker), ((List<?>) boss.get("jobs")).get(0), true);
        String ask = "我想发送我的简历给您，您是否同意？";
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).stream().anyMatch(m -> ask.equals(m.getMsg()) && m.getSuccessOrFailure() == 1), 8000));

        // Logging in as the boss first closes the worker's IM client and clears the cached user
        // and job list, as a logout on the same device would.
        Activity main = ChatRun.login(boss);
        AppRun.click(main, R.id.main_tab_msg);
        ListView conversations = ChatRun.list(main, R.id.msg_list);
        // Only one conversation is expected: the one the worker's resume offer created on the
        // boss's side.
        assertTrue(ChatRun.waitFor(() -> ChatRun.<ChatMsg>rows(conversations).size() == 1, 5000));
        assertEquals("李雷", ChatRun.<ChatMsg>rows(conversations).get(0).getName());
        ChatRun.<ChatMsg>tap(conversations, m -> true, false);
        Activity bossChat = ChatRun.next(3000);
        assertEquals(ConversationAct.class, bossChat.getClass());
        ListView list = ChatRun.list(bossChat, CHAT_LIST);
        // Both conditions are needed: the offer must be on screen, and the chat must hold its IM
        // conversation, since accepting earlier would leave the reply unsent.
        assertTrue(ChatRun.waitFor(() -> ChatRun.shows(bossChat, ask) && ChatRun.connected(bossChat), 5000));
        // row() builds the offer's view from the adapter, so its text and accept button can be
        // checked and clicked without the list being laid out.
        View request = ChatRun.<ChatMsg>row(list, m -> ask.equals(m.getMsg()));
        assertEquals(ask, ((TextView) request.findViewById(com.liu.chat.act.R.id.textContent)).getText().toString());
        request.findViewById(com.liu.chat.act.R.id.btn_item_ok).performClick();
        // Accepting the offer sends the reply text, which must reach the server (successOrFailure
        // 1) and the worker's side.
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(bossChat).stream().anyMatch(m -> "简历已发送！".equals(m.getMsg()) && m.getSuccessOrFailure() == 1), 5000));
        ChatRun.Peer workerSide = new ChatRun.Peer(worker);
        assertTrue(ChatRun.waitFor(() -> {
            try {
                return workerSide.textsFrom(bossId).contains("简历已发送！");
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        // The hint icon on the "resume sent" row opens the preview page; the preview address is
        // read from the "map" extra of the started WebViewAct.
        ChatRun.<ChatMsg>row(list, m -> "简历已发送！".equals(m.getMsg())).findViewById(com.liu.chat.act.R.id.iv_hint).performClick();
        Activity preview = ChatRun.next(5000);
        assertEquals(WebViewAct.class, preview.getClass());
        String url = ((Map<?, ?>) preview.getIntent().getSerializableExtra("map")).get("url").toString();
        // The address must start with the preview endpoint and name the worker's uid, so the
        // preview shows this worker's resume.
        assertTrue(url, url.startsWith("http://preview.example/api/preview?") && url.contains("uid=" + worker.get("uid")));
        // Fetching the address must return a page that contains the worker's name.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("李雷"));
        }
    }

    /** J46: a boss opens a candidate from the home list and requests the resume; the chat greets and asks; the worker agrees. */
    @Test
    public void bossRequestsACandidatesResume() throws Exception {
        Map<String, Object> worker = ChatRun.worker("李雷");
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", "Java工程师");
        String bossId = boss.get("im_id").toString();
        // The boss's home list is polled until the worker's resume appears; the resume page is the
        // screen its tap starts.
        Activity resume = ChatRun.resumeFromHome(ChatRun.login(boss), worker.get("resume_id"));
        AppRun.click(resume, R.id.btn_request_resume);
        Activity chat = ChatRun.next(5000);
        assertEquals(ConversationAct.class, chat.getClass());

        String ask = "我想获取您的完整简历，您是否同意？";
        // The app sends the request only after its own greeting, so the worker's history below is
        // expected to hold both texts.
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).stream().anyMatch(m -> ask.equals(m.getMsg()) && m.getSuccessOrFailure() == 1), 8000));
        ChatRun.Peer workerSide = new ChatRun.Peer(worker);
        List<String> got = workerSide.textsFrom(bossId);
        assertTrue(got.toString(), got.contains("您好，我是星河科技的HR王经理，看了您的信息，想和您聊聊，期待您的回复") && got.contains(ask));

        // sendType "require" marks this text as the answer to a resume request; the adapter test
        // maps it to row kind 6.
        workerSide.send(bossId, "简历已发送！", "type", 1, "jdId", ((List<?>) boss.get("jobs")).get(0), "rsId", worker.get("resume_id"),
                "sendType", "require", "bossOrWorker", 2);
        assertTrue(ChatRun.waitFor(() -> ChatRun.shows(chat, "简历已发送！"), 5000));
        // Drawn as the "resume sent" hint, not as a bubble.
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).stream().anyMatch(m -> "简历已发送！".equals(m.getMsg()) && m.getType() == 6), 3000));
    }

    /** J46's branches: a boss with no email is asked for a valid one before the request goes out; a boss with no job gets the hint to post one. */
    @Test
    public void bossWithoutEmailGivesOneAndBossWithoutJobIsSentToPostOne() throws Exception {
        Map<String, Object> worker = ChatRun.worker("李雷");
        // An empty email stands for none. The second boss below has no job titles at all, so his
        // "jobs" list is empty.
        Map<String, Object> boss = ChatRun.boss("王经理", "", "Java工程师");
        Map<String, Object> jobless = ChatRun.boss("赵总", "");
        Activity resume = ChatRun.resumeFromHome(ChatRun.login(boss), worker.get("resume_id"));
        AppRun.click(resume, R.id.btn_goChat);
        Activity chat = ChatRun.next(5000);
        assertEquals(ConversationAct.class, chat.getClass());
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).size() > 1, 5000));

        // With no email on file, the send/receive-resume button opens an input dialog first, and
        // the request waits behind it.
        AppRun.click(chat, com.liu.chat.act.R.id.tv_send_receive_resume);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(com.liu.chat.act.R.id.et_dialog)).setText("not-an-email");
        ask.findViewById(com.liu.chat.act.R.id.btn_dialog_positive).performClick();
        // An invalid address only raises a toast; the dialog stays open, so the same dialog's
        // field is filled again below.
        assertEquals("请输入合法邮箱！", ShadowToast.getTextOfLatestToast());
        ((TextView) ask.findViewById(com.liu.chat.act.R.id.et_dialog)).setText("hr@xinghe.com");
        ask.findViewById(com.liu.chat.act.R.id.btn_dialog_positive).performClick();
        String request = "我想获取您的完整简历，您是否同意？";
        assertTrue(ChatRun.waitFor(() -> ChatRun.messages(chat).stream().anyMatch(m -> request.equals(m.getMsg()) && m.getSuccessOrFailure() == 1), 5000));
        assertTrue(new ChatRun.Peer(worker).textsFrom(boss.get("im_id").toString()).contains(request));
        // The valid email was saved to the boss's profile on the server, as a fresh getUserInfo
        // for his uid shows.
        assertEquals("hr@xinghe.com", ChatRun.data(ChatRun.call(l -> UserService.getUserInfo(Integer.parseInt(boss.get("uid").toString()), l))).get("email"));

        resume = ChatRun.resumeFromHome(ChatRun.login(jobless), worker.get("resume_id"));
        AppRun.click(resume, R.id.btn_goChat);
        // A boss with no posted job is sent to the page that hints at posting one, not to a chat.
        assertEquals(BossJdEmptyHintAct.class, ChatRun.next(3000).getClass());
    }

    /** J17: after creating the resume, the worker is offered nine recommended jobs and greets the ticked ones in one go. */
    @Test
    public void workerGreetsSeveralRecommendedJobsAtOnce() throws Exception {
        String[] titles = {"职位1", "职位2", "职位3", "职位4", "职位5", "职位6", "职位7", "职位8", "职位9"};
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", titles);
        Map<String, Object> worker = ChatRun.worker("李雷");
        // What InfoEditAct leaves behind when it has just created the resume.
        RuntimeEnvironment.getApplication().getSharedPreferences("workHome", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
        Activity screen = ChatRun.login(worker);
        // If login already ended on the group-send screen, that screen is used; otherwise the next
        // started screen is awaited.
        Activity group = screen instanceof GroupSendMessageAct ? screen : ChatRun.next(8000);
        assertEquals(GroupSendMessageAct.class, group.getClass());
        GridView grid = (GridView) group.findViewById(R.id.gridview);
        // Nine jobs are posted and nine are offered.
        assertEquals(9, grid.getAdapter().getCount());
        // The ninth item is unticked through a fresh view of that cell. The checkbox id comes from
        // the guide library's R class, which is how this layout names it.
        String skipped = ((Map<?, ?>) grid.getAdapter().getItem(8)).get("title").toString();
        ((CheckBox) grid.getAdapter().getView(8, null, grid).findViewById(com.app.hubert.guide.R.id.checkbox)).setChecked(false);
        // The looper is run for a second so the screen can settle before the send tap.
        ChatRun.waitFor(() -> false, 1000);
        AppRun.click(group, R.id.btn_group_send);
        // Sending greets each ticked job in turn, and the screen finishes when done, so the wait
        // allows up to forty seconds.
        assertTrue(ChatRun.waitFor(group::isFinishing, 40000));

        List<String> got = new ChatRun.Peer(boss).textsFrom(worker.get("im_id").toString());
        for (String title : titles) {
            // Each greeting must appear exactly once, and the unticked job's greeting must not
            // appear, so no job is greeted twice.
            assertEquals(got.toString(), title.equals(skipped) ? 0 : 1,
                    got.stream().filter(("您好，我对您发布的" + title + "很感兴趣，想和您聊聊，期待您的回复")::equals).count());
        }
        // Eight greetings: nine jobs minus the unticked one.
        assertEquals("8", ChatRun.data(ChatRun.call(CollectService::getChatAndCollect)).get("MyCommunicateCount").toString());
    }

    /** J17 with fewer than nine jobs: the home's page of a boss's three jobs is offered whole, and each is greeted. */
    @Test
    public void workerGreetsFewerThanNineRecommendedJobs() throws Exception {
        String[] titles = {"职位1", "职位2", "职位3"};
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", titles);
        Map<String, Object> worker = ChatRun.worker("李雷");
        Activity main = ChatRun.login(worker);
        ListView home = ChatRun.list(main, R.id.worker_home_pullList);
        List<String> ids = ((List<?>) boss.get("jobs")).stream().map(String::valueOf).collect(Collectors.toList());
        ArrayList<Object> jobs = new ArrayList<>();
        // The list is cleared on every poll so that rows found on an earlier pass are not counted
        // twice; the wait ends when exactly the boss's three jobs are on the home list.
        assertTrue(ChatRun.waitFor(() -> {
            jobs.clear();
            ChatRun.<Object>rows(home).stream().filter(r -> r instanceof Map && ids.contains(String.valueOf(((Map<?, ?>) r).get("id"))))
                    .forEach(jobs::add);
            return jobs.size() == 3;
        }, 10000));
        // The group-send screen is started directly with the three job maps under "map" and type
        // 44, as the home screen's data would hand them over.
        Activity group = ChatRun.launch(new Intent(main, GroupSendMessageAct.class).putExtra("map", jobs).putExtra("type", 44));
        GridView grid = (GridView) group.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        ChatRun.waitFor(() -> false, 1000);
        AppRun.click(group, R.id.btn_group_send);
        assertTrue(ChatRun.waitFor(group::isFinishing, 20000));

        List<String> got = new ChatRun.Peer(boss).textsFrom(worker.get("im_id").toString());
        for (String title : titles) {
            assertTrue(got.toString(), got.contains("您好，我对您发布的" + title + "很感兴趣，想和您聊聊，期待您的回复"));
        }
    }

    /** J52: two bosses write to the worker; the message tab lists both with their unread counts and the badge; reading, pinning and deleting follow. */
    @Test
    public void conversationListOpensPinsAndDeletesAndCountsUnread() throws Exception {
        Map<String, Object> bossA = ChatRun.boss("王经理", "a@xinghe.com", "Java工程师");
        Map<String, Object> bossB = ChatRun.boss("赵总", "b@xinghe.com", "测试工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        String workerId = worker.get("im_id").toString();
        Activity main = ChatRun.login(worker);
        AppRun.click(main, R.id.main_tab_msg);
        ChatRun.Peer a = new ChatRun.Peer(bossA), b = new ChatRun.Peer(bossB);
        Object jobA = ((List<?>) bossA.get("jobs")).get(0), jobB = ((List<?>) bossB.get("jobs")).get(0);
        // The first boss sends two messages and the second boss sends one, so three unread
        // messages are expected across the message tab.
        a.send(workerId, "你好", "type", 1, "jdId", jobA, "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        a.send(workerId, "方便聊聊吗", "type", 1, "jdId", jobA, "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        b.send(workerId, "看了您的简历", "type", 1, "jdId", jobB, "rsId", worker.get("resume_id"), "bossOrWorker", 1);

        ListView list = ChatRun.list(main, R.id.msg_list);
        // The badge's number is the first child of the main_msg_num container.
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.main_msg_num)).getChildAt(0);
        assertTrue(ChatRun.waitFor(() -> ChatRun.<ChatMsg>rows(list).stream().mapToInt(ChatMsg::getUnReadNum).sum() == 3, 8000));
        List<ChatMsg> rows = ChatRun.rows(list);
        // The second boss wrote last and is listed first with 1 unread; the first boss follows
        // with 2 unread.
        assertEquals("赵总", rows.get(0).getName());
        assertEquals(1, rows.get(0).getUnReadNum());
        assertEquals("王经理", rows.get(1).getName());
        assertEquals(2, rows.get(1).getUnReadNum());
        // The badge is set with the list; it is laid out on the next frame.
        assertTrue(ChatRun.waitFor(() -> badge.isShown() && badge.getGlobalVisibleRect(new Rect()), 2000));
        assertEquals("3", badge.getText().toString());

        ChatRun.<ChatMsg>tap(list, m -> "王经理".equals(m.getName()), false);
        Activity chat = ChatRun.next(3000);
        assertEquals(ConversationAct.class, chat.getClass());
        assertTrue(ChatRun.shows(chat, "你好") && ChatRun.shows(chat, "方便聊聊吗"));
        AppRun.click(chat, com.liu.chat.act.R.id.chat_back);
        // Screens here are built one by one, so the chat's result is handed to the main screen by
        // hand, with code 130 and no data.
        shadowOf(main).receiveResult(chat.getIntent(), 130, null);
        AppRun.idle();
        // Reading the first boss's chat clears that row's count, and the badge drops from 3 to 1,
        // the other boss's one unread.
        assertEquals(0, ChatRun.<ChatMsg>rows(list).stream().filter(m -> "王经理".equals(m.getName())).findFirst().get().getUnReadNum());
        assertEquals("1", badge.getText().toString());

        ChatRun.<ChatMsg>tap(list, m -> "王经理".equals(m.getName()), true);
        // Pinning moves the row to the top and sets its toTop to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.conversation_dialog_top).performClick();
        AppRun.idle();
        assertEquals("王经理", ChatRun.<ChatMsg>rows(list).get(0).getName());
        assertEquals(1, ChatRun.<ChatMsg>rows(list).get(0).getToTop());

        ChatRun.<ChatMsg>tap(list, m -> "赵总".equals(m.getName()), true);
        ShadowDialog.getLatestDialog().findViewById(R.id.conversation_dialog_delete).performClick();
        AppRun.idle();
        assertEquals(1, ChatRun.<ChatMsg>rows(list).size());
        // Deleting a conversation through its dialog removes the row from the list and from
        // ChatDB, which leaves one stored conversation.
        assertEquals(1, new ChatDB(main).queryConversations().size());
    }

    /** J54: a boss's message raises a notification; tapped with the app open it opens the chat from the main screen, with the app left through the launcher; another boss's notification keeps its own chat. */
    @Test
    public void newMessageNotificationOpensTheChat() throws Exception {
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", "Java工程师");
        Map<String, Object> other = ChatRun.boss("赵总", "b@xinghe.com", "测试工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        String workerId = worker.get("im_id").toString(), bossId = boss.get("im_id").toString();
        Object jobId = ((List<?>) boss.get("jobs")).get(0);
        Activity main = ChatRun.login(worker);
        ChatRun.Peer bossSide = new ChatRun.Peer(boss);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        bossSide.send(workerId, "您好，方便面试吗", "type", 1, "jdId", jobId, "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        // The worker is logged in and on the main screen, yet a boss's message still raises
        // exactly one notification.
        assertTrue(ChatRun.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1, 8000));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("王经理", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("您好，方便面试吗"));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainAct.class.getName(), tap.getComponent().getClassName());
        // The notification's intent targets MainAct. With the app open, it is delivered to the
        // running main screen through onNewIntent, and that screen starts the chat.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        Activity chat = ChatRun.next(3000);
        assertEquals(ConversationAct.class, chat.getClass());
        // The chat started for the boss whose message raised the notification.
        assertEquals(bossId, ((ChatMsg) chat.getIntent().getSerializableExtra("chatMsg")).getFriendObjectId());
        assertTrue(ChatRun.shows(chat, "您好，方便面试吗"));
        AppRun.click(chat, com.liu.chat.act.R.id.chat_back);

        // Leaving the app pauses and stops its screens; the next message arrives while none of
        // them is in the foreground.
        ChatRun.leaveApp();
        bossSide.send(workerId, "明天上午十点可以吗", "type", 1, "jdId", jobId, "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        assertTrue(ChatRun.waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("明天上午十点可以吗")), 8000));
        new ChatRun.Peer(other).send(workerId, "看了您的简历", "type", 1, "jdId", ((List<?>) other.get("jobs")).get(0),
                "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        // Two notifications, not three: the first boss's second message replaces his notification,
        // and the other boss gets his own.
        assertTrue(ChatRun.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2, 8000));
        Notification again = null, second = null;
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if ("王经理".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                again = n;
            } else {
                second = n;
            }
        }
        // The first boss's notification text now starts with a bracketed count of 2, in the same
        // "[1条]" form that the next test checks in full.
        assertTrue(again.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("[2"));
        assertEquals(other.get("im_id"), shadowOf(second.contentIntent).getSavedIntent().getStringExtra("conver_friendObjectId"));
        tap = shadowOf(again.contentIntent).getSavedIntent();
        assertEquals(bossId, tap.getStringExtra("conver_friendObjectId"));
        // Tapped from outside the app, this notification goes through WelcomeAct and carries the
        // first boss's id.
        assertEquals(WelcomeAct.class.getName(), tap.getComponent().getClassName());
        Activity screen = ChatRun.launch(tap);
        // Each pass first takes the next screen started within three seconds and keeps it only
        // while the current screen is not yet the chat. The loop ends at the chat or when nothing
        // more starts.
        for (Activity more; (more = ChatRun.next(3000)) != null && !(screen instanceof ConversationAct); ) {
            screen = more;
        }
        assertEquals(ConversationAct.class, screen.getClass());
        assertTrue(ChatRun.shows(screen, "明天上午十点可以吗"));
    }

    /** J53 with J54: a boss's notice about the resume (a text about no job) raises one notification, counted once. */
    @Test
    public void aNoticeWithoutAJobNotifiesOnce() throws Exception {
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", "Java工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        Activity main = ChatRun.login(worker);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The boss card is sent as the "user" attribute, a JSON object, alongside sub_type 4, jdId
        // 0 and jdCount 1.
        Map<String, Object> bossCard = ChatRun.map("name", "王经理", "avatar", "", "uid", boss.get("uid"), "token", "", "cp_name", "星河科技");
        new ChatRun.Peer(boss).send(worker.get("im_id").toString(), "查看了你的简历", "type", 1, "sub_type", 4, "jdId", 0, "bossOrWorker", 1,
                "jdCount", 1, "user", new JSONObject(bossCard));
        assertTrue(ChatRun.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1, 8000));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("王经理", shown.extras.getString(Notification.EXTRA_TITLE));
        // The whole notification text is checked: a count of one in brackets, then the message.
        assertEquals("[1条]查看了你的简历", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** J16: a pushed message marked show=1 is not a chat: the worker's home shows its picture in a popup. */
    @Test
    public void pushedAdShowsAPopupOnTheWorkersHome() throws Exception {
        // A boss account with no jobs and no email plays the sender of the pushed message.
        Map<String, Object> service = ChatRun.boss("小职", "");
        Map<String, Object> worker = ChatRun.worker("李雷");
        Activity main = ChatRun.login(worker);
        // The text is itself JSON naming a picture. With bossOrWorker 3 and show 1, the worker's
        // home shows it in a popup and does not open a chat.
        new ChatRun.Peer(service).send(worker.get("im_id").toString(), "{\"pic\":\"http://jobsite.example/img/ad.png\"}",
                "type", 1, "jdId", 0, "bossOrWorker", 3, "show", 1);
        assertTrue(ChatRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 8000));
        PopupWindow ad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(ad.getContentView().findViewById(R.id.iv_image).isShown());
        // No conversation is stored for the pushed message.
        assertTrue(new ChatDB(main).queryConversations().isEmpty());
        ad.getContentView().findViewById(R.id.iv_cancle).performClick();
        assertTrue(!ad.isShowing());
    }

    /** J53: system messages show in the message tab's header and list and count on its badge; each kind opens its page (worker: 4 via the boss's jobs, 5 the job; boss: 3 the resume). */
    @Test
    public void systemMessagesOpenWhatTheyAreAbout() throws Exception {
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", "Java工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        Object jobId = ((List<?>) boss.get("jobs")).get(0);
        Map<String, Object> bossCard = ChatRun.map("name", "王经理", "avatar", "", "uid", boss.get("uid"), "token", "", "cp_name", "星河科技");
        Map<String, Object> job = ChatRun.map("id", jobId, "title", "Java工程师", "salary", "5K-10K", "work_year", "1-3年", "city", "北京", "education", "本科");
        Activity main = ChatRun.login(worker);
        AppRun.click(main, R.id.main_tab_msg);
        ChatRun.Peer bossSide = new ChatRun.Peer(boss);
        final String workerId = worker.get("im_id").toString();
        // A chat about the job first: the notice about the same job (5) counts once, on the notices only.
        bossSide.send(workerId, "你好", "type", 1, "jdId", jobId, "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        ListView chats = ChatRun.list(main, R.id.msg_list);
        // The chat about the job must be listed before the notices are sent, so that the notice
        // about the same job finds it already there.
        assertTrue(ChatRun.waitFor(() -> ChatRun.<ChatMsg>rows(chats).size() == 1, 8000));
        // Two notices follow, sub_type 4 with a boss card and sub_type 5 with the card and a job,
        // both with jdId 0.
        bossSide.send(workerId, "查看了你的简历", "type", 1, "sub_type", 4, "jdId", 0, "bossOrWorker", 1, "jdCount", 1, "user", new JSONObject(bossCard));
        bossSide.send(workerId, "发布了新职位", "type", 1, "sub_type", 5, "jdId", 0, "bossOrWorker", 1, "user", new JSONObject(bossCard), "jd", new JSONObject(job));
        TextView unread = (TextView) main.findViewById(R.id.msg_container).findViewById(R.id.msg_list_item_num);
        // The system header above the chat list shows the two notices as unread.
        assertTrue(ChatRun.waitFor(() -> main.findViewById(R.id.msg_container).isShown() && "2".equals(unread.getText().toString()), 8000));
        List<ChatMsg> rows = ChatRun.rows(chats);
        // The chat row stays one conversation with 1 unread, so neither notice was added to it.
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getUnReadNum());
        TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.main_msg_num)).getChildAt(0);
        // The badge sums the chat's 1 and the header's 2, giving 3.
        assertTrue(badge.isShown() && "3".equals(badge.getText().toString()));

        main.findViewById(R.id.msg_container).performClick();
        Activity system = ChatRun.next(3000);
        assertEquals(NotificationMsgListAct.class, system.getClass());
        ListView list = ChatRun.list(system, R.id.notification_list);
        assertEquals(2, ChatRun.<ChatMsg>rows(list).size());
        // The sub_type 5 notice opens the job's detail with type 48 and the job's map.
        ChatRun.<ChatMsg>tap(list, m -> m.getSubType() == 5, false);
        Activity jobPage = ChatRun.next(3000);
        assertEquals(BossJDDetailAct.class, jobPage.getClass());
        assertEquals(48, jobPage.getIntent().getIntExtra("type", -1));
        assertEquals(jobId.toString(), ((Map<?, ?>) jobPage.getIntent().getSerializableExtra("map")).get("id").toString());

        // The sub_type 4 notice opens a job picker. Picking its first job sets a result that is
        // handed to the notice list by hand, which then opens that job's detail.
        ChatRun.<ChatMsg>tap(list, m -> m.getSubType() == 4, false);
        Activity pick = ChatRun.next(3000);
        assertEquals(WorkerSelectJDAct.class, pick.getClass());
        ListView jobs = (ListView) pick.findViewById(R.id.boss_select_jd_list);
        assertTrue(ChatRun.waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() > 0, 5000));
        jobs.performItemClick(null, 0, 0);
        shadowOf(system).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Activity picked = ChatRun.next(3000);
        assertEquals(BossJDDetailAct.class, picked.getClass());
        assertEquals(jobId.toString(), ((Map<?, ?>) picked.getIntent().getSerializableExtra("map")).get("id").toString());
        // By now every stored system message reads as 0 unread.
        assertTrue(new ChatDB(system).querySystemMessages().stream().allMatch(m -> m.getUnReadNum() == 0));

        // On the boss's side, a worker's sub_type 3 notice carries the worker card and the resume
        // map.
        Activity bossMain = ChatRun.login(boss);
        AppRun.click(bossMain, R.id.main_tab_msg);
        Map<String, Object> workerCard = ChatRun.map("name", "李雷", "avatar", "", "uid", worker.get("uid"), "token", "");
        Map<String, Object> rs = ChatRun.map("id", worker.get("resume_id"), "title", "Java开发", "salary", "5K-10K", "work_year", "1-3年", "city", "北京", "education", "本科");
        new ChatRun.Peer(worker).send(boss.get("im_id").toString(), "查看了你的职位", "type", 1, "sub_type", 3, "jdId", jobId, "bossOrWorker", 2,
                "user", new JSONObject(workerCard), "rs", new JSONObject(rs));
        assertTrue(ChatRun.waitFor(() -> bossMain.findViewById(R.id.msg_container).isShown(), 8000));
        bossMain.findViewById(R.id.msg_container).performClick();
        Activity bossSystem = ChatRun.next(3000);
        ChatRun.<ChatMsg>tap(ChatRun.list(bossSystem, R.id.notification_list), m -> m.getSubType() == 3, false);
        Activity resume = ChatRun.next(3000);
        assertEquals(WorkerResumeDetailAct.class, resume.getClass());
        // The resume detail opens with type 76 and the resume id as an int extra.
        assertEquals(76, resume.getIntent().getIntExtra("type", -1));
        assertEquals(worker.get("resume_id").toString(), String.valueOf(resume.getIntent().getIntExtra("id", -1)));
    }

    /** J53 from the server: a boss views and collects a worker's resume; the worker's system messages list both, and the collect opens his jobs. */
    @Test
    public void aBossViewingAndCollectingAResumeNoticesTheWorker() throws Exception {
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", "Java工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        Activity resume = ChatRun.resumeFromHome(ChatRun.login(boss), worker.get("resume_id"));
        // Collecting the worker's resume from the boss's resume page is the action this test
        // expects the server to turn into notices.
        AppRun.click(resume, R.id.public_job_collect);
        // The method reference looks up the view once, and the wait then polls its selected state.
        assertTrue(ChatRun.waitFor(resume.findViewById(R.id.public_job_collect)::isSelected, 5000));

        Activity main = ChatRun.login(worker);
        AppRun.click(main, R.id.main_tab_msg);
        TextView unread = (TextView) main.findViewById(R.id.msg_container).findViewById(R.id.msg_list_item_num);
        // Two notices reach the worker from the viewing and the collecting, so the header shows 2
        // unread.
        assertTrue(ChatRun.waitFor(() -> main.findViewById(R.id.msg_container).isShown() && "2".equals(unread.getText().toString()), 8000));
        main.findViewById(R.id.msg_container).performClick();
        Activity system = ChatRun.next(3000);
        ListView list = ChatRun.list(system, R.id.notification_list);
        // Both notice rows, sub_types 2 and 4, show the company's full name with the boss's name,
        // and a job count of one, since the boss posted one job.
        for (int subType : new int[]{2, 4}) {
            View row = ChatRun.<ChatMsg>row(list, m -> m.getSubType() == subType);
            assertEquals("北京星河科技有限公司 王经理", ((TextView) row.findViewById(R.id.noti_list_msg_title)).getText().toString());
            assertEquals("共1个职位", ((TextView) row.findViewById(R.id.noti_list_msg_positionNum)).getText().toString());
        }
        ChatRun.<ChatMsg>tap(list, m -> m.getSubType() == 2, false);
        Activity pick = ChatRun.next(3000);
        ListView jobs = (ListView) pick.findViewById(R.id.boss_select_jd_list);
        // The sub_type 2 notice opens the boss's job picker, which lists his single job.
        assertTrue(ChatRun.waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 1, 5000));
    }

    /** J51: the worker's interview request is listed under 全部 and 未处理 and opens its timeline; the boss's notice about it in the chat opens it too. */
    @Test
    public void interviewInvitationsAreListedByStateAndOpenTheirDetail() throws Exception {
        Map<String, Object> boss = ChatRun.boss("王经理", "hr@xinghe.com", "Java工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        Object jobId = ((List<?>) boss.get("jobs")).get(0);
        Activity main = ChatRun.login(worker);
        // The interview request is made through JDService as the logged-in worker; its id is used
        // below as the chat message's yms attribute.
        String inviteId = ChatRun.data(ChatRun.call(l -> JDService.invite(jobId.toString(), l))).get("id").toString();

        AppRun.click(main, R.id.main_tab_self);
        AppRun.click(main, R.id.tv_interview);
        Activity invites = ChatRun.next(3000);
        assertEquals(InviteListAct.class, invites.getClass());
        TabLayout tabs = (TabLayout) invites.findViewById(R.id.tl_title);
        assertEquals("全部 未处理 处理中 已结束", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " "
                + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        ViewPager pager = (ViewPager) invites.findViewById(R.id.viewpager);
        // The page's list is looked up by id only once it exists and holds the one request.
        assertTrue(ChatRun.waitFor(() -> invites.findViewById(R.id.lv_viewpager) != null
                && ((ListView) invites.findViewById(R.id.lv_viewpager)).getAdapter().getCount() == 1, 5000));
        ListView list = (ListView) invites.findViewById(R.id.lv_viewpager);
        int[] expected = {1, 1, 0, 0};
        // The tabs are selected from last to first, so the loop ends on tab 0. The same list view,
        // found once, is read after each switch, giving counts 0, 0, 1, 1 for tabs 3 to 0.
        for (int tab = 3; tab >= 0; tab--) {
            tabs.getTabAt(tab).select();
            AppRun.idle();
            assertEquals("tab " + tab, expected[tab], list.getAdapter().getCount());
        }
        assertEquals(0, pager.getCurrentItem());
        list.performItemClick(null, 0, 0);
        Activity detail = ChatRun.next(3000);
        assertEquals(InviteDetailAct.class, detail.getClass());
        assertEquals("Java工程师", ((TextView) detail.findViewById(R.id.tv_title_jd)).getText().toString());
        // The new request's detail shows the job title and the not-yet-handled state.
        assertEquals("【未处理】", ((TextView) detail.findViewById(R.id.tv_feedbackWord)).getText().toString());

        // The "type" attribute of -1 makes the message a notice about the request named by yms
        // rather than a plain text.
        new ChatRun.Peer(boss).send(worker.get("im_id").toString(), "王经理已收到您的面试申请", "type", -1, "yms", inviteId, "jdId", jobId,
                "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        AppRun.click(main, R.id.main_tab_msg);
        ListView conversations = ChatRun.list(main, R.id.msg_list);
        assertTrue(ChatRun.waitFor(() -> ChatRun.<ChatMsg>rows(conversations).size() == 1, 8000));
        ChatRun.<ChatMsg>tap(conversations, m -> true, false);
        Activity chat = ChatRun.next(3000);
        // Tapping the notice row (msgType -1) in the chat opens the same request's detail, this
        // time with type 156.
        assertTrue(ChatRun.<ChatMsg>tap(ChatRun.list(chat, CHAT_LIST), m -> m.getMsgType() == -1, false));
        Activity fromChat = ChatRun.next(3000);
        assertEquals(InviteDetailAct.class, fromChat.getClass());
        assertEquals(156, fromChat.getIntent().getIntExtra("type", -1));
        // The detail loads the title asynchronously, so the test waits for it to appear.
        assertTrue(ChatRun.waitFor(() -> "Java工程师".equals(((TextView) fromChat.findViewById(R.id.tv_title_jd)).getText().toString()), 5000));
    }

    /**
     * Builds a ChatMsg for ChatDB and adapter tests. The friend's id doubles as the display name,
     * and objectId is the account that owns the row.
     */
    private static ChatMsg msg(String friend, String me, int jdId, int bossOrWorker, int msgType, String text, long date) {
        ChatMsg m = new ChatMsg();
        m.setFriendObjectId(friend);
        m.setObjectId(me);
        m.setName(friend);
        m.setJdId(jdId);
        m.setBossOrWorker(bossOrWorker);
        m.setMsgType(msgType);
        m.setMsg(text);
        m.setDate(date);
        return m;
    }

    /** ChatDB: one conversation per friend, account and job, listed for the current account and role, pinned first; unread counts; system messages apart. */
    @Test
    public void chatStoreKeepsConversationsUnreadCountsAndPins() throws Exception {
        Map<String, Object> worker = ChatRun.worker("李雷");
        String mobile = worker.get("mobile").toString();
        boolean[] in = new boolean[1];
        // The IM account is logged in with the mobile and its MD5 as password, so that AVUser has
        // a current user whose objectId owns the rows below.
        IMUserService.login(mobile, MD5Utils.getMD5Str(mobile), new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                in[0] = e == null;
            }
        });
        assertTrue(ChatRun.waitFor(() -> in[0], 5000));
        // Role 1 makes the current user a worker, which decides which conversations the store
        // lists.
        IMClientService.getInstance().setUserInfo("李雷", "", 1);
        String me = AVUser.getCurrentUser().getObjectId();
        ChatDB db = new ChatDB(RuntimeEnvironment.getApplication());

        // The second message of this conversation (friend, account and job 1) joins the first one;
        // bossA's job 2 row starts a separate conversation.
        db.insertMsg(msg("bossA", me, 1, 1, 1, "a1", 1000));
        db.insertMsg(msg("bossA", me, 1, 1, 1, "a2", 1500));
        db.insertMsg(msg("bossA", me, 2, 1, 1, "a-job2", 3000));
        db.insertMsg(msg("bossB", me, 1, 3, 1, "b1", 4000));
        // This row is from the other role (bossOrWorker 2), and the next one belongs to another
        // account; neither is listed.
        db.insertMsg(msg("bossC", me, 1, 2, 1, "as a boss", 5000));
        db.insertMsg(msg("bossD", "someone-else", 1, 1, 1, "not mine", 6000));
        List<ChatMsg> list = db.queryConversations();
        // Three conversations, latest first: bossB at 4000, bossA's job 2 at 3000, bossA's job 1
        // at 1500.
        assertEquals(3, list.size());
        assertEquals("bossB", list.get(0).getFriendObjectId());
        assertEquals(2, list.get(1).getJdId());
        assertEquals(1, list.get(2).getJdId());
        assertEquals(2, db.query("bossA", 1, 0).size());

        // As the test asserts, calls with 1 and then 5 leave the count at 2, a call with 1 gives
        // bossB 1 unread, and a call with 0 clears the count.
        db.updateUnReadNum(1, "bossA", me, 1);
        db.updateUnReadNum(5, "bossA", me, 1);
        db.updateUnReadNum(1, "bossB", me, 1);
        list = db.queryConversations();
        assertEquals(2, list.get(2).getUnReadNum());
        assertEquals(1, list.get(0).getUnReadNum());
        db.updateUnReadNum(0, "bossA", me, 1);
        assertEquals(0, db.queryConversations().get(2).getUnReadNum());

        long pinned = list.get(2).getId();
        // Pinning lifts the job 1 conversation above bossB; unpinning restores date order;
        // deleting it also removes its messages from query.
        assertTrue(db.toTopOrCancel(pinned, true));
        assertEquals(pinned, db.queryConversations().get(0).getId());
        assertTrue(db.toTopOrCancel(pinned, false));
        assertEquals("bossB", db.queryConversations().get(0).getFriendObjectId());
        assertTrue(db.deleteConversation(pinned));
        assertEquals(2, db.queryConversations().size());
        assertTrue(db.query("bossA", 1, 0).isEmpty());

        ChatMsg system = msg("bossA", me, 1, 1, 1, "发布了新职位", 7000);
        system.setSubType(5);
        system.setJd(new JD());
        // A system message (sub_type 5 with a JD) makes insertMsg return 0 and is kept apart from
        // the conversations, so their count stays at 2.
        assertEquals(0, db.insertMsg(system));
        system.setDate(8000);
        db.insertMsg(system);
        assertEquals(2, db.queryConversations().size());
        ChatMsg header = db.querySystemConversation();
        // Two inserts with different dates give the system header 2 unread, and one update with
        // the header's id takes it to 1.
        assertEquals(2, header.getUnReadNum());
        db.updateSyetemMessageUnReadNum((int) header.getId());
        assertEquals(1, db.querySystemConversation().getUnReadNum());

        // An install at version 4 (no sendType, wx, yms or ly yet; with or without the system table) opens upgraded.
        Context app = RuntimeEnvironment.getApplication();
        for (boolean hadSystemTable : new boolean[]{false, true}) {
            // The database file is deleted first so that each pass starts from the old schema
            // alone, without the rows and tables of earlier steps.
            app.deleteDatabase("leancloud.db");
            SQLiteDatabase old = app.openOrCreateDatabase("leancloud.db", Context.MODE_PRIVATE, null);
            old.execSQL("create table t_conversation(_id integer primary key autoincrement, friendObjectId text, objectId text,"
                    + " jdId integer, name text, unReadNum int, bossOrWorker int, avatar text, toTop int, rsId int)");
            old.execSQL("create table t_message(_id integer primary key autoincrement, cId integer, msg text, msgType int,"
                    + " date long, type integer, successOrFailure int, second int)");
            if (hadSystemTable) {
                old.execSQL("create table t_systemmessage(_id integer primary key autoincrement, friendObjectId text, objectId text,"
                        + " name text, msg text, uid integer, avatar text, token text, cp text, jdCount integer, jdId integer, rsId integer,"
                        + " jdName text, salary text, year text, education text, city text, date long, type integer, unReadNum integer,"
                        + " bossOrWorker integer)");
            }
            // The file is marked as version 4 before ChatDB opens it; the checks below expect
            // inserts and queries to work on the newer columns.
            old.setVersion(4);
            old.close();
            ChatDB upgraded = new ChatDB(app);
            upgraded.insertMsg(system);
            upgraded.insertMsg(msg("bossA", me, 1, 1, 1, "a1", 1000));
            assertEquals("发布了新职位", upgraded.querySystemConversation().getMsg());
            // The freshly built file holds only the message inserted here, so there is exactly one
            // conversation.
            assertEquals(1, upgraded.queryConversations().size());
        }
    }

    /** ChatMessageAdapter's row kinds: job or resume card, system notice, left and right bubbles, the resume request with its buttons, its answer as a hint, and the empty row. */
    @Test
    public void chatRowsAreChosenByMessageKindSideAndSendType() {
        // As a boss (role 2), a job card (msgType 0 with a JD) is row kind 0, and it becomes kind
        // 4 once the JD has a resume name.
        IMClientService.getInstance().setUserInfo("王经理", "", 2);
        List<ChatMsg> rows = new ArrayList<>();
        ChatMessageAdapter adapter = new ChatMessageAdapter(RuntimeEnvironment.getApplication(), rows, null);
        ChatMsg card = msg("w", "me", 1, 1, 0, "{}", 0);
        card.setJd(new JD());
        rows.add(card);
        assertEquals(0, adapter.getItemViewType(0));
        card.getJd().setRsName("李雷");
        assertEquals(4, adapter.getItemViewType(0));
        // As a worker (role 1), the same card returns to kind 0.
        IMClientService.getInstance().setUserInfo("李雷", "", 1);
        assertEquals(0, adapter.getItemViewType(0));

        Object[][] cases = {
                // msgType, type (0 received, 1 mine), sendType, text, yms, ly -> row kind from the first call on, type afterwards
                {-1, 0, "common", "{}", "no", "no", 1, 0},
                {-1, 0, "common", "邀请", "12", "no", 2, 0},
                {-1, 0, "common", "留言", "no", "1", 2, 0},
                {1, 0, "common", "你好", "no", "no", 2, 0},
                {1, 1, "common", "你好", "no", "no", 3, 1},
                {2, 0, "common", "/a.amr", "no", "no", 2, 0},
                {3, 1, "common", "file:///p.jpg", "no", "no", 3, 1},
                {1, 0, "send", "我想发送我的简历给您，您是否同意？", "no", "no", 5, 5},
                {1, 0, "require", "简历已发送！", "no", "no", 6, 6},
                {1, 0, "send", "请求已拒绝！", "no", "no", 6, 6},
                {1, 1, "require", "我想获取您的完整简历，您是否同意？", "no", "no", 6, 6},
                {1, 1, "empty", "", "no", "no", 7, 7},
        };
        // Each case replaces row 0 and asks for its kind twice, checking type in between: the
        // first call may rewrite type, and the second must still give the same kind. For example,
        // a received "send" request rewrites type to 5 and stays kind 5.
        for (Object[] c : cases) {
            ChatMsg m = msg("b", "me", 1, 1, (Integer) c[0], (String) c[3], 0);
            m.setType((Integer) c[1]);
            m.setSendType((String) c[2]);
            m.setYms((String) c[4]);
            m.setLy((String) c[5]);
            rows.set(0, m);
            String what = Arrays.toString(c);
            assertEquals(what, c[6], adapter.getItemViewType(0));
            assertEquals(what, c[7], m.getType());
            assertEquals(what, c[6], adapter.getItemViewType(0));
        }
        // The adapter's isSysInfo flag is set by the end of the cases.
        assertTrue(adapter.isSysInfo);
    }

    /** The IM session: when the same account opens a client on another device, this one goes offline (4111) and says so. */
    @Test
    public void loggingInOnAnotherDeviceTakesTheChatSessionOver() throws Exception {
        Map<String, Object> worker = ChatRun.worker("李雷");
        ChatRun.login(worker);
        // A forced session for the worker's IM id, opened on the peer's side, pushes the app's
        // client offline.
        new ChatRun.Peer(worker, true);
        Activity notice = ChatRun.next(5000);
        // The app's reaction to going offline is to start OtherLoginAct.
        assertEquals(OtherLoginAct.class, notice.getClass());
    }
}
