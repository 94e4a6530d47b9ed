/*
 * Lets a job seeker pick up to nine of the jobs passed in through the intent and send the same
 * greeting to each job's poster, one job after another. On start the page loads the user's resume
 * into rsMap, and pressing the group send button records the checked grid positions in order and
 * starts sendNext. For each checked job, sendNext calls goConversation, which fills the shared jd
 * and chatMsg and hands them to the inner SendMessageService. That service stores a job card and
 * the greeting in the local chat database, sends them when a conversation is available, and calls
 * sendNext back twice per job. Once every job is done a success state is shown and the page closes
 * after 1.5 seconds.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.GroupSendMessageAdapter;
import com.liu.chat.json.ParseJsonImp;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.widget.CustomStatusView;
import com.liu.chat.db.ChatDB;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.entity.JD;
import com.liu.chat.service.IMClientService;
import com.liu.chat.service_app.BaseService;
import com.liu.chat.util.MessageAgent;
import com.liu.chat.view.RecordButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群发消息的Act
 */
public class GroupSendMessageAct extends BaseAct implements View.OnClickListener {

	private GroupSendMessageAdapter mAdapter;
	private ChatMsg chatMsg;
	/**
	 * mData holds the job maps shown in the grid; sendNext looks jobs up in it by grid position.
	 */
	private List<Map<String, Object>> mList, mData;
	private JD jd;
	private SendMessageService mSendMessageService;
	/**
	 * Reused to build the category text; goConversation empties it before each use.
	 */
	private StringBuffer sb;
	private String mTxt;
	private TextView mSend, mCancel, mSending;
	private LinearLayout mSendAndCancel;
	private View mViewBg;
	private CustomStatusView mCustomStatusView;
	/**
	 * Maps send order (0, 1, 2, ...) to the grid position of each checked job; rebuilt on every
	 * group send.
	 */
	private Map<Object, Object> mCheckData;
	private int resumeId;
	/**
	 * Counts sendNext calls: each job takes two, so odd values start job currentPos / 2.
	 */
	private int currentPos = 0;
	/**
	 * Resume fields copied into every job card; stays empty until getRs succeeds, and sendMsg does
	 * nothing while it is empty.
	 */
	private Map<String, Object> rsMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_send_message);
		closeSwipeBack();
		init();
	}

	private void init() {
		chatMsg = new ChatMsg();
		jd = new JD();
		sb = new StringBuffer();
		mList = new ArrayList<Map<String, Object>>();
		mData = new ArrayList<Map<String, Object>>();
		rsMap = new HashMap<String, Object>();
		mSendMessageService = new SendMessageService();
		// The caller must pass a serializable list of job maps under "map", and each map needs
		// every key goConversation reads.
		List<Map<String, Object>> list = (List<Map<String, Object>>) getIntent().getSerializableExtra("map");
		// Only the first nine jobs are taken. With fewer, all of them are taken.
		if (list.size() > 0)
			for (int i = 0; i < Math.min(9, list.size()); i++) {
				mData.add(list.get(i));
			}
		mAdapter = new GroupSendMessageAdapter(this, mData);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter);
		mSend = (TextView) findViewById(R.id.btn_group_send);
		mCancel = (TextView) findViewById(R.id.btn_cancel);
		mSending = (TextView) findViewById(R.id.btn_sending);
		mSendAndCancel = (LinearLayout) findViewById(R.id.ll_send_and_cancel);
		mCustomStatusView = (CustomStatusView) findViewById(R.id.as_status);
		mViewBg = (View) findViewById(R.id.view);
		mViewBg.setVisibility(View.GONE);
		mSend.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mSending.setOnClickListener(this);
		getRs();
	}

	private GridView mGridView;

	/**
	 * 获取简历
	 */
	private void getRs() {
		final Map<String, Object> userMap = UserInfoMapUtils.getInstance().getUserInfo(this);
		if (userMap.containsKey("resume_id")) {
			// Integer.parseInt throws NumberFormatException if the stored resume_id is not
			// numeric.
			resumeId = Integer.parseInt(userMap.get("resume_id").toString());
			ResumeService.getResumeInfoById(resumeId, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object obj) {
					Map<String, Object> map = (Map<String, Object>) obj;
					if (httpSuccess(map)) {
						Map<String, Object> mDataMap = (Map<String, Object>) map.get("data");
						// Name, avatar, education and sex come from the cached user info, while
						// salary, city, work years and summary come from the fetched resume; each
						// key must be present because toString is called on every value.
						rsMap.put("rsName", userMap.get("name").toString());
						rsMap.put("rsSalary", mDataMap.get("salary").toString());
						rsMap.put("rsAvatar", userMap.get("avatar").toString());
						rsMap.put("rsCity", mDataMap.get("city").toString());
						rsMap.put("rsWork_year", mDataMap.get("work_year").toString());
						rsMap.put("rsEdu", userMap.get("highest_edu").toString());
						rsMap.put("rsSummary", mDataMap.get("self_summary").toString());
						rsMap.put("rsSex", userMap.get("sex").toString());

					}
				}

				@Override
				public void failure() {

				}
			});
		} else
			ToastUtils.makeText(this, "no resume_id", true).show();
	}

	/**
	 * Sends one job's greeting per sendText call and reports progress only by calling the
	 * activity's sendNext; its fields are overwritten for each job, so the next sendText must wait
	 * until the current job has called sendNext twice.
	 */
	class SendMessageService implements MessageAgent.SendCallback {
		private ChatMsg mMsg, dbMsg;
		private ChatDB mChatDB;
		private long id;
		private String name, txt;// 名字、附加文字
		private int type, jdId, rsId;// 消息类型，对应jd的id,简历id
		private Context mContext;
		private String mFriendObjectId;
		private AVIMConversation mConversation;
		private MessageAgent messageAgent;
		private String mAvatar;
		private JD mJd;
		protected RecordButton recordBtn;

		public void sendText(Context context, ChatMsg msg, JD jd, String txt) {
			this.mContext = context;
			this.mMsg = msg;
			this.mJd = jd;
			this.txt = txt;
			init();
		}

		private void init() {
			// Type 1 marks a text message; the job card is stored with type 0.
			this.type = 1;
			name = mMsg.getName();
			jdId = mMsg.getJdId();
			rsId = mMsg.getRsId();
			mAvatar = mMsg.getAvatar();
			mFriendObjectId = mMsg.getFriendObjectId();
			mChatDB = new ChatDB(mContext);
			// Drops the agent when the conversation kept from the previous job does not include
			// the new recipient, so the text is not sent into another chat.
			if (mConversation != null && !mConversation.getMembers().contains(mFriendObjectId))
				messageAgent = null;
			// insertJd starts the 600 ms timer before the conversation request below is made;
			// messageAgent is read only when the timer fires, which leaves time for
			// GetChatMsg.result to set it.
			insertJd();
			IMClientService.getInstance().getConversation(mFriendObjectId, jdId, new GetChatMsg());
		}

		/**
		 * 延时600毫秒后发送文字消息
		 */
		private void sendThread(final String content) {
			new CountDownTimer(600, 600) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (TextUtils.isEmpty(content))
						return;
					// produceMsg may send the stored job card first and then replaces mMsg with a
					// fresh message, so the chatMsg passed to sendText is not changed from here
					// on.
					boolean jdSent = produceMsg();
					mMsg.setMsgType(type);
					mMsg.setMsg(content);
					id = mChatDB.insertMsg(mMsg);
					mMsg.setId(id);
					if (messageAgent != null) {
						mMsg.setSuccessOrFailure(2);// 准备发送
						// onSuccess and onError each call sendNext, so the callbacks for the card
						// and the text supply the two calls this job needs; when no card was sent,
						// one of them is made directly below.
						messageAgent.sendText(content, id, type, jdId, rsId);
						if (!jdSent)
							sendNext();
					} else {
						// With no conversation nothing goes out but the message stays in the
						// database; the two calls keep sendNext's count at two per job.
						sendNext();
						sendNext();
					}
				}
			}.start();
		}

		/**
		 * 生产消息
		 */
		private boolean produceMsg() {
			boolean jdSent = sendJd();
			mMsg = new ChatMsg();
			mMsg.setFriendObjectId(mFriendObjectId);
			mMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
			mMsg.setName(name);
			mMsg.setDate(System.currentTimeMillis());
			mMsg.setType(1);
			mMsg.setAvatar(mAvatar);
			mMsg.setBossOrWorker(IMClientService.getInstance().getUser().getBossOrWorker());
			mMsg.setJdId(jdId);
			mMsg.setRsId(rsId);
			return jdSent;
		}

		/**
		 * 若本地JD的发送状态为0，则先发送jd
		 */
		private boolean sendJd() {
			// The card is sent only when its stored status is 0 and a conversation is ready.
			dbMsg = mChatDB.getJdInfo(mFriendObjectId, jdId);
			if (dbMsg != null && dbMsg.getSuccessOrFailure() == 0 && mJd != null && messageAgent != null) {
				messageAgent.sendJD(dbMsg.getMsg(), getUserMap(), dbMsg.getId(), 0, jdId, rsId);
				return true;
			}
			return false;
		}

		private void insertJd() {
			dbMsg = mChatDB.getJdInfo(mFriendObjectId, jdId);
			// At most one card is stored per recipient and job; the text is scheduled afterwards
			// whether or not a card was added.
			if (dbMsg == null) {
				ChatMsg jdMsg = new ChatMsg();
				jdMsg.setFriendObjectId(mFriendObjectId);
				jdMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
				jdMsg.setName(name);
				jdMsg.setDate(System.currentTimeMillis());
				jdMsg.setType(1);
				jdMsg.setAvatar(mAvatar);
				jdMsg.setBossOrWorker(IMClientService.getInstance().getUser().getBossOrWorker());
				jdMsg.setJdId(jdId);
				jdMsg.setRsId(rsId);
				jdMsg.setMsgType(0);
				// The card body is the output of JD's toString, built from the fields
				// goConversation set.
				jdMsg.setMsg(mJd.toString());
				mChatDB.insertMsg(jdMsg);
			}
			sendThread(txt);
		}

		class GetChatMsg implements IMClientService.OnGetConversationResultCallBack {
			@Override
			public void result(AVIMConversation conversation) {
				// A conversation without the recipient is ignored and leaves mConversation and
				// messageAgent as they were; a null result clears mConversation but keeps the
				// previous messageAgent.
				if (conversation != null && !conversation.getMembers().contains(mFriendObjectId))
					return;
				mConversation = conversation;
				if (conversation != null) {
					messageAgent = new MessageAgent(conversation);
					// The service itself receives the send results, which drive sendNext.
					messageAgent.setSendCallback(SendMessageService.this);
				}
			}

			@Override
			public void getMsg(ChatMsg chatMsg) {

			}
		}

		public Map<String, Object> getUserMap() {
			return null;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(long id) {
			sendNext();
		}

		@Override
		public void onError(long id) {
			sendNext();
		}
	}

	private void sendMessage() {
		mSendMessageService.sendText(this, chatMsg, jd, mTxt);
	}

	/**
	 * 向职位发布者发送打招呼消息
	 * 
	 * @param map
	 *            职位数据
	 * @param rs
	 *            简历数据
	 * @param name
	 * @param avatar
	 * @param imId
	 *            name、avatar、imId为-1时，从职位的用户数据中获取
	 * @param rsId
	 * @param sendRs
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void goConversation(Map<String, Object> map, Map<String, Object> rs, String name, String avatar, String imId, int rsId, boolean sendRs) {
		// Both nested maps and every key read below must be present, or toString throws
		// NullPointerException.
		Map<String, Object> cpMap = (Map<String, Object>) map.get("cp");
		Map<String, Object> user = (Map<String, Object>) map.get("user");
		sb.setLength(0);
		// Category text is built as "category | sub_category", e.g. "Design" and "UI" give "Design
		// | UI".
		sb.append(map.get("category").toString()).append(" | ").append(map.get("sub_category").toString());
		jd.setJdId(Integer.parseInt(map.get("id").toString()));
		jd.setCategory(sb.toString());
		jd.setSalary(map.get("salary").toString());
		jd.setCity(map.get("city").toString());
		jd.setEducation(map.get("education").toString());
		jd.setTitle(map.get("title").toString());
		jd.setWorkYear(map.get("work_year").toString());
		jd.setBossTitle(user.get("title").toString());
		jd.setSubCpName(cpMap.get("sub_name").toString());
		jd.setAvatar(user.get("avatar").toString());

		jd.setRsName(rs.get("rsName").toString());
		jd.setRsAvatar(rs.get("rsAvatar").toString());
		jd.setRsCity(rs.get("rsCity").toString());
		jd.setRsEdu(rs.get("rsEdu").toString());
		jd.setRsSalary(rs.get("rsSalary").toString());
		jd.setRsSex(rs.get("rsSex").toString());
		jd.setRsSummary(rs.get("rsSummary").toString());
		jd.setRsWork_year(rs.get("rsWork_year").toString());
		chatMsg.setObjectId(AVUser.getCurrentUser().getObjectId());
		chatMsg.setUnReadNum(0);
		chatMsg.setJdId(jd.getJdId());
		chatMsg.setRsId(rsId);
		// "-1" means take the value from the job's user map; sendNext passes "-1" for name, avatar
		// and IM id, so its jobs use the poster's own data.
		if (TextUtils.equals(avatar, "-1")) {
			chatMsg.setAvatar(user.get("avatar").toString());
		} else {
			chatMsg.setAvatar(avatar);
		}
		if (TextUtils.equals(name, "-1")) {
			chatMsg.setName(user.get("name").toString());
			jd.setName(user.get("name").toString());
		} else {
			chatMsg.setName(name);
			jd.setName(name);
		}
		if (TextUtils.equals(imId, "-1")) {
			chatMsg.setFriendObjectId(user.get("im_id").toString());
		} else {
			chatMsg.setFriendObjectId(imId);
		}
		// An empty IM id has no recipient, so only a toast is shown.
		if (!TextUtils.equals("", chatMsg.getFriendObjectId())) {
			// The job title goes into the greeting, which sendMessage reads from mTxt on the next
			// line.
			mTxt = "您好，我对您发布的" + map.get("title") + "很感兴趣，想和您聊聊，期待您的回复";
			sendMessage();
			// Records the job as communicated on the server once the send has started; the reply
			// is ignored.
			addCommunicate(chatMsg.getJdId());
		} else
			ToastUtils.makeText(this, "no_im_id", true).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group_send:
			sendMsg();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_sending:
			finish();
			break;
		default:
			break;
		}
	}

	private void sendMsg() {
		// Resume not yet loaded by getRs: nothing is sent.
		if (rsMap == null || rsMap.size() <= 0) {
			return;
		}
		int count = 0;
		mCheckData = new HashMap<Object, Object>();
		Map<Object, Object> mCheck = mAdapter.getCheck();
		// Reads the adapter's check map with Integer keys 0 to size-1; e.g. checks at 0, 2 and 5
		// give {0:0, 1:2, 2:5}.
		for (int i = 0; i < mCheck.size(); i++) {
			if (mCheck.get(i).equals(true)) {

				mCheckData.put(count, i);
				count++;
			}
		}
		// Switches to the sending state; the sending button stays disabled until sendNext reports
		// success.
		if (mCheckData.size() > 0) {
			mCustomStatusView.loadLoading();
			mViewBg.setVisibility(View.VISIBLE);
			mSendAndCancel.setVisibility(View.GONE);
			mSending.setVisibility(View.VISIBLE);
			mSending.setEnabled(false);
			// The first call makes currentPos 1 and starts the first job.
			sendNext();
		}
	}

	/**
	 * 每条消息的发送结果回调两次计数，奇数时发送下一条，全部完成后关闭页面
	 */
	protected void sendNext() {
		// With two checked jobs: 1 sends job 0, 2 waits, 3 sends job 1, and 4 gives 4 / 2 == 2 and
		// shows success; currentPos is never reset, so a page serves one group send.
		currentPos = currentPos + 1;
		if (currentPos / 2 < mCheckData.size() && currentPos % 2 == 1) {
			goConversation(mData.get(Integer.parseInt(mCheckData.get(currentPos / 2).toString())), rsMap, "-1", "-1", "-1", resumeId, false);
		} else if (currentPos / 2 == mCheckData.size()) {
			mCustomStatusView.loadSuccess();
			mSending.setText(R.string.group_send_success);
			mSending.setEnabled(true);
			TextPaint tp = mSending.getPaint();
			tp.setFakeBoldText(true);
			// Closes the page 1.5 seconds after success is shown.
			CountDownTimer mCountDownTimer = new CountDownTimer(1500, 1500) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					finish();
				}
			};
			mCountDownTimer.start();
		}
	}

	private void addCommunicate(int jdId) {
		addCommunicate(jdId + "", new ThreadHandler.OnThreadHandlerListener() {

			@Override
			public void success(Object obj) {

			}

			@Override
			public void failure() {

			}
		});
	}

	/**
	 * Posts type 1 and the job id to the user/addCommunicate endpoint through ThreadHandler, with
	 * the reply parsed by ParseJsonImp.
	 */
	public void addCommunicate(String id, ThreadHandler.OnThreadHandlerListener listener) {
		StringBuffer uriSb = BaseService.getStringBuffer();
		uriSb.append("http://203.0.113.10/v1/").append("user/addCommunicate");
		String uri = uriSb.toString();
		Map<String, Object> params = com.valtavo.hc.zhipin.service.BaseService.getParams(uri);
		params.put("type", 1);
		params.put("id", id);
		ThreadHandler.getInstance().sendHttpRequest(uri, params, true, new ParseJsonImp(), listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as handled, so it does not close the page; the cancel and
		// sending buttons call finish instead.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public void finish() {
		super.finish();
		// Slides the page out downwards with no enter animation.
		overridePendingTransition(0, R.anim.slide_out_top_to_bottom);
	}
}
