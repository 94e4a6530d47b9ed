/*
 * Runs one chat screen for a conversation identified by the friend's object id and jdId. It reads
 * stored messages from ChatDB in pages, keeps a pinned JD card at the head of the message list,
 * and sends text, audio and image messages through a MessageAgent once IMClientService returns the
 * conversation. Each outgoing message is written to ChatDB first, and MessageAgent reports that
 * row id back through onSuccess or onError to update the message's send status. Beside the chat it
 * makes signed HTTP requests, and the request helpers call uriUtil before adding their own fields
 * because uriUtil replaces the shared params map. The resume-request state lives in three booleans
 * mirrored to SharedPreferences under keys built from jdId and rsId, and currentRole is read only
 * in onResume, so code run from onCreate sees it as 0.
 */
package com.liu.chat.act;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liu.chat.adapter.ChatEmotionGridAdapter;
import com.liu.chat.adapter.ChatEmotionPagerAdapter;
import com.liu.chat.adapter.ChatMessageAdapter;
import com.liu.chat.adapter.CyyAdapter;
import com.liu.chat.db.ChatDB;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.entity.JD;
import com.liu.chat.json.ParseJsonImp;
import com.liu.chat.service.IMClientService;
import com.liu.chat.service_app.BaseService;
import com.liu.chat.thread.ThreadHandler;
import com.liu.chat.util.ChatItemDialog;
import com.liu.chat.util.EditTextDialog;
import com.liu.chat.util.EmotionHelper;
import com.liu.chat.util.GoEditResumeDialog;
import com.liu.chat.util.JdMapUtils;
import com.liu.chat.util.JsonUtils;
import com.liu.chat.util.MessageAgent;
import com.liu.chat.util.PathUtils;
import com.liu.chat.util.PermissionsChecker;
import com.liu.chat.util.ProviderPathUtils;
import com.liu.chat.util_app.MD5Utils;
import com.liu.chat.util_app.NetWorkUtils;
import com.liu.chat.util_app.TimestampUtil;
import com.liu.chat.util_app.ToastUtils;
import com.liu.chat.view.EmotionEditText;
import com.liu.chat.view.RecordButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.json.JSONException;

/**
 * The activity is its own handler for clicks, list item clicks and long clicks, MessageAgent send
 * results, adapter callbacks and item-dialog actions. Two refresh interfaces meet here: the
 * no-argument onRefresh belongs to SwipeRefreshLayout and does the actual page load, while
 * onRefresh(PullToRefreshBase) is what the pull list calls and only schedules that load.
 */
public class ChatAct extends SwipeBackActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        MessageAgent.SendCallback, ChatMessageAdapter.OnChatMsgAdapterCallbackListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ChatItemDialog.OnChatItemHandlerListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Request codes for startActivityForResult. onActivityResult handles both gallery codes in one
     * branch, but only GALLERY_KITKAT_REQUEST takes a persistable URI permission.
     */
    private static final int GALLERY_REQUEST = 0;
    private static final int GALLERY_KITKAT_REQUEST = 3;
    private static final int TAKE_CAMERA_REQUEST = 2;
    // 拍照的照片存储位置
    protected String localCameraPath = PathUtils.getPicturePathByCurrentTime();
    /**
     * Bottom input panel views. The text, audio, emotion, add and cyy panels are switched by the
     * show, hide and toggle helpers further down, which close the other panels so that only one is
     * open at a time.
     */
    protected ViewPager emotionPager;
    protected Button btn_changyongyu;
    protected View addImageBtn;
    protected View addLocationBtn;
    protected View sendBtn;
    protected View addCameraBtn;
    protected View showEmotionBtn;
    protected View chatEmotionLayout;
    protected View chatAddLayout;
    protected View chatAudioLayout;
    protected EmotionEditText contentEdit;
    protected View chatTextLayout;
    protected View turnToAudioBtn;
    protected View turnToTextBtn;
    protected RecordButton recordBtn;
    protected Button btn_add;
    /**
     * Local message store. It is paged by onRefresh, and every send method writes to it first so
     * that the returned row id can travel with the message to MessageAgent and back.
     */
    private ChatDB mChatDB;
    private ImageView mBack;
    private TextView mTitle;
    private PullToRefreshListView mPullList;
    private ListView mContentList;
    private ChatMessageAdapter mAdapter;
    /**
     * Backing list of mAdapter. Once showJd has run with a stored JD row, index 0 holds that card
     * (isAdd true), so older pages are inserted from index 1 onward.
     */
    private List<ChatMsg> mMsgs;
    /**
     * Paging cursor passed to mChatDB.query: the id of the last row returned by the previous
     * query, and 0 until any rows have been loaded.
     */
    private long _id;
    /**
     * isEmptyMsg records that a query came back empty; isAdd records that the JD card has been
     * placed at index 0 of mMsgs.
     */
    private boolean isEmptyMsg, isAdd;
    /**
     * Both stay null until GetChatMsg.result receives a non-null conversation; until then the send
     * methods only store and display messages.
     */
    private AVIMConversation mConversation;
    private MessageAgent messageAgent;
    /**
     * The message being built: produceMsg replaces it, and the calling send method then sets its
     * type and content.
     */
    private ChatMsg mMsg;
    protected String mFriendObjectId;
    protected String mAvatar;
    /**
     * jdId and rsId come from the intent's ChatMsg. Together they key DB queries, send calls, HTTP
     * requests and the preference keys.
     */
    private int jdId;
    private int rsId;
    private ClipboardManager mClip;
    private ChatItemDialog mItemDialog;
    public PromptDialog mDialog;
    /**
     * Target of the item dialog, set by a long click or by deleteByLongClick and read by copy and
     * delete.
     */
    private ChatMsg mSelectMsg;
    // 相机权限
    static final String[] PERMISSIONS_CAMERA = new String[]{android.Manifest.permission.CAMERA};
    // 录音权限
    static final String[] PERMISSIONS_AUDIO = new String[]{android.Manifest.permission.RECORD_AUDIO};
    // 权限检测
    private PermissionsChecker mPermissionsChecker;
    private LinearLayout ll_sendAndCollect;
    private LinearLayout ll_send_receive;
    private LinearLayout ll_collect;
    private ImageView iv_collect;
    private TextView tv_send_receive_resume;
    private TextView tv_collect;
    /**
     * For role 2 this must be non-empty before a resume can be requested; showEditTextDialog fills
     * it, and onResume loads it for role 2.
     */
    protected String email = "";
    /**
     * Set from IMClientService on every onResume. Values 1 and 2 pick the request credentials,
     * endpoints and labels; any other value takes the non-2 branches.
     */
    private int currentRole;
    private ListView lv_cyy;
    private List<String> mCyy;
    private CyyAdapter mCyyAdapter;
    private JD mJd;
    /**
     * The intent's "type" extra (default -1), handed back as the result code when the screen is
     * left through the back button or back key.
     */
    private int type;
    /**
     * Stored JD row for this friend and jdId, or null when none exists.
     */
    private ChatMsg dbMsg;
    private SharedPreferences sp;
    private boolean isFirstIn = false;
    /**
     * Resume-request state: isSendOrRequest means a request has been made, isAgreeOrRefuse means
     * it has been answered, and isAgree means the answer was agree. The three strings below are
     * their preference keys.
     */
    public boolean isSendOrRequest;
    public boolean isAgreeOrRefuse;
    public boolean isAgree;
    public String disposeRs;
    public String jdAndRs;
    public String processingResult;
    /**
     * The "ChatAct" preference file that holds the three resume-request flags for each jdId and
     * rsId pair.
     */
    private SharedPreferences sharedPreferences;
    private PopupWindow popupWindow;
    private ImageView iv_pop;
    private LinearLayout ll_pop;
    /**
     * Set by editSp so that the refreshAdapter call it makes skips the jump to the last row;
     * refreshAdapter clears it again.
     */
    private boolean isEditSp;
    private LinearLayout ll_wx;
    /**
     * The string "yes" sends text through sendTextWx, hides the send and collect bar, and makes
     * the audio, add and emotion buttons show a toast instead.
     */
    public String wx;
    private int nowProgress = 60;
    /**
     * Intent extra. When true, sendGuideText follows the opening greeting with a resume request.
     */
    private boolean isSendRs;
    public List<Map<String, Object>> mEducationList;
    public List<Map<String, Object>> mExperienceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run first: it reads the intent and finds the views that the emotion pager, the
        // record button and the text watcher attach to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        init();
        initEmotionPager();
        initRecordBtn();
        setEditTextChangeListener();
        sp = getSharedPreferences("isChat", 0);
        isFirstIn = sp.getBoolean("isFirstIn", true);
        // A placeholder so the field is non-null; initPopupWindow replaces it with the inflated
        // popup.
        popupWindow = new PopupWindow(this);
    }

    /**
     * Shows the pop_chat layout over the whole window. Tapping either its container or its image
     * dismisses it and, when the adapter reports a first chat, sends the greeting. Role 2 gets a
     * different image.
     */
    protected void initPopupWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_chat, null);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setAnimationStyle(R.style.view_anim);

        //设置背景，这样子才能实现点击屏幕其他地方弹出框消失
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        // MATCH_PARENT here overrides the WRAP_CONTENT height given to the constructor, so the
        // popup covers the full screen height.
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        View rootview = getWindow().getDecorView();
        // The popup is anchored to the decor view and centred with zero offsets.
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        // 调节透明度
        backgroundAlpha(1f);
        // 设置弹窗消失的监听
        popupWindow.setOnDismissListener(new popupDismissListener());

        // Returning false lets the touch continue to the click listeners on ll_pop and iv_pop.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        ll_pop = (LinearLayout) view.findViewById(R.id.ll_pop);
        iv_pop = (ImageView) view.findViewById(R.id.iv_pop);
        ll_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (mAdapter.isFirstChat) {
                    sendGuideText();
                }
            }
        });
        iv_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (mAdapter.isFirstChat) {
                    sendGuideText();
                }
            }
        });
        if (currentRole == 2) {
            iv_pop.setImageResource(R.drawable.pop_request);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {

        // Window alpha runs from 0.0 to 1.0, and the change only takes effect once the attributes
        // are set back on the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Returns false here. onItemClick uses it to decide whether tapping the JD card opens resume
     * info or JD detail, and the method is protected so it can be overridden.
     */
    protected boolean isBoss() {
        return false;
    }

    /**
     * Restores full opacity whenever the popup closes, however it was dismissed.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Creates the helpers, binds every view and listener, then reads the intent. The intent part
     * sets up the ids and preference state that the conversation fetch, the JD card and the first
     * page load depend on.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Created on the main thread; the pull-to-refresh callback posts the delayed page load
        // through it.
        handler = new Handler();
        mChatDB = new ChatDB(this);
        params = new HashMap<>();
        mDataMap = new HashMap<>();
        mCyy = new ArrayList<>();
        mPermissionsChecker = new PermissionsChecker(this);
        mItemDialog = new ChatItemDialog(this, R.style.chat_dialog);
        mDialog = new PromptDialog(this, R.style.prompt_dialog);
        mClip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mMsgs = new ArrayList<>();
        mAdapter = new ChatMessageAdapter(this, mMsgs, this);
        mCyyAdapter = new CyyAdapter(this, mCyy);
        mBack = (ImageView) findViewById(R.id.chat_back);
        mTitle = (TextView) findViewById(R.id.chat_title);
        mPullList = (PullToRefreshListView) findViewById(R.id.chat_list);
        // PULL_FROM_START only, so the list is pulled at its top to load the next older page.
        mPullList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mContentList = mPullList.getRefreshableView();
        mContentList.setAdapter(mAdapter);
        // A finger going down on the message list closes the keyboard and every bottom panel.
        // Returning false keeps normal scrolling and item clicks working.
        mContentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInputView();
                    hideBottomLayoutAndScrollToLast();
                }
                return false;
            }
        });
        addImageBtn = findViewById(R.id.addImageBtn);
        contentEdit = (EmotionEditText) findViewById(R.id.textEdit);
        chatTextLayout = findViewById(R.id.chatTextLayout);
        chatAudioLayout = findViewById(R.id.chatRecordLayout);
        turnToAudioBtn = findViewById(R.id.turnToAudioBtn);
        turnToTextBtn = findViewById(R.id.turnToTextBtn);
        recordBtn = (RecordButton) findViewById(R.id.recordBtn);
        chatAddLayout = findViewById(R.id.chatAddLayout);
        addLocationBtn = findViewById(R.id.addLocationBtn);
        chatEmotionLayout = findViewById(R.id.chatEmotionLayout);
        showEmotionBtn = findViewById(R.id.showEmotionBtn);
        sendBtn = findViewById(R.id.sendBtn);
        emotionPager = (ViewPager) findViewById(R.id.emotionPager);
        addCameraBtn = findViewById(R.id.addCameraBtn);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_changyongyu = (Button) findViewById(R.id.btn_changyongyu);
        lv_cyy = (ListView) findViewById(R.id.lv_cyy);
        lv_cyy.setAdapter(mCyyAdapter);
        lv_cyy.setOnItemClickListener(this);

        ll_sendAndCollect = (LinearLayout) findViewById(R.id.ll_sendAndCollect);
        ll_send_receive = (LinearLayout) findViewById(R.id.ll_send_receive);
        ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
        ll_send_receive.setOnClickListener(this);
        ll_collect.setOnClickListener(this);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        tv_send_receive_resume = (TextView) findViewById(R.id.tv_send_receive_resume);
        tv_send_receive_resume.setOnClickListener(this);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);

        mBack.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        addImageBtn.setOnClickListener(this);
        addLocationBtn.setOnClickListener(this);
        turnToAudioBtn.setOnClickListener(this);
        turnToTextBtn.setOnClickListener(this);
        showEmotionBtn.setOnClickListener(this);
        addCameraBtn.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_changyongyu.setOnClickListener(this);
        mItemDialog.setOnChatItemHandlerListener(this);
        mAdapter.setOnChatMsgAdapterCallbackListener(this);
        mPullList.setOnRefreshListener(this);
        mContentList.setOnItemClickListener(this);
        mContentList.setOnItemLongClickListener(this);
        // The "chatMsg" extra is required: getName is called on it straight away.
        Intent intent = getIntent();
        isSendRs = intent.getBooleanExtra("isSendRs", false);
        ChatMsg mIntentMsg = (ChatMsg) intent.getSerializableExtra("chatMsg");
        mTitle.setText(mIntentMsg.getName());
        mFriendObjectId = mIntentMsg.getFriendObjectId();
        mAvatar = mIntentMsg.getAvatar();
        // The JD extra is optional; when it is absent, the card can still come from a row stored
        // earlier.
        mJd = (JD) intent.getSerializableExtra("jd");
        jdId = mIntentMsg.getJdId();
        rsId = mIntentMsg.getRsId();
        type = intent.getIntExtra("type", -1);
        wx = mIntentMsg.getWx();
        sharedPreferences = getSharedPreferences("ChatAct", MODE_PRIVATE);
        // Example: jdId 12 and rsId 34 give the keys "1234", "1234dispose" and "1234result".
        jdAndRs = String.valueOf(jdId) + String.valueOf(rsId);
        disposeRs = jdAndRs + "dispose";
        processingResult = jdAndRs + "result";
        // All three flags default to false when this pair has no stored state.
        isSendOrRequest = sharedPreferences.getBoolean(jdAndRs, false);
        isAgreeOrRefuse = sharedPreferences.getBoolean(disposeRs, false);
        isAgree = sharedPreferences.getBoolean(processingResult, false);
        // currentRole is still 0 on first creation, so the role-2 icon is only chosen when
        // onResume calls this again.
        setSendRsView();

        // The conversation is only requested while a network connection exists. Without one,
        // messageAgent stays null and new messages are only stored locally.
        if (NetWorkUtils.isNetworkConnected(this)) {
            IMClientService.getInstance().getConversation(mFriendObjectId, jdId, new GetChatMsg());
        }

        // Inserting before showJd means a JD passed in for a new conversation is stored and then
        // read back as the pinned card.
        if (mJd != null) {
            insertJd();
        }
        showJd();
        // First page load, with _id still 0.
        onRefresh();
    }

    /**
     * Saves both flags together with the current isAgree under the three keys. apply() writes in
     * the background, and refreshAdapter(null) redraws the list without scrolling because isEditSp
     * is set just before it.
     */
    public void editSp(boolean isRequestOrSend, boolean isAgreeOrRefuse) {
        isSendOrRequest = isRequestOrSend;
        this.isAgreeOrRefuse = isAgreeOrRefuse;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(jdAndRs, isSendOrRequest);
        editor.putBoolean(disposeRs, this.isAgreeOrRefuse);
        editor.putBoolean(processingResult, isAgree);
        editor.apply();
        isEditSp = true;
        refreshAdapter(null);
    }

    /**
     * Picks the background of tv_send_receive_resume from the flags. With no request made, the
     * icon depends on the role. A request that is not yet answered gets one icon, and an answered
     * request shows the agree or refuse icon according to isAgree.
     */
    public void setSendRsView() {
        if (isSendOrRequest) {
            if (isAgreeOrRefuse) {
                if (isAgree) {
                    tv_send_receive_resume.setBackgroundResource(R.drawable.icon_fsjl_yfs);
                } else {
                    tv_send_receive_resume.setBackgroundResource(R.drawable.icon_fsjl_yjj);
                }
            } else {
                tv_send_receive_resume.setBackgroundResource(R.drawable.icon_fsjl_yqq);
            }
        } else {
            if (currentRole == 2) {
                tv_send_receive_resume.setBackgroundResource(R.drawable.icon_fsjl_qjl);
            } else {
                tv_send_receive_resume.setBackgroundResource(R.drawable.icon_fsjl);
            }
        }
    }

    /**
     * Role 1 already holds token_worker from onResume and signs the preview at once. Any other
     * role first fetches the user record for uid_worker to obtain token_worker, and the wait
     * dialog is dismissed on both success and failure.
     */
    public void preview() {
        if (currentRole == 1) {
            previewRs();
        } else {
            mDialog.setText("请稍等...");
            mDialog.show();
            StringBuffer uriSb = BaseService.getStringBuffer();
            uriSb.append("http://203.0.113.10/v1/").append("user/").append(uid_worker);
            String uri = uriSb.toString();
            // Rebuilds params signed with the current role's credentials before the user request
            // is sent.
            uriUtil(uri);
            ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), new ThreadHandler.OnThreadHandlerListener() {
                @Override
                public void success(Object obj) {
                    Map<String, Object> map = (Map<String, Object>) obj;
                    mDialog.dismiss();
                    if (ChatAct.this.httpSuccess(map)) {
                        Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                        // Kept in the field because previewRs signs the preview URL with it.
                        token_worker = (String) dataMap.get("token");
                        previewRs();
                    }
                }

                @Override
                public void failure() {
                    mDialog.dismiss();
                    ChatAct.this.httpFailure();
                }
            });
        }
    }

    /**
     * Shared by uriUtil and previewRs, and put into both the signature and the params so the two
     * carry the same value.
     */
    private long timestamp;

    /**
     * Signs the preview URI as MD5 of "uri||token_worker||timestamp", puts uid, sign and timestamp
     * into a fresh params map, and appends them as a query string. Example: uid 7, sign s and
     * timestamp 100 give base?uid=7&sign=s&timestamp=100, with the field order set by HashMap
     * iteration rather than by insertion order.
     */
    private void previewRs() {
        params = new HashMap<>();
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://preview.example/api/preview");
        String uri = uriSb.toString();
        timestamp = TimestampUtil.getTimestamp();
        StringBuffer signSb = BaseService.getStringBuffer();
        signSb.append(uri).append("||").append(token_worker).append("||").append(timestamp);
        String sign = MD5Utils.getMD5Str(signSb.toString());
        params.put("uid", uid_worker);
        params.put("sign", sign);
        params.put("timestamp", timestamp);
        // The buffer is emptied and refilled, so the query string starts again from the bare base
        // URI.
        uriSb.setLength(0);
        uriSb.append("http://preview.example/api/preview?");
        for (Object key : params.keySet()) {
            uriSb.append(key).append("=").append(params.get(key)).append("&");
        }
        // params always holds three entries here, so there is always a trailing "&" to cut.
        uriSb.setLength(uriSb.length() - 1);
        goPreview(uriSb.toString());
    }

    /**
     * Receives the signed URL from previewRs. The body is empty here, and the method is public so
     * it can be overridden.
     */
    public void goPreview(String url) {
    }

    /**
     * Setting the height to 0 makes the bar take no space; INVISIBLE alone would still keep its
     * space in the layout.
     */
    public void hideSendAndCollect() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_sendAndCollect.getLayoutParams();
        params.height = 0;
        ll_sendAndCollect.setLayoutParams(params);
        ll_sendAndCollect.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a role change takes effect when the screen returns to the
        // foreground.
        currentRole = IMClientService.getInstance().getCurrentRole();

        // wx must be non-null here, since equals is called on it; it comes from the intent's
        // ChatMsg.
        if (wx.equals("yes")) {
            hideSendAndCollect();
            ll_wx.setVisibility(View.VISIBLE);
        } else {
            if (currentRole == 1) {
                tv_collect.setText("收藏职位");
                // The worker credentials must be loaded before getInfoById, because uriUtil signs
                // with them.
                uid_worker = IMClientService.getInstance().getUid_worker();
                token_worker = IMClientService.getInstance().getToken_worker();
                getInfoById(jdId + "", new ThreadHandler.OnThreadHandlerListener() {
                    @Override
                    public void success(Object obj) {
                        // The response is ignored when the adapter marks the conversation as
                        // system info.
                        if (!mAdapter.isSysInfo) {
                            Map<String, Object> map = (Map<String, Object>) obj;
                            // putAll merges into mDataMap, so keys from an earlier load stay
                            // unless the new data replaces them.
                            mDataMap.putAll((Map<String, Object>) map.get("data"));
                            // favorite_id is used when present and favorite_num otherwise. Any
                            // value above 0 counts as collected and also serves as the id for the
                            // delete request.
                            if (mDataMap.containsKey("favorite_id")) {
                                favoriteId = Integer.parseInt(mDataMap
                                        .get("favorite_id").toString());
                            } else {
                                if (mDataMap.containsKey("favorite_num")) {
                                    favoriteId = Integer.parseInt(mDataMap
                                            .get("favorite_num").toString());
                                }
                            }
                            if (favoriteId > 0) {// 该职位已收藏
                                tv_collect.setText("职位已收藏");
                            }
                            if (mAdapter.isFirstChat) {// 开场白
                                sendGuideText();
                            }
                        }
                    }

                    @Override
                    public void failure() {
                        if (!mAdapter.isSysInfo) {
                            ChatAct.this.httpFailure();
                        }
                    }
                });
            } else if (currentRole == 2) {
                // Redrawn here because currentRole now has its real value.
                setSendRsView();
                uid = IMClientService.getInstance().getUid();
                email = IMClientService.getInstance().getEmail();
                token = IMClientService.getInstance().getToken();
                tv_collect.setText("收藏简历");
                getInfoById(rsId + "", new ThreadHandler.OnThreadHandlerListener() {
                    @Override
                    public void success(Object obj) {
                        if (!mAdapter.isSysInfo) {
                            Map<String, Object> map = (Map<String, Object>) obj;
                            mDataMap.putAll((Map<String, Object>) map.get("data"));
                            if (mDataMap.containsKey("favorite_id")) {
                                favoriteId = Integer.parseInt(mDataMap
                                        .get("favorite_id").toString());
                            } else {
                                if (mDataMap.containsKey("favorite_num")) {
                                    favoriteId = Integer.parseInt(mDataMap
                                            .get("favorite_num").toString());
                                }
                            }
                            if (favoriteId > 0) {// 该简历已收藏
                                tv_collect.setText("简历已收藏");
                            }
                            // The resume's uid becomes uid_worker, which preview later signs with.
                            if (mDataMap.containsKey("uid")) {
                                uid_worker = Integer.parseInt(mDataMap.get("uid").toString());
                            }
                            // The greeting is sent only when the adapter reports this is the first
                            // chat.
                            if (mAdapter.isFirstChat) {// 开场白
                                sendGuideText();
                            }
                        }
                    }

                    @Override
                    public void failure() {
                        ChatAct.this.httpFailure();
                    }
                });
            }
        }
    }

    /**
     * Inserts one JD row (message type 0) only when none is stored yet for this friend and jdId,
     * so reopening the screen does not duplicate it. The JD is stored through toString, and showJd
     * parses that text back as JSON.
     */
    private void insertJd() {
        dbMsg = mChatDB.getJdInfo(mFriendObjectId, jdId);
        if (dbMsg == null) {
            ChatMsg jdMsg = new ChatMsg();
            jdMsg.setFriendObjectId(mFriendObjectId);
            // Needs a logged-in AVUser; getObjectId is called on the current user directly.
            jdMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
            jdMsg.setName(mTitle.getText().toString());
            jdMsg.setDate(System.currentTimeMillis());
            jdMsg.setType(1);
            jdMsg.setAvatar(mAvatar);
            jdMsg.setBossOrWorker(IMClientService.getInstance().getUser().getBossOrWorker());
            jdMsg.setJdId(jdId);
            jdMsg.setRsId(rsId);
            jdMsg.setMsgType(0);
            jdMsg.setMsg(mJd.toString());
            mChatDB.insertMsg(jdMsg);
        }
    }

    /**
     * When insertJd has just inserted a row, dbMsg is still null, so the row is queried here. The
     * stored JSON is turned back into a JD; on a JSONException mJd keeps whatever it held before.
     */
    private void showJd() {
        if (dbMsg == null) {
            dbMsg = mChatDB.getJdInfo(mFriendObjectId, jdId);
        }
        if (dbMsg != null) {
            try {
                Map<String, Object> map = JsonUtils.getJsonMap(dbMsg.getMsg());
                mJd = JdMapUtils.mapToJd(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The isAdd guard means the card is placed at index 0 at most once, however often this
            // runs.
            if (!isAdd) {
                isAdd = true;
                dbMsg.setJd(mJd);
                mMsgs.add(0, dbMsg);
            }
        }
    }

    /**
     * Called from produceMsg before each outgoing message. The card is sent only while its status
     * is 0. onSuccess sets the in-list dbMsg to 1, which stops later sends, while onError sets it
     * back to 0, so the card goes out again with the next message. Each send of the card also
     * reports the contact through addCommunicate.
     */
    private void sendJd() {
        if (dbMsg != null && dbMsg.getSuccessOrFailure() == 0 && mJd != null && messageAgent != null) {
            messageAgent.sendJD(dbMsg.getMsg(), getUserMap(), dbMsg.getId(), 0, jdId, rsId);
            addCommunicate();
        }
    }

    /**
     * Builds one grid page for each emoji group. An offscreen limit of 3 keeps up to three pages
     * on each side of the current one alive.
     */
    private void initEmotionPager() {
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < EmotionHelper.emojiGroups.size(); i++) {
            views.add(getEmotionGridView(i));
        }
        ChatEmotionPagerAdapter pagerAdapter = new ChatEmotionPagerAdapter(views);
        emotionPager.setOffscreenPageLimit(3);
        emotionPager.setAdapter(pagerAdapter);
    }

    /**
     * The save path is chosen once, from the time of this call. A finished recording goes straight
     * to sendAudio with its path and length in seconds.
     */
    public void initRecordBtn() {
        recordBtn.setSavePath(PathUtils.getRecordPathByCurrentTime());
        recordBtn.setRecordEventListener(new RecordButton.RecordEventListener() {
            @Override
            public void onFinishedRecord(String audioPath, int secs) {
                sendAudio(audioPath, secs);
            }

            @Override
            public void onStartRecord() {

            }
        });
    }

    /**
     * Builds one emotion grid. Tapping an emotion replaces the current selection in contentEdit
     * with its text and puts the cursor after it. Example: text "ab" with the cursor at 1 and a
     * three-character emotion gives five characters with the cursor at 4. The grid itself is
     * returned as the pager page.
     */
    private View getEmotionGridView(int pos) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View emotionView = inflater.inflate(R.layout.chat_emotion_gridview, null, false);
        GridView gridView = (GridView) emotionView.findViewById(R.id.gridview);
        ChatEmotionGridAdapter chatEmotionGridAdapter = new ChatEmotionGridAdapter(this);
        List<String> pageEmotions = EmotionHelper.emojiGroups.get(pos);
        chatEmotionGridAdapter.setDatas(pageEmotions);
        gridView.setAdapter(chatEmotionGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String emotionText = (String) parent.getAdapter().getItem(position);
                // The start position is read before setText, because setText resets the selection.
                int start = contentEdit.getSelectionStart();
                StringBuffer sb = new StringBuffer(contentEdit.getText());
                sb.replace(contentEdit.getSelectionStart(), contentEdit.getSelectionEnd(), emotionText);
                contentEdit.setText(sb.toString());
                CharSequence info = contentEdit.getText();
                if (info instanceof Spannable) {
                    Spannable spanText = (Spannable) info;
                    Selection.setSelection(spanText, start + emotionText.length());
                }
            }
        });
        return gridView;
    }

    /**
     * Non-empty text shows an enabled send button; empty text disables it and brings back the
     * record and add buttons. Clearing the field after a send goes through this same path.
     */
    public void setEditTextChangeListener() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    sendBtn.setEnabled(true);
                    showSendBtn();
                } else {
                    sendBtn.setEnabled(false);
                    showTurnToRecordBtn();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showSendBtn() {
        sendBtn.setVisibility(View.VISIBLE);
        turnToAudioBtn.setVisibility(View.GONE);
        btn_add.setVisibility(View.GONE);
    }

    private void showTurnToRecordBtn() {
        sendBtn.setVisibility(View.GONE);
        turnToAudioBtn.setVisibility(View.VISIBLE);
        btn_add.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the conversation read, then loads the page older than _id. The cursor moves to the id
     * of the last returned row before sorting. When the previous query was empty, the next
     * non-empty batch is dropped once; messages sent in this session were already added to mMsgs
     * by the send methods.
     */
    @Override
    public void onRefresh() {
        mChatDB.updateUnReadNum(0, mFriendObjectId, AVUser.getCurrentUser().getObjectId(), jdId);
        List<ChatMsg> chatMsgs = mChatDB.query(mFriendObjectId, jdId, _id);
        int size = chatMsgs.size();
        if (size > 0) {
            _id = chatMsgs.get(size - 1).getId();
        } else {
            isEmptyMsg = true;
        }
        if (isEmptyMsg && size > 0) {
            isEmptyMsg = false;
            chatMsgs.clear();
        }
        // Orders the batch by ChatMsg's own comparison before it is merged in.
        Collections.sort(chatMsgs);
        // With the JD card at index 0, older messages go in right behind it.
        if (isAdd) {
            mMsgs.addAll(1, chatMsgs);
        } else {
            mMsgs.addAll(0, chatMsgs);
        }
        mAdapter.notifyDataSetChanged();
        // While the cursor is still 0 nothing has ever loaded, so the list jumps to its end.
        // Otherwise it selects the position matching the size of the new batch; a batch of 20
        // selects position 19.
        if (_id == 0) {
            if (mMsgs.size() > 0) {
                mContentList.setSelection(mMsgs.size() - 1);
            } else {
                mContentList.setSelection(0);
            }
        } else {
            if (chatMsgs.size() > 0) {
                mContentList.setSelection(chatMsgs.size() - 1);
            } else {
                mContentList.setSelection(0);
            }
        }
        // Stops the pull indicator, whichever branch ran above.
        mPullList.onRefreshComplete();
    }

    /**
     * Adds an incoming message unless its type is 0, which keeps a second JD card out of the list.
     * A null argument only redraws the list, and the list scrolls to its end unless editSp asked
     * to skip that once.
     */
    public void refreshAdapter(ChatMsg chatMsg) {
        if (chatMsg != null) {
            if (chatMsg.getMsgType() != 0) {
                mMsgs.add(chatMsg);
            }
        }
        mAdapter.notifyDataSetChanged();
        if (isEditSp) {
            isEditSp = false;
        } else {
            mContentList.setSelection(mMsgs.size() - 1);
        }
    }

    /**
     * Follows the same order as the other send methods: build the message, store it to get an id,
     * then mark it pending (status 2) and send it with that id when an agent exists. onSuccess and
     * onError later find it by that id.
     */
    private void sendAudio(String audioPath, int second) {
        produceMsg();
        mMsg.setMsg(audioPath);
        mMsg.setMsgType(2);
        mMsg.setSecond(second);
        long id = mChatDB.insertMsg(mMsg);
        mMsg.setId(id);
        if (messageAgent != null) {
            mMsg.setSuccessOrFailure(2);
            mMsgs.add(mMsg);
            messageAgent.sendAudio(audioPath, id, jdId, rsId);
        } else {
            mMsgs.add(mMsg);
        }
        refreshAdapter(null);
    }

    /**
     * Ignores empty content. In wx "yes" mode it hands off to sendTextWx. Type 0 messages are
     * stored and sent but not added to the visible list. Clearing the field afterwards brings back
     * the record and add buttons through the text watcher.
     */
    private void sendText(String content, int type) {
        if (!TextUtils.isEmpty(content)) {
            if (wx.equals("yes")) {
                sendTextWx(content, type, "yes");
            } else {
                produceMsg();
                mMsg.setMsgType(type);
                mMsg.setMsg(content);
                long id = mChatDB.insertMsg(mMsg);
                mMsg.setId(id);
                if (messageAgent != null) {
                    mMsg.setSuccessOrFailure(2);
                    if (type != 0) {
                        mMsgs.add(mMsg);
                    }
                    messageAgent.sendText(content, id, type, jdId, rsId);
                } else {
                    if (type != 0) {
                        mMsgs.add(mMsg);
                    }
                }
                contentEdit.setText("");
                refreshAdapter(null);
            }
        }
    }

    /**
     * Like sendText, but the message always joins the list and carries a sendType, either "send"
     * or "require", for the resume dialog messages.
     */
    private void sendTextDialog(String content, int type, String sendType) {
        if (!TextUtils.isEmpty(content)) {
            produceMsg();
            mMsg.setMsgType(type);
            mMsg.setMsg(content);
            mMsg.setSendType(sendType);
            long id = mChatDB.insertMsg(mMsg);
            mMsg.setId(id);
            if (messageAgent != null) {
                mMsg.setSuccessOrFailure(2);
                if (type != 0) {
                    mMsg.setSendType(sendType);
                }
                mMsgs.add(mMsg);
                messageAgent.sendTextDialog(content, id, type, jdId, rsId, sendType);
            } else {
                if (type != 0) {
                    mMsg.setSendType(sendType);
                }
                mMsgs.add(mMsg);
            }
            contentEdit.setText("");
            refreshAdapter(null);
        }
    }

    /**
     * Like sendTextDialog, but it tags the message with wxStr instead of a sendType and sends it
     * through sendTextWx.
     */
    private void sendTextWx(String content, int type, String wxStr) {
        if (!TextUtils.isEmpty(content)) {
            produceMsg();
            mMsg.setMsgType(type);
            mMsg.setMsg(content);
            mMsg.setWx(wxStr);
            long id = mChatDB.insertMsg(mMsg);
            mMsg.setId(id);
            if (messageAgent != null) {
                mMsg.setSuccessOrFailure(2);
                if (type != 0) {
                    mMsg.setWx(wxStr);
                }
                mMsgs.add(mMsg);
                messageAgent.sendTextWx(content, id, type, jdId, rsId, wxStr);
            } else {
                if (type != 0) {
                    mMsg.setWx(wxStr);
                }
                mMsgs.add(mMsg);
            }
            contentEdit.setText("");
            refreshAdapter(null);
        }
    }

    /**
     * Stores and displays the message only: it never goes to messageAgent, gets no pending status,
     * and leaves the input field untouched.
     */
    public void sendTextLocal(String content, int type, String sendType) {
        if (!TextUtils.isEmpty(content)) {
            produceMsg();
            mMsg.setMsgType(type);
            mMsg.setMsg(content);
            mMsg.setSendType(sendType);
            long id = mChatDB.insertMsg(mMsg);
            mMsg.setId(id);
            mMsgs.add(mMsg);
            refreshAdapter(null);
        }
    }

    /**
     * Below KitKat it uses a chooser over ACTION_GET_CONTENT. From KitKat on it uses
     * ACTION_OPEN_DOCUMENT, which lets onActivityResult take a persistable permission for the
     * returned URI.
     */
    public void selectImageFromLocal() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            /**
             * 选择发送本地图片
             */
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.chat_activity_select_picture)), GALLERY_REQUEST);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_KITKAT_REQUEST);
        }
    }

    /**
     * Skipped when the window's soft input mode is STATE_HIDDEN. Otherwise it needs a focused
     * view, whose window token identifies the keyboard to close.
     */
    protected void hideSoftInputView() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                if (manager != null) {
                    manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Closes the cyy list first. Opening the add panel also closes the emotion panel and the
     * keyboard, so only one bottom panel is showing.
     */
    private void toggleBottomAddLayout() {
        hideCyyList();
        if (chatAddLayout.getVisibility() == View.VISIBLE) {
            hideAddLayout();
        } else {
            chatEmotionLayout.setVisibility(View.GONE);
            hideSoftInputView();
            showAddLayout();
        }
    }

    /**
     * Closes the add panel, the emotion panel and the keyboard before toggling. The button's icon
     * switches to match the list's visibility.
     */
    private void showOrHideCyyList() {
        hideAddLayout();
        chatEmotionLayout.setVisibility(View.GONE);
        hideSoftInputView();
        if (lv_cyy.getVisibility() == View.GONE) {
            lv_cyy.setVisibility(View.VISIBLE);
            btn_changyongyu.setBackgroundResource(R.drawable.icon_cyy_gray);
        } else {
            hideCyyList();
        }
    }

    private void hideCyyList() {
        lv_cyy.setVisibility(View.GONE);
        btn_changyongyu.setBackgroundResource(R.drawable.icon_changyongyu);
    }


    private void hideAddLayout() {
        chatAddLayout.setVisibility(View.GONE);
    }

    private void showAddLayout() {
        chatAddLayout.setVisibility(View.VISIBLE);
    }

    private void showTextLayout() {
        chatTextLayout.setVisibility(View.VISIBLE);
        chatAudioLayout.setVisibility(View.GONE);
    }

    /**
     * Switching to recording also closes the emotion panel and the keyboard, since neither applies
     * to audio input.
     */
    private void showAudioLayout() {
        chatTextLayout.setVisibility(View.GONE);
        chatAudioLayout.setVisibility(View.VISIBLE);
        chatEmotionLayout.setVisibility(View.GONE);
        hideSoftInputView();
    }

    /**
     * Opening the emotion panel switches back to the text layout, because emotions are inserted
     * into contentEdit.
     */
    private void toggleEmotionLayout() {
        if (chatEmotionLayout.getVisibility() == View.VISIBLE) {
            chatEmotionLayout.setVisibility(View.GONE);
        } else {
            chatEmotionLayout.setVisibility(View.VISIBLE);
            hideAddLayout();
            showTextLayout();
            hideSoftInputView();
        }
    }

    /**
     * Used on touches to the list, on taps in the edit field and on the back key while a panel is
     * open.
     */
    private void hideBottomLayoutAndScrollToLast() {
        hideBottomLayout();
        scrollToLast();
        hideCyyList();
    }

    protected void hideBottomLayout() {
        hideAddLayout();
        chatEmotionLayout.setVisibility(View.GONE);
    }

    /**
     * Picks a new timestamped path for each capture and keeps it in localCameraPath, where
     * onActivityResult reads it once the camera returns. When no app can handle the capture
     * intent, nothing happens.
     */
    public void selectImageFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        localCameraPath = PathUtils.getPicturePathByCurrentTime();
        Uri imageUri = Uri.fromFile(new File(localCameraPath));
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, TAKE_CAMERA_REQUEST);
        }
    }

    /**
     * Empty body here; it is public and can be overridden.
     */
    public void scrollToLast() {

    }

    /**
     * Calls sendJd first, so a card that is still unsent goes out before the user's message. It
     * then fills the fields shared by every outgoing message. Each send method must call this
     * before setting type and content, because it replaces mMsg.
     */
    private void produceMsg() {
        sendJd();
        mMsg = new ChatMsg();
        mMsg.setFriendObjectId(mFriendObjectId);
        mMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
        mMsg.setName(mTitle.getText().toString());
        mMsg.setDate(System.currentTimeMillis());
        mMsg.setType(1);
        mMsg.setAvatar(mAvatar);
        mMsg.setBossOrWorker(IMClientService.getInstance().getUser().getBossOrWorker());
        mMsg.setJdId(jdId);
        mMsg.setRsId(rsId);
    }

    private void sendImg(String img) {
        StringBuffer sb = new StringBuffer();
        sb.append("file://").append(img);
        produceMsg();
        mMsg.setMsg(sb.toString());
        mMsg.setMsgType(3);
        long id = mChatDB.insertMsg(mMsg);
        mMsg.setId(id);
        if (messageAgent != null) {
            mMsg.setSuccessOrFailure(2);
            mMsgs.add(mMsg);
            messageAgent.sendImage(img, id, jdId, rsId);
        } else {
            mMsgs.add(mMsg);
        }
        refreshAdapter(null);
    }

    /**
     * result builds the MessageAgent and registers this activity for send results; a null
     * conversation leaves messageAgent null. getMsg passes each incoming message to
     * refreshAdapter.
     */
    class GetChatMsg implements IMClientService.OnGetConversationResultCallBack {
        @Override
        public void result(AVIMConversation conversation) {
            mConversation = conversation;
            if (null != mConversation) {
                messageAgent = new MessageAgent(mConversation);
                messageAgent.setSendCallback(ChatAct.this);
            }
        }

        @Override
        public void getMsg(ChatMsg chatMsg) {
            refreshAdapter(chatMsg);
        }
    }

    /**
     * Finds the first list entry with this DB id and sets its status: 0 from onError, 1 from
     * onSuccess. When no entry matches, nothing changes, but the list is still redrawn.
     */
    private void callback(long id, int type) {
        for (int i = 0; i < mMsgs.size(); i++) {
            ChatMsg chatMsg = mMsgs.get(i);
            if (chatMsg.getId() == id) {
                chatMsg.setSuccessOrFailure(type);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the conversation held by the shared IMClientService instance when the screen is
        // destroyed.
        IMClientService.getInstance().closeConversation();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, such as a cancelled pick or capture, is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GALLERY_KITKAT_REQUEST:
                case GALLERY_REQUEST:
                    if (intent != null) {
                        Uri uri;
                        if (requestCode == GALLERY_REQUEST) {
                            uri = intent.getData();
                        } else {
                            uri = intent.getData();
                            // Keeps only the read and write grant bits from the returned flags,
                            // which are the bits takePersistableUriPermission accepts.
                            int takeFlags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        }
                        // Turns the content URI into a file path, because sendImg and MessageAgent
                        // work with paths.
                        String localSelectPath = ProviderPathUtils.getPath(this, uri);
                        sendImg(localSelectPath);
                        hideBottomLayout();
                    }
                    break;
                case TAKE_CAMERA_REQUEST:
                    // The camera wrote the image to the file passed through EXTRA_OUTPUT, so the
                    // path saved before launch is used here instead of the intent data.
                    sendImg(localCameraPath);
                    hideBottomLayout();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The send button always sends the field's text as type 1; sendText drops it when the
        // field is empty.
        if (v.getId() == R.id.sendBtn) {
            chatEmotionLayout.setVisibility(View.GONE);
            final String content = contentEdit.getText().toString();
            sendText(content, 1);
        } else if (v.getId() == R.id.addImageBtn) {
            selectImageFromLocal();
        } else if (v.getId() == R.id.turnToAudioBtn) {
            if ("yes".equals(wx)) {
                ToastUtils.makeText(this, "当前用户暂不支持语音发送", true).show();
            } else {
                // Without the record-audio permission the permission screen opens (true meaning
                // audio) instead of the recording layout.
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS_AUDIO)) {
                    goPermissionsAct(true);
                } else {
                    showAudioLayout();
                }
            }
        } else if (v.getId() == R.id.turnToTextBtn) {
            showTextLayout();
        } else if (v.getId() == R.id.btn_add) {
            if ("yes".equals(wx)) {
                ToastUtils.makeText(this, "当前用户暂不支持图片发送", true).show();
            } else {
                toggleBottomAddLayout();
            }
        } else if (v.getId() == R.id.showEmotionBtn) {
            if ("yes".equals(wx)) {
                ToastUtils.makeText(this, "当前用户暂不支持表情发送", true).show();
            } else {
                toggleEmotionLayout();
            }
        } else if (v.getId() == R.id.btn_changyongyu) {
            // After the toggle, the list is fetched again each time it becomes visible. Each
            // item's "message" field replaces the previous contents.
            showOrHideCyyList();
            if (lv_cyy.getVisibility() == View.VISIBLE) {
                getComLang(new ThreadHandler.OnThreadHandlerListener() {
                    @Override
                    public void success(Object obj) {
                        Map<String, Object> map = (Map<String, Object>) obj;
                        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("data");
                        mCyy.clear();
                        for (int i = 0; i < list.size(); i++) {
                            mCyy.add(list.get(i).get("message").toString());
                        }
                        mCyyAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure() {
                        ChatAct.this.httpFailure();
                    }
                });
            }
        } else if (v.getId() == R.id.addLocationBtn) {

        } else if (v.getId() == R.id.textEdit) {
            hideBottomLayoutAndScrollToLast();
        } else if (v.getId() == R.id.addCameraBtn) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS_CAMERA)) {
                goPermissionsAct(false);
            } else {
                selectImageFromCamera();
            }
        } else if (v.getId() == R.id.chat_back) {
            // Returns the intent's type as the result code before finishing.
            setResult(type);
            finish();
        } else if (v.getId() == R.id.tv_send_receive_resume) {
            dispatcherRs();
        } else if (v.getId() == R.id.ll_collect) {
            // Toggles the favorite: favoriteId above 0 deletes it, otherwise it is added with rsId
            // for role 2 or jdId for any other role.
            if (currentRole == 2) {
                if (favoriteId > 0) {// 已收藏
                    delCollect(2);
                } else {
                    collect(2, rsId);
                }
            } else {
                if (favoriteId > 0) {// 已收藏
                    delCollect(1);
                } else {
                    collect(1, jdId);
                }
            }
        }
    }

    /**
     * Does nothing once a request exists. Role 2 without a saved email must enter one first;
     * otherwise role 2 asks for the resume and other roles offer to send theirs.
     */
    public void dispatcherRs() {
        if (!isSendOrRequest) {
            if (currentRole == 2 && email.isEmpty()) {
                showEditTextDialog();
            } else {
                if (currentRole == 2) {
                    requestResume();
                } else {
                    requestSendResume();
                }
            }
        }
    }

    /**
     * The confirm button opens resume editing for the given rsId and closes the dialog.
     */
    public void showGoEditResumeDialod(final int rsId) {
        final GoEditResumeDialog dialog = new GoEditResumeDialog(this);
        dialog.setOnGoEditResumeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goEditResume(rsId);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The input is trimmed. An empty value or one failing the pattern shows a toast and keeps the
     * dialog open. The pattern needs one "@" and a final dot-separated part of at least two
     * letters. A valid value closes the dialog right away, and requestResume runs only once
     * saveEmail succeeds.
     */
    public void showEditTextDialog() {
        mEditTextDialog = new EditTextDialog(this);
        mEditTextDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = mEditTextDialog.getEditText().trim();
                if (email.isEmpty()) {
                    ToastUtils.makeText(ChatAct.this, "请输入邮箱！", false).show();
                } else {
                    if (email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$")) {
                        saveEmail(new ThreadHandler.OnThreadHandlerListener() {
                            @Override
                            public void success(Object obj) {
                                requestResume();
                                ToastUtils.makeText(ChatAct.this, "保存成功，并索要简历！", false).show();
                            }

                            @Override
                            public void failure() {
                                ToastUtils.makeText(ChatAct.this, "保存失败", false).show();
                            }
                        });
                        mEditTextDialog.dismiss();
                    } else {
                        ToastUtils.makeText(ChatAct.this, "请输入合法邮箱！", false).show();
                    }
                }
            }
        });
        mEditTextDialog.show();
    }

    /**
     * Reports the contact with rsId for role 2 and jdId for any other role. Both outcomes are
     * ignored.
     */
    private void addCommunicate() {
        int id = currentRole == 2 ? rsId : jdId;
        addCommunicate(currentRole, id + "", new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * uriUtil has to come before the puts, because it replaces params; keys added earlier would be
     * lost.
     */
    public void addCommunicate(int type, String id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/addCommunicate");
        String uri = uriSb.toString();
        uriUtil(uri);
        params.put("type", type);
        params.put("id", id);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * On server success the favorite marks switch to collected, and favoriteId takes the new
     * record's id from data.id, because delCollect uses that id in its URL.
     */
    private void collect(int type, int id) {
        add(type, id + "", new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if (httpSuccess(map)) {
                    iv_collect.setContentDescription(getString(R.string.del_collect));
                    iv_collect.setSelected(true);
                    if (currentRole == 2) {
                        tv_collect.setText("简历已收藏");
                    } else {
                        tv_collect.setText("职位已收藏");
                    }
                    favoriteId = Integer.parseInt(((Map<String, Object>) map.get("data")).get("id").toString());
                    ToastUtils.makeText(ChatAct.this, R.string.collect_success, true).show();
                }
            }

            @Override
            public void failure() {
                ChatAct.this.httpFailure();
            }
        });
    }

    /**
     * Deletes the favorite stored in favoriteId. On success it resets favoriteId to 0, so the next
     * tap adds the favorite again.
     */
    private void delCollect(int type) {
        delete(favoriteId, type, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                Map<String, Object> map = (Map<String, Object>) obj;
                if (httpSuccess(map)) {
                    iv_collect.setContentDescription(getString(R.string.collect));
                    iv_collect.setSelected(false);
                    favoriteId = 0;
                    if (currentRole == 2) {
                        tv_collect.setText("收藏简历");
                    } else {
                        tv_collect.setText("收藏职位");
                    }
                    ToastUtils.makeText(ChatAct.this, R.string.cancel_collect_success, true).show();
                }
            }

            @Override
            public void failure() {
                ChatAct.this.httpFailure();
            }
        });
    }

    public void add(int type, String id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("my/favorite");
        String uri = uriSb.toString();
        uriUtil(uri);
        params.put("type", type);
        params.put("origin_id", id);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * The favoriteId parameter shadows the field and becomes part of the request path.
     */
    public void delete(int favoriteId, int type, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("my/favorite/").append(favoriteId).append("/delete");
        String uri = uriSb.toString();
        uriUtil(uri);
        params.put("type", type);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * Role 2 reads the rs browser endpoint and any other role the jd browser endpoint. onResume
     * passes rsId or jdId to match.
     */
    public void getInfoById(String id, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        if (currentRole == 2) {
            uriSb.append("http://203.0.113.10/v1/").append("rs/browser");
        } else {
            uriSb.append("http://203.0.113.10/v1/").append("jd/browser");
        }
        String uri = uriSb.toString();
        uriUtil(uri);
        params.put("id", id);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * The endpoint is fixed whatever the role, but uriUtil still signs with the current role's
     * credentials.
     */
    public void getResumeInfo(String rsId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("rs/browser");
        String uri = uriSb.toString();
        uriUtil(uri);
        params.put("id", rsId);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * sendGuideText uses this for both roles to get the greeting data.
     */
    private void getJdInfo(String jdId, ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("jd/browser");
        String uri = uriSb.toString();
        uriUtil(uri);
        params.put("id", jdId);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * Sends the email entered in showEditTextDialog together with uid, which belongs to role 2.
     */
    private void saveEmail(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("resume/saveEmail");
        String uri = uriSb.toString();
        uriUtil(uri);
        params.put("email", email);
        params.put("bossId", uid);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * Carries both rsId and jdId so the request names the resume and the position.
     */
    public void sendResume(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("resume/upload");
        String uri = uriSb.toString();
        uriUtil(uri);
        params.put("rsId", rsId);
        params.put("jdId", jdId);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    /**
     * Sends only the signed base fields that uriUtil puts in.
     */
    private void getComLang(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/getComLang");
        String uri = uriSb.toString();
        uriUtil(uri);
        ThreadHandler.getInstance().sendHttpRequest(uri, params, false, new ParseJsonImp(), listener);
    }

    /**
     * Adds a phrase with a fixed message text.
     */
    private void addComLang(ThreadHandler.OnThreadHandlerListener listener) {
        StringBuffer uriSb = BaseService.getStringBuffer();
        uriSb.append("http://203.0.113.10/v1/").append("user/addComLang");
        String uri = uriSb.toString();
        uriUtil(uri);
        params.put("message", "hahaha");
        ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
    }

    // 按当前角色为请求签名并填入公共参数
    private void uriUtil(String uri) {
        // A new map each time, so no field from an earlier request leaks into this one. Role 2
        // signs with token and uid; every other role, including 0 before onResume, signs with
        // token_worker and uid_worker. Example: URI U, token t and timestamp 100 give
        // MD5("U||t||100").
        params = new HashMap<>();
        timestamp = TimestampUtil.getTimestamp();
        StringBuffer signSb = BaseService.getStringBuffer();
        if (currentRole == 2) {
            signSb.append(uri).append("||").append(token).append("||").append(timestamp);
            params.put("uid", uid);
        } else {
            signSb.append(uri).append("||").append(token_worker).append("||").append(timestamp);
            params.put("uid", uid_worker);
        }
        String sign = MD5Utils.getMD5Str(signSb.toString());
        params.put("sign", sign);
        params.put("timestamp", timestamp);
    }

    /**
     * Sends the offer as a "send" dialog message, records that a request exists while keeping the
     * answered flag, and redraws the icon.
     */
    public void requestSendResume() {
        sendTextDialog("我想发送我的简历给您，您是否同意？", 1, "send");
        editSp(true, isAgreeOrRefuse);
        setSendRsView();
    }

    /**
     * Same steps as requestSendResume, but the message is tagged "require".
     */
    public void requestResume() {
        sendTextDialog("我想获取您的完整简历，您是否同意？", 1, "require");
        editSp(true, isAgreeOrRefuse);
        setSendRsView();
    }

    /**
     * The reply messages reuse the tag of the request they answer: "send" for offers, "require"
     * for requests.
     */
    public void requestSendAgree() {
        sendTextDialog("简历已发送！", 1, "send");
    }

    public void requestAgree() {
        sendTextDialog("简历已发送！", 1, "require");
    }

    public void requestSendRefuse() {
        sendTextDialog("请求已拒绝！", 1, "send");
    }

    public void requestRefuse() {
        sendTextDialog("请求已拒绝！", 1, "require");
    }

    /**
     * Waits 666 ms, then fetches the JD data and checks isFirstChat again once the response
     * arrives. Role 2 builds the greeting from cp.sub_name, user.title and user.name; other roles
     * need a top-level title. When isSendRs is set, a resume request follows the greeting.
     */
    public void sendGuideText() {
        new CountDownTimer(666, 666) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                getJdInfo(jdId + "", new ThreadHandler.OnThreadHandlerListener() {
                    @Override
                    public void success(Object obj) {
                        if (!mAdapter.isSysInfo) {
                            Map<String, Object> map = (Map<String, Object>) obj;
                            if (ChatAct.this.httpSuccess(map)) {
                                Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                                if (mAdapter.isFirstChat) {
                                    if (currentRole == 2) {
                                        Map<String, Object> cpMap = (Map<String, Object>) dataMap.get("cp");
                                        Map<String, Object> userMap = (Map<String, Object>) dataMap.get("user");
                                        String sub_name = cpMap.get("sub_name").toString();
                                        String jdTitle = userMap.get("title").toString();
                                        String name = userMap.get("name").toString();
                                        sendText("您好，我是" + sub_name + "的" + jdTitle + name + "，看了您的信息，想和您聊聊，期待您的回复", 1);
                                        if (isSendRs) {
                                            requestResume();
                                        }
                                    } else {
                                        if (dataMap.containsKey("title")) {
                                            String title = dataMap.get("title").toString();
                                            sendText("您好，我对您发布的" + title + "很感兴趣，想和您聊聊，期待您的回复", 1);
                                            if (isSendRs) {
                                                requestSendResume();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void failure() {

                    }
                });
            }
        }.start();
    }

    /**
     * While the cyy list or the emotion or add panel is open, any key closes them and returns
     * false without default handling. With none open, back sets the result code to type before the
     * default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        if (lv_cyy.getVisibility() != View.VISIBLE && chatEmotionLayout.getVisibility() != View.VISIBLE && chatAddLayout.getVisibility() != View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                setResult(type);
            }
            onKeyDown = super.onKeyDown(keyCode, event);
        } else {
            hideBottomLayoutAndScrollToLast();
            onKeyDown = false;
        }
        return onKeyDown;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * MessageAgent reports by DB row id; failure maps to status 0 and success to 1.
     */
    @Override
    public void onError(long id) {
        callback(id, 0);
    }

    @Override
    public void onSuccess(long id) {
        callback(id, 1);
    }

    /**
     * Re-sends types 1, 2 and 3 with their existing DB id, so the later callback updates the same
     * row, and marks them pending (status 2). Without an agent the message is left unchanged.
     * Other types only trigger a redraw.
     */
    @Override
    public void resend(ChatMsg chatMsg) {
        int type = chatMsg.getMsgType();
        if (type == 1) {
            if (messageAgent != null) {
                chatMsg.setSuccessOrFailure(2);
                messageAgent.sendText(chatMsg.getMsg(), chatMsg.getId(), 1, jdId, rsId);
            }
        } else if (type == 2) {
            if (messageAgent != null) {
                chatMsg.setSuccessOrFailure(2);
                messageAgent.sendAudio(chatMsg.getMsg(), chatMsg.getId(), jdId, rsId);
            }
        } else if (type == 3) {
            if (messageAgent != null) {
                chatMsg.setSuccessOrFailure(2);
                messageAgent.sendImage(chatMsg.getMsg(), chatMsg.getId(), jdId, rsId);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Empty body here.
     */
    @Override
    public void browseImage(ChatMsg chatMsg) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped phrase replaces the input text, and the text watcher then shows the send
        // button.
        if (parent.getId() == R.id.lv_cyy) {
            contentEdit.setText(mCyy.get(position));
        } else {
            ChatMsg msg = (ChatMsg) parent.getAdapter().getItem(position);
            // Type 0 is the JD card, opening resume info or JD detail depending on isBoss. Type -1
            // opens the invite detail unless yms is "no"; otherwise its JSON opens the web view
            // when is_auth is missing or equals "2". Unparseable JSON is only logged.
            if (msg.getMsgType() == 0) {
                if (isBoss()) {
                    goResumeInfo(msg.getRsId(), msg.getJdId());
                } else {
                    goJdDetail(msg.getJd().getJdId());
                }
            } else if (msg.getMsgType() == -1) {
                if (!msg.getYms().equals("no")) {
                    goInviteDetail(msg.getYms());
                } else {
                    Map<String, Object> map;
                    try {
                        map = JsonUtils.getJsonMap(msg.getMsg());
                        if (!map.containsKey("is_auth") || "2".equals(map.get("is_auth").toString())) {
                            goWebView(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Empty body here; it receives the yms value of a tapped type -1 message.
     */
    public void goInviteDetail(String yms) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The JD card (type 0) gets no dialog. Returning true consumes the long press, so no item
        // click follows it.
        mSelectMsg = (ChatMsg) parent.getAdapter().getItem(position);
        if (mSelectMsg.getMsgType() != 0) {
            mItemDialog.show();
        }
        return true;
    }

    @Override
    public void goJdDetail(int id) {

    }

    @Override
    public void goResumeInfo(int rsId, int jdId) {

    }

    @Override
    public void goEditResume(int rsId) {

    }

    @Override
    public void goPermissionsAct(boolean isAudio) {
    }

    public void goWebView(Map<String, Object> map) {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page load is posted 100 ms later through the main-thread handler instead of running
        // inside the pull callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        }, 100);
    }

    @Override
    public void copy() {
        // Only text messages (type 1) are copied, as plain text labelled "test".
        if (mSelectMsg.getMsgType() == 1) {
            ClipData clipData = ClipData.newPlainText("test", mSelectMsg.getMsg());
            mClip.setPrimaryClip(clipData);
        }
    }

    @Override
    public void delete() {
        // The entry leaves the list only when the DB delete reports success, so the list and the
        // store stay in step.
        if (mChatDB.deleteMsg(mSelectMsg.getId())) {
            mMsgs.remove(mSelectMsg);
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void deleteByLongClick(ChatMsg chatMsg) {
        // Adapter callback: it selects the message and opens the same item dialog as a long click.
        mSelectMsg = chatMsg;
        mItemDialog.show();
    }

    private Handler handler;

    /**
     * Returns null here; sendJd passes the result to MessageAgent.sendJD.
     */
    public Map<String, Object> getUserMap() {
        return null;
    }

    /**
     * Request fields shared by every HTTP helper and replaced by uriUtil or previewRs at the start
     * of each request.
     */
    private Map<String, Object> params;

    /**
     * Merged detail data from getInfoById responses.
     */
    private Map<String, Object> mDataMap;
    private EditTextDialog mEditTextDialog;
    /**
     * Above 0 means collected, and the value is the favorite id used in the delete URL; 0 means
     * not collected.
     */
    private int favoriteId;
    /**
     * uid and token sign role-2 requests; uid_worker and token_worker sign every other role's
     * requests and the preview.
     */
    private int uid;
    private int uid_worker;
    protected String token;
    protected String token_worker;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Expects a "ret" field. "0" gives true; any other number, say 3, shows the server's "msg" in
     * a toast and returns false. A missing or non-numeric ret throws instead.
     */
    protected boolean httpSuccess(Map<String, Object> map) {
        boolean success = true;
        int ret = Integer.parseInt(map.get("ret").toString());
        if (ret != 0) {
            ToastUtils.makeText(this, map.get("msg").toString(), true).show();
            success = false;
        }
        return success;
    }

    /**
     * Shows the timeout toast for any request that did not complete.
     */
    protected void httpFailure() {
        ToastUtils.makeText(this, R.string.timeout, true).show();
    }

    public int getRsId() {
        return rsId;
    }

    public int getCurrentRole() {
        return currentRole;
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after the activity has been told to finish.
        hideSoftInputView();
    }
}
