/*
 * Message tab: shows the conversation list supplied by the host activity, a system-notification
 * row above it, and an empty-state view. getList is the single refresh path. It copies the host's
 * list, updates the system row, passes the list to DBUserUtils, and opens any conversation that a
 * tapped notification asked for. A tap opens a chat. A long press opens a dialog whose delete and
 * toTop callbacks change the database and refresh. Returning from a chat or from the notification
 * list also refreshes. Page start and end are reported to the analytics agent.
 */
package com.valtavo.hc.zhipin.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.ConversationAct;
import com.valtavo.hc.zhipin.act.NotificationMsgListAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.config.CommonConfig;
import com.valtavo.hc.zhipin.dialog.ConversationDialog;
import com.valtavo.hc.zhipin.util.NotificationUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liu.chat.adapter.MessageListAdapter;
import com.liu.chat.db.ChatDB;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.util.DBUserUtils;
import com.liu.chat.util.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BossMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemLongClickListener,
        ConversationDialog.OnConversationDialogListener, View.OnClickListener {
    private String mPageName = "BossMsgFragment";

    private PullToRefreshListView mPullList;
    private ListView mListView;
    private MessageListAdapter mAdapter;
    private List<ChatMsg> mChatMsgs;

    private ConversationDialog mConDialog;

    private IMainFragment mMain;

    private Handler handler;

    /**
     * Set at the end of init. getList is public and does nothing when it is called before the view
     * has been built.
     */
    private boolean isInit;

    /**
     * The last long-pressed conversation. delete reads its job and resume ids, so onItemLongClick
     * must set it before the dialog calls back.
     */
    private ChatMsg mChatMsg;
    private TextView mBaseTitle;

    private ChatDB mChatDB;

    private RelativeLayout mMsgContainer;

    private ChatMsg mSystemChatMsg;

    private TextView mDate;
    private TextView mContentDesc;
    private TextView mUnreadNum;

    private LinearLayout ll_empty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.worker_msg, null);
        init(view);
        return view;
    }

    private void init(View view) {

        mChatDB = new ChatDB(getActivity());

        // The host activity must implement IMainFragment, or this cast throws ClassCastException.
        mMain = (IMainFragment) getActivity();
        this.handler = new Handler();
        mChatMsgs = new ArrayList<>();

        mAdapter = new MessageListAdapter(getActivity(), mChatMsgs, true);
        mMsgContainer = (RelativeLayout) view.findViewById(R.id.msg_container);
        mDate = (TextView) view.findViewById(R.id.msg_date);
        mContentDesc = (TextView) view.findViewById(R.id.msg_content);
        mUnreadNum = (TextView) view.findViewById(R.id.msg_list_item_num);

        mBaseTitle = (TextView) view.findViewById(R.id.main_header_title);
        mBaseTitle.setText(com.liu.chat.act.R.string.msg);

        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);

        view.findViewById(R.id.main_header_settings).setVisibility(View.GONE);

        mPullList = (PullToRefreshListView) view.findViewById(R.id.msg_list);
        mPullList.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView = mPullList.getRefreshableView();
        mListView.setAdapter(mAdapter);

        mMsgContainer.setOnClickListener(this);


        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        isInit = true;

        getList();

    }

    public void getList() {
        if (isInit) {
            // Clearing and refilling keeps the list instance the adapter was built with.
            mChatMsgs.clear();
            mChatMsgs.addAll(mMain.getMsgList());
            mAdapter.notifyDataSetChanged();
            mPullList.onRefreshComplete();

            checkSystemMsg();

            DBUserUtils.getInstance().setChatMsgList(mChatMsgs);

            // Runs after the list is filled, because the pending conversation is looked up in
            // mChatMsgs.
            chatFromNotification();

            if (mChatMsgs.isEmpty()) {
                ll_empty.setVisibility(View.VISIBLE);
            } else {
                ll_empty.setVisibility(View.GONE);
            }

        }
    }

    public void checkSystemMsg() {
        mSystemChatMsg = mMain.getSystemConversation();
        mMsgContainer.setVisibility(mSystemChatMsg != null ? View.VISIBLE : View.GONE);
        if (mSystemChatMsg != null) {
            mContentDesc.setText(mSystemChatMsg.getMsg());
            mDate.setText(DateUtils.dateToString(mSystemChatMsg.getDate()));
            // The badge is hidden for zero or negative counts, but its text is still set; an
            // unread count of 0 puts "0" on a hidden view.
            mUnreadNum.setVisibility(mSystemChatMsg.getUnReadNum() <= 0 ? View.GONE : View.VISIBLE);
            mUnreadNum.setText("" + mSystemChatMsg.getUnReadNum());
        }
    }

    /**
     * Handles a pending chat request stored in CommonConfig; an empty friend id or a job id of -1
     * means there is none. The first conversation that matches both ids is opened unless its
     * getLy() value is "1". After the search, both fields are reset whether or not a match was
     * found, so the request is used once.
     */
    private void chatFromNotification() {
        String id = CommonConfig.conver_friendObjectId;
        int jdId = CommonConfig.conver_jdId;

        if (TextUtils.equals("", id) || jdId == -1) return;

        ChatMsg cm = null;

        for (int i = 0; i < mChatMsgs.size(); i++) {
            ChatMsg msg = mChatMsgs.get(i);
            if (TextUtils.equals(id, msg.getFriendObjectId()) && jdId == msg.getJdId()) {
                cm = msg;
                break;
            }
        }

        if (cm != null && !cm.getLy().equals("1")) {
            goChat(cm);
        }

        CommonConfig.conver_friendObjectId = "";
        CommonConfig.conver_jdId = -1;
    }

    private void goChat(ChatMsg cm) {
        Intent intent = new Intent(getActivity(), ConversationAct.class);
        intent.putExtra("chatMsg", cm);
        // Request code 0 makes onActivityResult refresh the list whatever result the chat returns.
        intent.putExtra("type", 130);
        startActivityForResult(intent, 0);
        animActIn();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 comes from goChat and always refreshes. Code 130 comes from the notification list
        // and refreshes only when that screen returns result code 130.
        if (requestCode == 0) {
            getList();
        } else if (requestCode == 130) {
            if (resultCode == 130) {
                getList();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMsg cm = (ChatMsg) parent.getAdapter().getItem(position);

        NotificationUtil.clear(cm.getFriendObjectId());

        // Clearing the pending notification target keeps the next getList from opening this chat a
        // second time.
        CommonConfig.conver_friendObjectId = "";
        CommonConfig.conver_jdId = -1;

        goChat(cm);
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Waits 500 ms on the main-thread handler, then reloads.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getList();
            }
        }, 500);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        mChatMsg = (ChatMsg) parent.getAdapter().getItem(position);
        // Conversations whose getToTop() is 2 get no dialog. Returning true still consumes the
        // long press, so no item click follows it.
        if (mChatMsg.getToTop() != 2) {
            if (mConDialog == null) {
                mConDialog = new ConversationDialog(getActivity(), R.style.prompt_dialog);
                mConDialog.setOnConversationDialogListener(this);
            }
            mConDialog.setItem(mChatMsg);
            mConDialog.show();
        }
        return true;
    }

    @Override
    public void delete(long id) {
        int jdId = mChatMsg.getJdId();
        int rsId = mChatMsg.getRsId();

        // The preference keys join the two ids as decimal text with no separator; for example,
        // jdId 12 and rsId 5 give "125", "125dispose" and "125result".
        String jdAndRs = String.valueOf(jdId) + String.valueOf(rsId);
        String disposeRs = jdAndRs + "dispose";
        String processingResult = jdAndRs + "result";

        // The three flags are set to false in the "ChatAct" preferences before the conversation
        // row is deleted; apply() saves them in the background.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ChatAct", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(jdAndRs, false);
        editor.putBoolean(disposeRs, false);
        editor.putBoolean(processingResult, false);
        editor.apply();

        // The list is reloaded only when the database call reports success; toTop follows the same
        // rule.
        if (mChatDB.deleteConversation(id)) {
            getList();
        }
    }

    @Override
    public void toTop(long id, boolean isTop) {
        if (mChatDB.toTopOrCancel(id, isTop)) {
            getList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The system-notification row opens the notification list with request code 130, which
            // onActivityResult checks.
            case R.id.msg_container:
                Intent intent = new Intent(getActivity(), NotificationMsgListAct.class);
                startActivityForResult(intent, 130);
                animActIn();
                break;
            default:
                break;
        }
    }
}
