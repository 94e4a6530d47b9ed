/*
 * Shows the system messages read from the local chat database in a pull-to-refresh list, and opens
 * the screen each tapped message's sub-type calls for. A tap clears that message's notification,
 * resets the shared conversation fields in CommonConfig, then goChat marks it read in the database
 * and on the list item before branching. The job picker is started for result with request code 0.
 * When it answers 132 with a map holding "id", that id opens the job detail. Both the header back
 * button and the back key set result 130 for the caller.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct;
import com.valtavo.hc.zhipin.act.worker.WorkerSelectJDAct;
import com.valtavo.hc.zhipin.adapter.NotificationMsgListAdapter;
import com.valtavo.hc.zhipin.config.CommonConfig;
import com.valtavo.hc.zhipin.util.NotificationUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liu.chat.adapter.ChatMessageAdapter;
import com.liu.chat.db.ChatDB;
import com.liu.chat.entity.ChatMsg;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息一级界面
 */
public class NotificationMsgListAct extends BaseAct implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ChatMessageAdapter.OnChatMsgAdapterCallbackListener {

	private ImageView mBaseBack;
	private TextView mBaseTitle;

	private PullToRefreshListView mPullList;
	private ListView mListView;

	private NotificationMsgListAdapter mAdapter;
	private ChatDB mChatDB;
	/**
	 * The same list object is handed to the adapter, so changes made to its items (such as the
	 * zeroed unread count) appear on the next notifyDataSetChanged.
	 */
	private List<ChatMsg> mDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_msg_list);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(true);
		init();
	}

	private void init() {

		mChatDB = new ChatDB(this);
		// Queried only once, here; onResume just redraws, so messages stored later are not shown
		// until the activity is created again.
		mDataList = mChatDB.querySystemMessages();
		mAdapter = new NotificationMsgListAdapter(mDataList, this);

		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mBaseTitle = (TextView) findViewById(R.id.header_title);

		mPullList = (PullToRefreshListView) findViewById(R.id.notification_list);
		mListView = mPullList.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mBaseBack.setOnClickListener(this);

		mBaseTitle.setText(R.string.msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws on return from an opened screen so the unread count zeroed in goChat is
		// displayed.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			setResult(130);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed, which finishes the activity, so the caller still
		// receives 130.
		setResult(130);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit, including the back key through onBackPressed, passes through finish and
		// plays the exit animation.
		animActOut();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long arg3) {
		// The position refers to the adapter the list view actually uses, which may wrap mAdapter,
		// so the item is taken from it rather than by indexing mDataList.
		ChatMsg cm = (ChatMsg) parent.getAdapter().getItem(position);
		NotificationUtil.clear(cm.getFriendObjectId());
		CommonConfig.conver_friendObjectId = "";
		CommonConfig.conver_jdId = -1;
		goChat(cm);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0
				&& resultCode == 132) {
			// Expects the picker to return an Intent carrying a "map" extra with an "id" entry.
			Map<String, Object> map = (Map<String, Object>) data
					.getSerializableExtra("map");

			// Going through toString accepts the id stored either as a number or as text, e.g. 15
			// or "15" both give 15.
			int jdId = Integer.parseInt(map.get("id").toString());

			goJdDetail(jdId);
		}
	}

	@Override
	public void goPermissionsAct(boolean isAudio) {

	}
	
	@Override
	public void resend(ChatMsg chatMsg) {

	}

	@Override
	public void browseImage(ChatMsg chatMsg) {

	}

	@Override
	public void goJdDetail(int jdId) {
		Intent intent = new Intent(this, BossJDDetailAct.class);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", jdId);
		// The cast selects the Serializable overload of putExtra; the map carries only the job id.
		intent.putExtra("map", (Serializable) map);
		intent.putExtra("type", 48);
		startActivity(intent);
		overridePendingTransition(R.anim.start_in_from_right, R.anim.start_out_from_left);
	}

	@Override
	public void goResumeInfo(int rsId, int jdId) {
		Intent intent = new Intent(this, WorkerResumeDetailAct.class);
		intent.putExtra("type", 76);
		intent.putExtra("id", rsId);
		intent.putExtra("jdId", jdId);
		startActivity(intent);
		overridePendingTransition(R.anim.start_in_from_right, R.anim.start_out_from_left);
	}

	@Override
	public void deleteByLongClick(ChatMsg chatMsg) {

	}
	
	@Override
	public void goEditResume(int rsId) {
	}

	private void goChat(ChatMsg chatMsg) {

		int id = (int) chatMsg.getId();
		// Clears unread state both in the database and on the in-memory item, so the list is
		// correct without requerying.
		mChatDB.updateSyetemMessageUnReadNum(id);
		chatMsg.setUnReadNum(0);
		int sub_type = chatMsg.getSubType();

		// Sub-types 1, 3 and 6 open a resume, 2 and 4 open the job picker, 5 opens a job detail;
		// any other value is only marked read.
		switch (sub_type) {
		case 1:
		case 6:
			goResumeInfo(chatMsg.getRsId(), chatMsg.getJdId());
			break;
		case 2:
		case 4:
			selectJD(chatMsg);
			break;
		case 3:
			goResumeInfo(chatMsg.getRsId(), chatMsg.getJdId());
			break;
		case 5:
			goJdDetail(chatMsg.getJdId());
			break;
		default:
			break;
		}
	}

	private void selectJD(ChatMsg chatMsg) {
		// Started for result with request code 0 so onActivityResult can turn the chosen job into
		// a job-detail screen.
		Intent intent = WorkerSelectJDAct.createIntent(this,
				chatMsg.getUid());
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.start_in_from_right, R.anim.start_out_from_left);

	}

}
