/*
 * Keeps one process-wide chat client session for the current user and routes its incoming
 * messages. init registers this object and two handlers with the IM SDK, open logs the client in
 * under the current user's object id, and getConversation finds or creates a two-member
 * conversation and hands it to a result callback. Messages arrive either live or after an
 * unread-count update, and each one goes through a lookup of the other party's user record into
 * SelfAvUserFindCallback, which builds a ChatMsg from the message attributes. sendMsg then stores
 * it and sends it on to the open chat screen, a notification, an unread count or a counter in
 * shared preferences, judged against the shared active-conversation fields. init must run before
 * open, and open before getConversation, because they set the context, preferences and mClient
 * these steps use.
 */
package com.liu.chat.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMClientOpenOption;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.liu.chat.db.ChatDB;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.entity.JD;
import com.liu.chat.entity.User;
import com.liu.chat.util.DBUserUtils;
import com.liu.chat.util.MessageHelper;
import com.liu.chat.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the client event handler so that, once init registers it, the singleton itself receives
 * connection pause, resume and offline events.
 */
public class IMClientService extends AVIMClientEventHandler {

    private Context context;
    private static IMClientService mService;
    /**
     * Set only by the open callback; while false, close does nothing, so a close before login
     * finishes or after it fails leaves the client alone.
     */
    private boolean isOpen = false;
    private AVIMClient mClient;
    /**
     * Object id of the current user, also used as the IM client id; null until open runs.
     */
    private String mSelfId;
    /**
     * Together with mConversation, mOnResultCallBack and mJdId, this describes the chat currently
     * shown; getConversation sets them and closeConversation clears all but mJdId.
     */
    private String mFriendObjectId;
    /**
     * Overwritten for each incoming message before its user lookup starts.
     */
    private String mOtherObjectId;
    private AVIMConversation mConversation;
    private OnGetConversationResultCallBack mOnResultCallBack;
    /**
     * Job id of the open chat; sendMsg delivers a message to the open screen only when its jdId
     * equals this.
     */
    private int mJdId;
    private int uid;
    private String token;
    private int uid_worker;
    private String token_worker;
    /**
     * Set by setUserInfo; while null, sendMsg never hands messages to the open chat or to
     * onGetMsgCallback.
     */
    private User user;
    private int currentRole;
    private String email;

    private ChatDB mChatDB;

    public void setOnShowNotificationListener(OnShowNotificationListener onShowNotificationListener) {
        this.onShowNotificationListener = onShowNotificationListener;
    }

    private OnShowNotificationListener onShowNotificationListener;

    private OnGetMsgCallback onGetMsgCallback;

    /**
     * Preferences opened in init; the "num" key counts messages whose ly attribute is "1".
     */
    private SharedPreferences sp;
    private int lyNum;
    /**
     * Whether the message being processed was sent by the current user; its value is copied into
     * each SelfAvUserFindCallback when the query starts.
     */
    private boolean isSelf;

    private IMClientService() {

    }

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one, and
     * the private constructor keeps it the only instance.
     */
    public synchronized static IMClientService getInstance() {
        if (mService == null)
            mService = new IMClientService();
        return mService;
    }

    /**
     * Must be called once before any other method; registering a default message handler means
     * messages of every type arrive at IMMessageService.onMessage.
     */
    public void init(Context context) {
        this.context = context;
        AVIMClient.setClientEventHandler(this);
        AVIMMessageManager.registerDefaultMessageHandler(new IMMessageService());
        AVIMMessageManager.setConversationEventHandler(new CustomConversationEventHandler());
        sp = context.getSharedPreferences("LY", Context.MODE_PRIVATE);
    }

    /**
     * Requires a logged-in AVUser, since its object id becomes the client id; single login is
     * forced in the open option, and the callback only records the outcome in isOpen.
     */
    public void open() {
        mSelfId = AVUser.getCurrentUser().getObjectId();
        mClient = AVIMClient.getInstance(mSelfId, "Mobile");
        AVIMClientOpenOption openOption = new AVIMClientOpenOption();
        openOption.setForceSingleLogin(true);
        if (mClient != null) {
            mClient.open(openOption, new AVIMClientCallback() {
                @Override
                public void done(AVIMClient client, AVIMException e) {
                    if (e == null) {
                        isOpen = true;
                        Log.i("open--->", "leancloud登录成功");
                        return;
                    }
                    isOpen = false;
                    Log.i("open--->", "leancloud登录失败");
                }
            });
        }
    }

    /**
     * Passes the callback to the client only after a successful open; otherwise the callback is
     * never called.
     */
    public void close(AVIMClientCallback clientCallback) {
        if (isOpen) {
            mClient.close(clientCallback);
        }
    }

    /**
     * Stores the friend, job id and callback first so createConversation and onConnectionResume
     * can reuse them. The query asks for one conversation whose "m" contains both ids, from the
     * network or else the cache. A hit goes to the callback, no hit creates one, and an error
     * gives the callback null. jdId is not part of the query, so the same conversation is returned
     * for every job with the same friend.
     */
    public void getConversation(String friendObjectId, int jdId, OnGetConversationResultCallBack onResultCallBack) {
        mFriendObjectId = friendObjectId;
        mOnResultCallBack = onResultCallBack;
        mJdId = jdId;
        AVIMConversationQuery acq = mClient.getQuery();
        acq.whereContainsAll("m", Arrays.asList(friendObjectId, mSelfId));
        acq.setLimit(1);
        acq.setQueryPolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        acq.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                if (e == null) {
                    if (conversations.size() == 0) {
                        createConversation();
                    } else {
                        mConversation = conversations.get(0);
                        if (mOnResultCallBack != null) {
                            mOnResultCallBack.result(mConversation);
                        }
                    }
                } else {
                    if (mOnResultCallBack != null) {
                        mOnResultCallBack.result(null);
                    }
                }
            }
        });
    }

    /**
     * Relies on mFriendObjectId set by getConversation; creates a conversation with an empty name
     * and no attributes, then reports it or null to the stored callback.
     */
    private void createConversation() {
        mClient.createConversation(Arrays.asList(mFriendObjectId, mSelfId), "", null, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                if (e == null) {
                    mConversation = conversation;
                    if (mOnResultCallBack != null) {
                        mOnResultCallBack.result(mConversation);
                    }
                } else {
                    if (mOnResultCallBack != null) {
                        mOnResultCallBack.result(null);
                    }
                }
            }
        });
    }

    /**
     * After this, the open-chat branch of sendMsg can no longer match, so new messages go to
     * unread counts and notifications instead.
     */
    public void closeConversation() {
        mConversation = null;
        mFriendObjectId = null;
        mOnResultCallBack = null;
    }

    /**
     * Returns null until open has run.
     */
    public String getSelfFrom() {
        return mSelfId;
    }

    public void setOnGetMsgCallback(OnGetMsgCallback onGetMsgCallback) {
        this.onGetMsgCallback = onGetMsgCallback;
    }

    @Override
    public void onConnectionPaused(AVIMClient avimClient) {

    }

    /**
     * Repeats the lookup when a chat was requested but no conversation arrived, for example
     * because the query failed while offline; closeConversation clears the friend id, so nothing
     * is repeated once the chat is closed.
     */
    @Override
    public void onConnectionResume(AVIMClient avimClient) {
        if (mConversation == null && mFriendObjectId != null)
            getConversation(mFriendObjectId, mJdId, mOnResultCallBack);
    }

    @Override
    public void onClientOffline(AVIMClient avimClient, int i) {

    }

    /**
     * Default handler for all incoming message types, registered in init.
     */
    class IMMessageService extends AVIMMessageHandler {

        public IMMessageService() {
        }

        /**
         * Handles a message only when the receiving client belongs to the current user; otherwise
         * that client is closed. For a message the user sent, the other party comes from the
         * conversation members; for any other message it is the sender. The other party's user
         * record is then fetched and SelfAvUserFindCallback continues the work.
         */
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            super.onMessage(message, conversation, client);
            String objectId = AVUser.getCurrentUser().getObjectId();
            if (TextUtils.equals(objectId, client.getClientId())) {
                if (TextUtils.equals(objectId, message.getFrom())) {
                    mOtherObjectId = getOtherObjectId(conversation, objectId);
                    isSelf = true;
                } else {
                    isSelf = false;
                    mOtherObjectId = message.getFrom();
                }
                // An empty id means the conversation does not have exactly two members; such a
                // message is not processed further.
                if (!TextUtils.equals("", mOtherObjectId)) {
                    AVQuery<AVUser> q = AVQuery.getQuery(AVUser.class);
                    List<String> list = new ArrayList<>();
                    list.add(mOtherObjectId);
                    q.whereContainedIn("objectId", list);
                    q.findInBackground(new SelfAvUserFindCallback(isSelf, message, conversation));
                }
            } else {
                client.close(null);
            }


        }

        @Override
        public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            super.onMessageReceipt(message, conversation, client);
        }
    }

    public class CustomConversationEventHandler extends AVIMConversationEventHandler {

        @Override
        public void onLastReadAtUpdated(AVIMClient client, AVIMConversation conversation) {
            super.onLastReadAtUpdated(client, conversation);
        }

        @Override
        public void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members,
                                   String invitedBy) {

        }

        @Override
        public void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy) {
        }

        @Override
        public void onKicked(AVIMClient client, AVIMConversation conversation, String kickedBy) {
        }

        @Override
        public void onInvited(AVIMClient client, AVIMConversation conversation, String operator) {
        }

        /**
         * Fetches the most recent m messages, m being the unread count; with 3 unread, the last 3
         * are fetched. Each one is handled like onMessage, with its own user query, so the order
         * in which they are stored follows the order the queries finish.
         */
        @Override
        public void onUnreadMessagesCountUpdated(final AVIMClient client, final AVIMConversation conversation) {
            super.onUnreadMessagesCountUpdated(client, conversation);
            // The count is narrowed to int because queryMessages takes an int limit.
            int m = (int) conversation.getUnreadMessagesCount();
            conversation.queryMessages(m, new AVIMMessagesQueryCallback() {
                @Override
                public void done(List<AVIMMessage> list, AVIMException e) {
                    if (e == null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            String objectId = AVUser.getCurrentUser().getObjectId();
                            if (TextUtils.equals(objectId, client.getClientId())) {
                                if (TextUtils.equals(objectId, list.get(i).getFrom())) {
                                    mOtherObjectId = getOtherObjectId(conversation, objectId);
                                    isSelf = true;
                                } else {
                                    isSelf = false;
                                    mOtherObjectId = list.get(i).getFrom();
                                }
                                if (!TextUtils.equals("", mOtherObjectId)) {
                                    AVQuery<AVUser> q = AVQuery.getQuery(AVUser.class);
                                    List<String> list2 = new ArrayList<>();
                                    list2.add(mOtherObjectId);
                                    q.whereContainedIn("objectId", list2);
                                    q.findInBackground(new SelfAvUserFindCallback(isSelf, list.get(i), conversation));
                                }
                            } else {
                                client.close(null);
                            }
                        }
                    }
                }
            });

        }

    }

    /**
     * Carries isSelf, the message and the conversation for one query, because the shared fields
     * can change before the query returns.
     */
    class SelfAvUserFindCallback extends FindCallback<AVUser> {

        private boolean isSelf;
        private AVIMMessage message;
        private AVIMConversation conversation;

        public SelfAvUserFindCallback(boolean isSelf, AVIMMessage message, AVIMConversation conversation) {
            this.isSelf = isSelf;
            this.message = message;
            this.conversation = conversation;
        }

        @Override
        public void done(List<AVUser> avs, AVException e) {
            if (e == null) {
                // An empty result leaves the message unprocessed.
                if (avs != null && avs.size() > 0) {
                    try {
                        ChatMsg chatMsg = new ChatMsg();
                        AVUser avUser = avs.get(0);
                        if (isSelf) {
                            chatMsg.setType(1);
                        } else {
                            chatMsg.setType(0);
                        }
                        chatMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
                        chatMsg.setFriendObjectId(avUser.getObjectId());
                        chatMsg.setAvatar(avUser.getString("avatar"));
                        chatMsg.setName(avUser.getString("name"));
                        chatMsg.setDate(message.getTimestamp());
                        chatMsg.setSuccessOrFailure(1);
                        if (message instanceof AVIMTextMessage) {
                            AVIMTextMessage text = (AVIMTextMessage) message;
                            Map<String, Object> map = text.getAttrs();
                            int type = Integer.parseInt(map.get("type").toString());
                            // A type of -1 gives the message a toTop value of 2.
                            if (type == -1) {
                                chatMsg.setToTop(2);
                            }
                            if (map.containsKey("show")) {
                                chatMsg.setShow(Integer.parseInt(map.get("show").toString()));
                            } else {
                                // Without a "show" attribute the value is -1; only 1 sends the
                                // message down the picture-broadcast path in sendMsg.
                                chatMsg.setShow(-1);
                            }
                            if (map.containsKey("sendType")) {
                                chatMsg.setSendType(map.get("sendType").toString());
                            }
                            if (map.containsKey("wx")) {
                                chatMsg.setWx(map.get("wx").toString());
                            }
                            if (map.containsKey("yms")) {
                                chatMsg.setYms(map.get("yms").toString());
                            }
                            if (map.containsKey("ly")) {
                                chatMsg.setLy(map.get("ly").toString());
                            }
                            chatMsg.setJdId(Integer.parseInt(map.get("jdId").toString()));
                            chatMsg.setBossOrWorker(getStatus(isSelf, Integer.parseInt(map.get("bossOrWorker").toString())));
                            if (map.containsKey("rsId")) {
                                chatMsg.setRsId(Integer.parseInt(map.get("rsId").toString()));
                            }
                            // When sub_type is present, name, avatar, uid and token come from the
                            // nested "user" map and replace the values taken from the looked-up
                            // user.
                            if (map.containsKey("sub_type")) {//投简历/申请职位
                                JD jd = new JD();
                                chatMsg.setJd(jd);
                                Map<String, Object> user = (Map<String, Object>) map.get("user");
                                chatMsg.setName(user.get("name").toString());
                                chatMsg.setAvatar(user.get("avatar").toString());
                                chatMsg.setUid(Integer.parseInt(user.get("uid").toString()));
                                chatMsg.setToken(user.get("token").toString());
                                int sub_type = Integer.parseInt(map.get("sub_type").toString());
                                chatMsg.setSubType(sub_type);
                                Map<String, Object> jdMap = null, rsMap = null;
                                if (map.containsKey("jd")) {
                                    jdMap = (Map<String, Object>) map.get("jd");
                                    // The nested jd id replaces the top-level jdId read above, and
                                    // likewise rs id replaces rsId.
                                    chatMsg.setJdId(Integer.parseInt(jdMap.get("id").toString()));
                                }
                                if (map.containsKey("rs")) {
                                    rsMap = (Map<String, Object>) map.get("rs");
                                    chatMsg.setRsId(Integer.parseInt(rsMap.get("id").toString()));
                                }
                                if (map.containsKey("jdCount")) {//获取该简历投该公司的职位数量
                                    chatMsg.setJdCount(Integer.parseInt(map.get("jdCount").toString()));
                                }
                                // Sub types 5, 2 and 4 take the company name from the user map; 5
                                // also needs a "jd" map and fills the job fields from it. Sub
                                // types 6, 1 and 3 take the company name from the rs title; 6 also
                                // fills the job fields from the "rs" map. Any other sub type
                                // leaves the JD empty.
                                if (sub_type == 5 || sub_type == 2 || sub_type == 4) {
                                    chatMsg.getJd().setCpName(user.get("cp_name").toString());
                                    if (sub_type == 5) {
                                        chatMsg.getJd().setName(jdMap.get("title").toString());
                                        chatMsg.getJd().setSalary(jdMap.get("salary").toString());
                                        chatMsg.getJd().setWorkYear(jdMap.get("work_year").toString());
                                        chatMsg.getJd().setCity(jdMap.get("city").toString());
                                        chatMsg.getJd().setEducation(jdMap.get("education").toString());
                                    }
                                } else if (sub_type == 6 || sub_type == 1 || sub_type == 3) {
                                    chatMsg.getJd().setCpName(rsMap.get("title").toString());
                                    if (sub_type == 6) {
                                        chatMsg.getJd().setTitle(rsMap.get("title").toString());
                                        chatMsg.getJd().setSalary(rsMap.get("salary").toString());
                                        chatMsg.getJd().setWorkYear(rsMap.get("work_year").toString());
                                        chatMsg.getJd().setCity(rsMap.get("city").toString());
                                        chatMsg.getJd().setEducation(rsMap.get("education").toString());
                                    }
                                }
                            }
                            chatMsg.setMsg(text.getText());
                            // Copies the "type" attribute; sendMsg skips unread and notification
                            // handling for msgType 0.
                            chatMsg.setMsgType(type);
                            sendMsg(chatMsg, conversation);
                        } else if (message instanceof AVIMAudioMessage) {
                            AVIMAudioMessage am = (AVIMAudioMessage) message;
                            Map<String, Object> map = am.getAttrs();
                            chatMsg.setJdId(Integer.parseInt(map.get("jdId").toString()));
                            chatMsg.setBossOrWorker(getStatus(isSelf, Integer.parseInt(map.get("bossOrWorker").toString())));
                            if (map.containsKey("rsId")) {
                                chatMsg.setRsId(Integer.parseInt(map.get("rsId").toString()));
                            }
                            // Holds the remote URL for now; AudioTask replaces it with a local
                            // file path before storing. Duration is rounded, so 2.6 becomes 3
                            // seconds.
                            chatMsg.setMsg(am.getFileUrl());
                            chatMsg.setSecond((int) Math.round(am.getDuration()));
                            chatMsg.setMsgType(2);
                            new AudioTask(chatMsg, conversation, message).execute();
                        } else if (message instanceof AVIMImageMessage) {
                            AVIMImageMessage im = (AVIMImageMessage) message;
                            Map<String, Object> map = im.getAttrs();
                            chatMsg.setJdId(Integer.parseInt(map.get("jdId").toString()));
                            chatMsg.setBossOrWorker(getStatus(isSelf, Integer.parseInt(map.get("bossOrWorker").toString())));
                            if (map.containsKey("rsId")) {
                                chatMsg.setRsId(Integer.parseInt(map.get("rsId").toString()));
                            }
                            chatMsg.setMsg(im.getFileUrl());
                            chatMsg.setMsgType(3);
                            sendMsg(chatMsg, conversation);
                        }
                    } catch (NumberFormatException | NullPointerException | ClassCastException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates ChatDB on first use. When show is 1, the text is read as JSON and its "pic" value is
     * broadcast with action "update.home.view"; that message is neither stored nor routed. Any
     * other message is stored and then sent on as described below.
     */
    private void sendMsg(ChatMsg chatMsg, AVIMConversation conversation) {
        if (mChatDB == null)
            mChatDB = new ChatDB(context);
        if (chatMsg.getShow() == 1) {
            try {
                JSONObject obj = new JSONObject(chatMsg.getMsg());
                String pic = obj.getString("pic");
                Intent intent = new Intent();
                intent.setAction("update.home.view");
                intent.putExtra("pic", pic);
                context.sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mChatDB.insertMsg(chatMsg);
            Log.e("----", "sendMsg: " + chatMsg.toString());
            Log.e("----", "sendMsg: " + chatMsg.getJdId());
            // The conversation entry is updated only when the user-info check passes and the
            // message has sub type 0, so card messages with a sub type are stored but leave it
            // unchanged.
            if (DBUserUtils.getInstance().checkUserInfo(chatMsg)) {
                if (chatMsg.getSubType() == 0) {
                    mChatDB.updateConversation(chatMsg);
                }
            }
            // Goes to the open chat only if a chat screen is registered, the conversation ids and
            // job ids match, and the user's role equals the message's bossOrWorker or that value
            // is 3. Example: open chat jdId 12, user role 1, message jdId 12 with bossOrWorker 1
            // is delivered; the same message with jdId 13 takes the else branch.
            if (mOnResultCallBack != null && mConversation != null && TextUtils.equals(mConversation.getConversationId(), conversation.getConversationId()) && mJdId == chatMsg.getJdId() && user != null && (user.getBossOrWorker() == chatMsg.getBossOrWorker() || chatMsg.getBossOrWorker() == 3)) {
                mOnResultCallBack.getMsg(chatMsg);
                Log.e("-------", "sendMsg: 11111");
            } else {
                // Nothing here happens for msgType 0. With ly "1" the stored counter rises by one,
                // say from 4 to 5. jdId 0 with msgType 1 notifies at once, and sub type 0 adds one
                // unread message for this friend and job.
                boolean shown = false;
                if (chatMsg.getMsgType() != 0) {
                    if ("1".equals(chatMsg.getLy())) {
                        lyNum = sp.getInt("num", 0);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("num", lyNum + 1);
                        editor.apply();
                        Log.e("-------", "sendMsg: 2222222");
                    } else {
                        if (chatMsg.getJdId() == 0 && chatMsg.getMsgType() == 1) {
                            if (onShowNotificationListener != null) {
                                onShowNotificationListener.showNotification(chatMsg);
                                shown = true;
                            }
                        } else if (chatMsg.getSubType() == 0) {
                            mChatDB.updateUnReadNum(1, chatMsg.getFriendObjectId(), chatMsg.getObjectId(), chatMsg.getJdId());
                            Log.e("-------", "sendMsg: 333333");
                        }
                    }
                }
                // Fallback notification when none was shown above and the listener's role matches
                // the message role or that role is 3; messages with ly "1" can also reach it.
                if (!shown && onShowNotificationListener != null && chatMsg.getMsgType() != 0 && (onShowNotificationListener.getCurrentRole() == chatMsg.getBossOrWorker() || chatMsg.getBossOrWorker() == 3)) {
                    onShowNotificationListener.showNotification(chatMsg);
                }
            }

            // Fires after every stored message whose role matches the user's or is 3, whichever
            // branch handled it.
            if (onGetMsgCallback != null && user != null && (user.getBossOrWorker() == chatMsg.getBossOrWorker() || chatMsg.getBossOrWorker() == 3)) {
                onGetMsgCallback.sendMsg();
            }
        }
    }

    /**
     * Downloads an incoming audio file off the main thread, then stores the message with the local
     * path.
     */
    class AudioTask extends AsyncTask<Void, Void, String> {
        private ChatMsg chatMsg;
        private AVIMConversation conversation;
        private AVIMMessage message;

        public AudioTask(ChatMsg chatMsg, AVIMConversation conversation, AVIMMessage message) {
            this.chatMsg = chatMsg;
            this.conversation = conversation;
            this.message = message;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The local path comes from the message itself, and the file is downloaded only when
            // it does not exist yet.
            String path = MessageHelper.getFilePath((AVIMTypedMessage) message);
            File toFile = new File(path);
            Utils.downloadFileIfNotExists(chatMsg.getMsg(), toFile);
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            chatMsg.setMsg(s);
            sendMsg(chatMsg, conversation);
        }
    }

    /**
     * For exactly two members, returns the one not equal to objectId: members [A, B] with objectId
     * B give A. If objectId is not listed, the first member is returned; any other member count
     * gives "".
     */
    private String getOtherObjectId(AVIMConversation conversation, String objectId) {
        String otherObjectId = "";
        List<String> mers = conversation.getMembers();
        if (mers.size() == 2) {
            if (TextUtils.equals(objectId, mers.get(0))) {
                otherObjectId = mers.get(1);
            } else {
                otherObjectId = mers.get(0);
            }
        }
        return otherObjectId;
    }

    /**
     * For own messages, 1 becomes 2 and 2 becomes 1, and any other value gives 0, so an own
     * message with 3 becomes 0. Other messages keep their value.
     */
    private int getStatus(boolean isSelf, int bossOrWorker) {
        int status = 0;
        if (isSelf) {
            if (bossOrWorker == 1) {
                status = 2;
            } else if (bossOrWorker == 2) {
                status = 1;
            }
        } else {
            status = bossOrWorker;
        }
        return status;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Also sets currentRole; the role stored in user is what sendMsg compares with each message's
     * bossOrWorker.
     */
    public void setUserInfo(String name, String avatar, int bossOrWorker) {
        user = new User(name, avatar, bossOrWorker);
        setCurrentRole(bossOrWorker);
    }

    public int getCurrentRole() {
        return currentRole;
    }

    public void setCurrentRole(int currentRole) {
        this.currentRole = currentRole;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public User getUser() {
        return user;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUid_worker() {
        return uid_worker;
    }

    public void setUid_worker(int uid_worker) {
        this.uid_worker = uid_worker;
    }

    public String getToken_worker() {
        return token_worker;
    }

    public void setToken_worker(String token_worker) {
        this.token_worker = token_worker;
    }

    /**
     * Null until open has run.
     */
    public AVIMClient getCurrentClient() {
        return mClient;
    }

    /**
     * getCurrentRole is read by sendMsg to decide whether the fallback notification is shown.
     */
    public interface OnShowNotificationListener {
        void showNotification(ChatMsg chatMsg);

        int getCurrentRole();
    }

    /**
     * result receives the conversation, or null when the lookup or creation fails; getMsg receives
     * messages that belong to the open chat.
     */
    public interface OnGetConversationResultCallBack {
        void result(AVIMConversation conversation);

        void getMsg(ChatMsg chatMsg);
    }

    /**
     * A signal without data, raised after each stored message for the user's role.
     */
    public interface OnGetMsgCallback {
        void sendMsg();
    }
}
