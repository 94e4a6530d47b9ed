/*
 * Shows the worker's conversation list, filled from the host activity's message list, with a
 * separate system-notification entry above it. getList is the one refresh path. It copies the
 * host's list into the adapter's list, updates the system entry and the empty view, and publishes
 * the list to DBUserUtils. It also opens any pending notification conversation recorded in
 * CommonConfig. Lifecycle callbacks, returning activities and the conversation dialog's delete and
 * pin actions all lead back to getList. The host activity must implement IMainFragment, because
 * init casts it.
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

/**
 * 消息列表
 *
 */
public class WorkerMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,AdapterView.OnItemLongClickListener,ConversationDialog.OnConversationDialogListener,View.OnClickListener{

	private PullToRefreshListView mPullList;
	private ListView mListView;
	private TextView mBaseTitle;
	/**
	 * The adapter holds this same list instance, so getList clears and refills it in place;
	 * assigning a new list would leave the adapter showing stale rows.
	 */
	private List<ChatMsg> mChatMsgs;
	private MessageListAdapter mAdapter;
	private Handler handler;
	private IMainFragment mMain;
	/**
	 * Set only at the end of init, so getList does nothing until the views, adapter and host
	 * reference exist.
	 */
	private boolean isInit;
	private ChatDB mChatDB;
	private LinearLayout ll_empty;
	private ConversationDialog mConDialog;
	/**
	 * The item most recently long-pressed; delete reads its jdId and rsId after the dialog reports
	 * a choice.
	 */
	private ChatMsg mChatMsg;
	private ChatMsg mSystemChatMsg;
	private RelativeLayout mMsgContainer;
	private TextView mDate;
	private TextView mContentDesc;
	private TextView mUnreadNum;
	private String mPageName = "WorkerMsgFragment";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.worker_msg, null);
		init(view);
		return view;
	}

	private void init(View view) {
        mChatDB = new ChatDB(getActivity());
		mMain = (IMainFragment) getActivity();
		handler = new Handler();
		mChatMsgs = new ArrayList<ChatMsg>();
		mAdapter = new MessageListAdapter(getActivity(), mChatMsgs,false);
		mMsgContainer = (RelativeLayout) view.findViewById(R.id.msg_container);
		mDate = (TextView)view.findViewById(R.id.msg_date);
		mContentDesc = (TextView)view.findViewById(R.id.msg_content);
		mUnreadNum = (TextView)view.findViewById(R.id.msg_list_item_num);
		mBaseTitle = view.findViewById(R.id.main_header_title);
		mBaseTitle.setText(com.liu.chat.act.R.string.msg);
		ll_empty = view.findViewById(R.id.ll_empty);
		view.findViewById(R.id.main_header_settings).setVisibility(View.GONE);
		mPullList = view.findViewById(R.id.msg_list);
		// Pull-to-refresh is disabled, so the list reloads only through getList calls from
		// lifecycle and result callbacks.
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
		if(isInit) {
			mChatMsgs.clear();
			// The host activity owns the conversation data; this fragment only mirrors it for
			// display.
			mChatMsgs.addAll(mMain.getMsgList());
			mAdapter.notifyDataSetChanged();
			mPullList.onRefreshComplete();
			checkSystemMsg();
			DBUserUtils.getInstance().setChatMsgList(mChatMsgs);
			// Runs after the list is refilled because it searches mChatMsgs for the target
			// conversation.
			chatFromNotification();
			if(mChatMsgs.isEmpty()){
				ll_empty.setVisibility(View.VISIBLE);
			}else {
				ll_empty.setVisibility(View.GONE);
			}
		}
	}

	public void checkSystemMsg(){
		mSystemChatMsg = mMain.getSystemConversation();
		mMsgContainer.setVisibility(mSystemChatMsg != null ? View.VISIBLE : View.GONE);
		if(mSystemChatMsg != null) {
			mContentDesc.setText(mSystemChatMsg.getMsg());
			mDate.setText(DateUtils.dateToString(mSystemChatMsg.getDate()));
			mUnreadNum.setVisibility(mSystemChatMsg.getUnReadNum() > 0 ? View.VISIBLE : View.GONE);
			mUnreadNum.setText(mSystemChatMsg.getUnReadNum() + "");
		}
	}

	/**
	 * 如果是从外部通知栏点进来的，这里自动跳转到聊天界面
	 */
	private void chatFromNotification() {
		// These CommonConfig fields act as a one-shot pending target, where "" and -1 mean no
		// target.
		String friendObjectId = CommonConfig.conver_friendObjectId;
		int jdId = CommonConfig.conver_jdId;
		// Both the friend id and the job id must be set, and a match must agree on both.
		if(!TextUtils.equals("",friendObjectId) && jdId != -1){
			ChatMsg cm = null;
			for(int i = 0; i < mChatMsgs.size(); i ++){
				ChatMsg msg = mChatMsgs.get(i);
				if(TextUtils.equals(friendObjectId,msg.getFriendObjectId()) && jdId == msg.getJdId()){
					cm = msg;
					break;
				}
			}
			if(cm != null){
				goChat(cm);
			}
			// The target is reset whether or not a match was found, so later refreshes do not
			// reopen the chat.
			CommonConfig.conver_friendObjectId = "";
			CommonConfig.conver_jdId = -1;
		}
	}

	private void goChat(ChatMsg cm) {
		Intent intent = new Intent(getActivity(), ConversationAct.class);
		intent.putExtra("chatMsg", cm);
		intent.putExtra("type", 130);
		// Request code 0 makes onActivityResult reload the list when the conversation closes.
		startActivityForResult(intent, 0);
		animActIn();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		getList();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			getList();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 comes from goChat and always reloads. Code 130 comes from the system-message
		// entry and reloads only when the result code is also 130.
		if(requestCode == 0){
			getList();
		}else if(requestCode == 130 && resultCode == 130){
			getList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		ChatMsg cm = (ChatMsg) parent.getAdapter().getItem(position);
		NotificationUtil.clear(cm.getFriendObjectId());
		// The pending notification target is cleared so the getList call on return does not open a
		// chat a second time.
		CommonConfig.conver_friendObjectId = "";
		CommonConfig.conver_jdId = -1;
		goChat(cm);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// getList runs on the main-thread handler after a 500 ms delay.
		handler.postDelayed(this::getList, 500);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mChatMsg = (ChatMsg) parent.getAdapter().getItem(position);
		// 2 不需删除
		if(mChatMsg.getToTop() == 2){
			// Returning true consumes the long press, so no item click follows and no dialog is
			// shown.
			return true;
		}
		// One dialog is created lazily and reused; setItem retargets it to each pressed
		// conversation.
		if(mConDialog == null){
			mConDialog = new ConversationDialog(getActivity(), R.style.prompt_dialog);
			mConDialog.setOnConversationDialogListener(this);
		}
		mConDialog.setItem(mChatMsg);
		mConDialog.show();
		return true;
	}

	@Override
	public void delete(long id) {
		int jdId = mChatMsg.getJdId();
		int rsId = mChatMsg.getRsId();
		//清空当前会话保存的状态标记
		String key = String.valueOf(jdId)+String.valueOf(rsId);
		String disposeKey = key + "dispose";
		String resultKey = key + "result";
		SharedPreferences sp = getActivity().getSharedPreferences("ChatAct", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key,false);
		editor.putBoolean(disposeKey,false);
		editor.putBoolean(resultKey,false);
		editor.apply();
		//删除当前会话
		if(mChatDB.deleteConversation(id)){
			getList();
		}
	}

	@Override
	public void toTop(long id,boolean isTop) {
		// Pins or unpins the row, and reloads only on success so the new order appears.
		if(mChatDB.toTopOrCancel(id,isTop)){
			getList();
		}
	}

	@Override
	public void onClick(View v) {
        Intent intent;
		switch(v.getId()){
			case R.id.msg_container:
                intent = new Intent(getActivity(),NotificationMsgListAct.class);
                startActivityForResult(intent,130);
				animActIn();
				break;
		}
	}
}
