/*
 * The main screen reads the stored user map, sets the role (2 means boss), gives the user to the
 * IM client and builds the tab fragments. All fragments are added once and then shown or hidden by
 * showTab, so each keeps its state. Fragments call back through IMainFragment to refresh each
 * other, set badges or jump to the message tab. A one-shot location fix fills the static
 * locationLatLng. Notification extras, from onCreate or onNewIntent, switch to the message tab.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.liu.chat.db.ChatDB;
import com.liu.chat.entity.ChatMsg;
import com.liu.chat.service.IMClientService;
import com.valtavo.hc.zhipin.config.CommonConfig;
import com.valtavo.hc.zhipin.fragment.BossHomeFragment;
import com.valtavo.hc.zhipin.fragment.BossMsgFragment;
import com.valtavo.hc.zhipin.fragment.BossSelfFragment;
import com.valtavo.hc.zhipin.fragment.IMainFragment;
import com.valtavo.hc.zhipin.fragment.WorkerFirmFragment;
import com.valtavo.hc.zhipin.fragment.WorkerHomeFragment;
import com.valtavo.hc.zhipin.fragment.WorkerMsgFragment;
import com.valtavo.hc.zhipin.fragment.WorkerSelfFragment;
import com.valtavo.hc.zhipin.util.MapUtils;
import com.valtavo.hc.zhipin.util.UpdateVersionUtil;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.MainCornerView;

import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Main screen: role-dependent tabs (worker: home, companies, messages, me; boss: home, messages,
 * me), shown and hidden rather than replaced. Sets up the IM client's user, keeps the location and checks for
 * a new version.
 */
public class MainAct extends BaseAct implements IMainFragment, View.OnClickListener,
		IMClientService.OnGetMsgCallback {

	/**
	 * Static and shared: it is null until the first successful fix and is then kept until the
	 * process ends.
	 */
	public static LatLng locationLatLng;

	/**
	 * Indexed like mTabs: 0 home, 1 companies, 2 messages, 3 me. Slot 1 is null for a boss.
	 */
	private Fragment[] mFragments;
	private TextView[] mTabs;
	private MainCornerView mMsgCorner;
	private MainCornerView mSelfCorner;
	/**
	 * -1 until onCreate has committed the fragments.
	 */
	private int mCurrent = -1;
	private int mRole;
	private AMapLocationClient mLocationClient;

	public MainAct() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		closeSwipeBack();
		Map<String, Object> userMap = UserInfoMapUtils.getInstance().getUserInfo(this);
		// The stored user map must hold current_role, uid and token; a missing one fails here or
		// in initIM.
		mRole = Integer.parseInt(userMap.get("current_role").toString());
		initIM(userMap);

		mMsgCorner = (MainCornerView) findViewById(R.id.main_msg_num);
		mSelfCorner = (MainCornerView) findViewById(R.id.main_self_num);
		mTabs = new TextView[]{(TextView) findViewById(R.id.main_tab_home), (TextView) findViewById(R.id.main_tab_firm),
				(TextView) findViewById(R.id.main_tab_msg), (TextView) findViewById(R.id.main_tab_self)};
		// A boss has no companies tab, so its button is hidden and showTab ignores index 1.
		if (mRole == 2) {
			mFragments = new Fragment[]{new BossHomeFragment(), null, new BossMsgFragment(), new BossSelfFragment()};
			mTabs[1].setVisibility(View.GONE);
		} else {
			mFragments = new Fragment[]{new WorkerHomeFragment(), new WorkerFirmFragment(), new WorkerMsgFragment(), new WorkerSelfFragment()};
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			mTabs[i].setOnClickListener(this);
			if (mFragments[i] != null) {
				ft.add(R.id.main_content, mFragments[i]);
				if (i > 0) {
					// The first tab's view is not built yet, so it must not get onHiddenChanged here.
					ft.hide(mFragments[i]);
				}
			}
		}
		// Committed synchronously, so the fragments exist before readNotification can switch tabs
		// a few lines below.
		ft.commitNow();
		mTabs[0].setSelected(true);
		// Set before readNotification, so showTab(2) hides tab 0 correctly.
		mCurrent = 0;
		readNotification(getIntent());
		startLocation();
		// The silent update check: a newer version downloads in the background, then its install is offered.
		new UpdateVersionUtil(this).getServerVersion(false);
	}

	/**
	 * Boss and worker sessions keep separate uid and token fields in the IM client, selected by
	 * mRole.
	 */
	private void initIM(Map<String, Object> userMap) {
		IMClientService im = IMClientService.getInstance();
		im.setUserInfo(value(userMap, "name"), value(userMap, "avatar"), mRole);
		int uid = Integer.parseInt(userMap.get("uid").toString());
		String token = userMap.get("token").toString();
		if (mRole == 2) {
			im.setUid(uid);
			im.setToken(token);
		} else {
			im.setUid_worker(uid);
			im.setToken_worker(token);
		}
		im.setEmail(value(userMap, "email"));
		im.setOnGetMsgCallback(this);
	}

	/**
	 * A missing name, avatar or email becomes an empty string instead of null.
	 */
	private static String value(Map<String, Object> map, String key) {
		Object v = map.get(key);
		return v == null ? "" : v.toString();
	}

	/**
	 * Location keeps running until the first fix with error code 0, then stops; failed fixes are
	 * ignored.
	 */
	private void startLocation() {
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationOption(MapUtils.getDefaultOption());
		mLocationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				if (location != null && location.getErrorCode() == 0) {
					mLocationClient.stopLocation();
					locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				}
			}
		});
		mLocationClient.startLocation();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readNotification(intent);
	}

	/**
	 * A tapped notification names the chat to open; the message tab opens it.
	 */
	private void readNotification(Intent intent) {
		// CommonConfig's conver_jdId defaults to -1 when absent. Both values are left in
		// CommonConfig for the message tab to read.
		if (intent.hasExtra("conver_friendObjectId")) {
			CommonConfig.conver_jdId = intent.getIntExtra("conver_jdId", -1);
			CommonConfig.conver_friendObjectId = intent.getStringExtra("conver_friendObjectId");
			goMsg();
		}
	}

	/**
	 * Does nothing for the current tab or an empty slot, such as the boss's slot 1.
	 */
	private void showTab(int index) {
		if (index == mCurrent || mFragments[index] == null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurrent >= 0) {
			ft.hide(mFragments[mCurrent]);
			mTabs[mCurrent].setSelected(false);
		}
		// Allowing state loss lets the switch happen after the state has been saved, for example
		// when a notification's intent arrives through onNewIntent.
		ft.show(mFragments[index]).commitNowAllowingStateLoss();
		mTabs[index].setSelected(true);
		mCurrent = index;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == v) {
				showTab(i);
			}
		}
	}

	@Override
	public void sendMsg() {
		// The role is told apart by the fragment type at slot 2.
		if (mFragments[2] instanceof WorkerMsgFragment) {
			((WorkerMsgFragment) mFragments[2]).getList();
		} else {
			((BossMsgFragment) mFragments[2]).getList();
			// A leave message only adds to the stored count; the 我的 tab's dot shows it on any tab.
			((BossSelfFragment) mFragments[3]).setRedDot();
		}
	}

	@Override
	public void setMsgNum(int msgNum) {
		// The same count is also put on the launcher icon badge.
		mMsgCorner.setNum(msgNum);
		ShortcutBadger.applyCount(this, msgNum);
	}

	@Override
	public void setSelfNum(int num) {
		mSelfCorner.showDot(num);
	}

	@Override
	public void refreshBoss() {
		((BossHomeFragment) mFragments[0]).refreshFromCategory();
	}

	@Override
	public void refreshWorker() {
		((WorkerHomeFragment) mFragments[0]).refresh();
	}

	@Override
	public void refreshHighEdu() {
		((WorkerSelfFragment) mFragments[3]).setInfo();
	}

	@Override
	public LatLng getPosition() {
		return locationLatLng;
	}

	@Override
	public List<ChatMsg> getMsgList() {
		// Each reload of the list (new message, chat read, deleted) also sets the tab badge: the notices' unread
		// count and the chats'.
		List<ChatMsg> list = new ChatDB(this).queryConversations();
		// For example, 2 unread notices plus chats with 1 and 3 unread give a badge of 6.
		ChatMsg notices = getSystemConversation();
		int unread = notices == null ? 0 : notices.getUnReadNum();
		for (ChatMsg msg : list) {
			unread += msg.getUnReadNum();
		}
		setMsgNum(unread);
		return list;
	}

	@Override
	public ChatMsg getSystemConversation() {
		return new ChatDB(this).querySystemConversation();
	}

	@Override
	public void goMsg() {
		showTab(2);
	}

	/**
	 * Clearing the callback stops the IM service from calling back into this destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		mLocationClient.stopLocation();
		mLocationClient.onDestroy();
		IMClientService.getInstance().setOnGetMsgCallback(null);
		super.onDestroy();
	}
}
