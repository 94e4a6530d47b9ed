package com.valtavo.hc.zhipin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.liu.chat.entity.ChatMsg;
import com.valtavo.hc.zhipin.act.ConversationAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final int CHAT_LIST = com.liu.chat.act.R.id.chat_list;

    @Before
    public void backend() {
        AppRun.startBackend();
    }

    /** J20: from a job on the home list, the worker greets its boss, types, picks an emoji and a common phrase; the boss answers. */
    @Test
    public void workerChatsWithAJobsBoss() throws Exception {
        Map<String, Object> boss = ChatRun.boss("王经理", "Java工程师");
        Map<String, Object> worker = ChatRun.worker("李雷");
        String bossId = boss.get("im_id").toString(), workerId = worker.get("im_id").toString();
        Object jobId = ((List<?>) boss.get("jobs")).get(0);
        Activity main = ChatRun.login(worker);
        assertEquals(MainAct.class, main.getClass());

        ListView home = ChatRun.list(main, R.id.worker_home_pullList);
        assertTrue(ChatRun.waitFor(() -> ChatRun.<Object>rows(home).stream().anyMatch(r -> r instanceof Map && jobId.toString().equals(String.valueOf(((Map<?, ?>) r).get("id")))), 10000));
        ChatRun.<Object>tap(home, r -> r instanceof Map && jobId.toString().equals(String.valueOf(((Map<?, ?>) r).get("id"))), false);
        Activity detail = ChatRun.next(3000);
        assertEquals(BossJDDetailAct.class, detail.getClass());
        AppRun.click(detail, R.id.public_job_conversation);
        Activity chat = ChatRun.next(5000);
        assertEquals(ConversationAct.class, chat.getClass());

        ChatRun.Peer bossSide = new ChatRun.Peer(boss);
        String greeting = "您好，我对您发布的Java工程师很感兴趣，想和您聊聊，期待您的回复";
        assertTrue(ChatRun.waitFor(() -> ChatRun.shows(chat, greeting), 5000));

        AppRun.type(chat, com.liu.chat.act.R.id.textEdit, "请问还招人吗");
        AppRun.click(chat, com.liu.chat.act.R.id.sendBtn);

        AppRun.click(chat, com.liu.chat.act.R.id.showEmotionBtn);
        GridView emojis = (GridView) ((android.view.ViewGroup) chat.findViewById(com.liu.chat.act.R.id.emotionPager)).getChildAt(0);
        String emoji = (String) emojis.getAdapter().getItem(0);
        emojis.performItemClick(null, 0, 0);
        AppRun.click(chat, com.liu.chat.act.R.id.sendBtn);

        AppRun.click(chat, com.liu.chat.act.R.id.btn_changyongyu);
        ListView phrases = (ListView) chat.findViewById(com.liu.chat.act.R.id.lv_cyy);
        assertTrue(ChatRun.waitFor(() -> phrases.getAdapter().getCount() > 0, 5000));
        String phrase = (String) phrases.getAdapter().getItem(0);
        phrases.performItemClick(null, 0, 0);
        assertEquals(phrase, ((TextView) chat.findViewById(com.liu.chat.act.R.id.textEdit)).getText().toString());
        AppRun.click(chat, com.liu.chat.act.R.id.sendBtn);

        assertTrue(ChatRun.waitFor(() -> {
            try {
                return bossSide.textsFrom(workerId).contains(phrase);
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        List<String> got = bossSide.textsFrom(workerId);
        assertTrue(got.toString(), got.contains(greeting) && got.contains("请问还招人吗") && got.contains(emoji));

        bossSide.send(workerId, "还在招，欢迎", "type", 1, "jdId", jobId, "rsId", worker.get("resume_id"), "bossOrWorker", 1);
        assertTrue(ChatRun.waitFor(() -> ChatRun.shows(chat, "还在招，欢迎"), 5000));
        for (ChatMsg m : ChatRun.messages(chat)) {
            if (m.getMsgType() == 1 && m.getType() == 1) {
                assertEquals(m.getMsg(), 1, m.getSuccessOrFailure());
            }
        }
    }
}
