/*
 * Builds the worker's personal page: a header with avatar and a name/sex/education line, counters
 * for browse, viewed-by and chat records, and entry points to the resume, collections,
 * invitations, feedback, help and settings screens. setInfo reads the cached user map and starts
 * two server requests. The resume request feeds a completeness score and writes upload_rs and
 * send_type back into the shared user map; the counter request fills the three numbers. Two
 * broadcast receivers are registered when the view is created and unregistered in onDestroy; they
 * react to property changes and to tourist login. Results from settings and resume screens are
 * dispatched by result code to finish the activity, redraw, or ask the host to refresh.
 */
package com.valtavo.hc.zhipin.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.AdviceAct;
import com.valtavo.hc.zhipin.act.InviteListAct;
import com.valtavo.hc.zhipin.act.LoginRegisterAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.SettingsAct;
import com.valtavo.hc.zhipin.act.WebViewAct;
import com.valtavo.hc.zhipin.act.worker.AccessoryResumeAct;
import com.valtavo.hc.zhipin.act.worker.WorkerCollectAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct2;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeEditStepAct;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.service.CollectService;
import com.valtavo.hc.zhipin.service.ConfigService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页，工人自己的信息界面
 *
 */
public class WorkerSelfFragment extends BaseFragment implements View.OnClickListener {

	private ImageView mAvatar;
	private TextView mName;
	private TextView mResume;
	private TextView mCollect;
	private TextView mTalked;
	private TextView mAdvice;
	private TextView mInvite;
	private IMainFragment mMain;
	private View mUserInfo;
	private TextView mBaseTitle;
	private ImageView mSettings;
	private PropertyReceiver propertyReceiver;
	/**
	 * Cached user info from UserInfoMapUtils. It must hold "avatar" and "resume_id", and for
	 * non-tourists "name" and "sex", because toString is called on each.
	 */
	private Map<String, Object> mUserMap;
	/**
	 * Resume data from the last successful getResumeInfo; it stays null until one succeeds.
	 */
	private Map<String, Object> mDataMap;
	/**
	 * Completeness score from 0 to 100, rebuilt by setResumeInfo.
	 */
	private int jdComplete = 0;
	/**
	 * Assigned from the map only when the "isTourist" key exists; otherwise it keeps its previous
	 * value.
	 */
	private boolean isTourist;
	private LinearLayout mLlBrowse;
	private LinearLayout mLlBeViewed;
	private LinearLayout mLlChat;
	private TextView mBrowseNum;
	private TextView mBeViewedNum;
	private TextView mChatNum;
	private TextView tv_test;
	private PromptDialog mPrompt;
	private LinearLayout ll_title;
	private View worker_self_help;
	private TouristReceiver mTouristReceiver;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.worker_self, null);
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		init(view);
		//注册游客登录成功的广播
		mTouristReceiver = new TouristReceiver();
		IntentFilter touristFilter = new IntentFilter();
		touristFilter.addAction("update.home.view.isTourist");
		// Registered on every view creation and unregistered once in onDestroy.
		getContext().registerReceiver(mTouristReceiver, touristFilter);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Counters are fetched again each time the fragment is shown, since they change as
			// others view the resume.
			getChatAndCollect();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the score from the cached resume data without a network call.
		freshPropertyInfo();
	}

	private void init(View view) {
		mPrompt = new PromptDialog(getActivity(), R.style.prompt_dialog);
		mMain = (IMainFragment) getActivity();
		mSettings = view.findViewById(R.id.main_header_settings);
		mAvatar = view.findViewById(R.id.worker_self_avatar);
		mAvatar.setOnClickListener(this);
		mName = view.findViewById(R.id.worker_self_name);
		mBaseTitle = view.findViewById(R.id.header_title);
		mInvite = view.findViewById(R.id.tv_interview);
		mResume = view.findViewById(R.id.worker_self_resume);
		worker_self_help = view.findViewById(R.id.worker_self_help);
		mCollect = view.findViewById(R.id.worker_self_collects);
		mTalked = view.findViewById(R.id.worker_self_talked);
		mLlBrowse = view.findViewById(R.id.ll_browse);
		mLlBeViewed = view.findViewById(R.id.ll_be_viewed);
		mLlChat = view.findViewById(R.id.ll_chat);
		mAdvice = view.findViewById(R.id.worker_self_advice);
		tv_test = view.findViewById(R.id.tv_accessory_resume);
		mBrowseNum = view.findViewById(R.id.tv_browse_num);
		mBeViewedNum = view.findViewById(R.id.tv_be_viewed_num);
		mChatNum = view.findViewById(R.id.tv_chat_num);
		ll_title = view.findViewById(R.id.ll_title);
		ll_title.setOnClickListener(this);
		mResume.setOnClickListener(this);
		worker_self_help.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mTalked.setOnClickListener(this);
		mInvite.setOnClickListener(this);
		mLlBrowse.setOnClickListener(this);
		mLlBeViewed.setOnClickListener(this);
		mLlChat.setOnClickListener(this);
		mAdvice.setOnClickListener(this);
		tv_test.setOnClickListener(this);
		mName.setOnClickListener(this);
		mSettings.setOnClickListener(this);
		setInfo();
		mSettings.setVisibility(View.VISIBLE);
		propertyReceiver = new PropertyReceiver();
		getActivity().registerReceiver(propertyReceiver, new IntentFilter("Broadcast_UserProperty_Changed"));
	}

	public void setInfo() {
		mBaseTitle.setText(com.liu.chat.act.R.string.self);
		mUserMap = UserInfoMapUtils.getInstance().getUserInfo(getActivity());
		ImageLoaderUtils.getInstance().displayAvatar(getContext(), mUserMap.get("avatar").toString(), mAvatar);
		if (mUserMap.containsKey("isTourist")) {
			// The stored value must be a Boolean, or the cast fails.
			isTourist = (boolean) mUserMap.get("isTourist");
		}
		if (isTourist) {
			mName.setText("游客 | 完善信息");
		} else {
			// The text starts with five spaces, and a part is appended only when non-empty. For
			// example, name "A", sex "M" and an empty highest_edu give "     A  |  M".
			StringBuffer txt = new StringBuffer("     " + mUserMap.get("name").toString());
			String sex = mUserMap.get("sex").toString();
			if (!TextUtils.isEmpty(sex)) {
				txt.append("  |  ").append(sex);
			}
			if (mUserMap.containsKey("highest_edu")) {
				String education = mUserMap.get("highest_edu").toString();
				if (!TextUtils.isEmpty(education)) {
					txt.append("  |  ").append(education);
				}
			}
			mName.setText(txt);
		}
		// The score is computed from whatever resume data is cached now; getResumeInfo recomputes
		// it once fresh data arrives.
		freshPropertyInfo();
		getResumeInfo();
		getChatAndCollect();
	}

	private void getChatAndCollect() {
		CollectService.getChatAndCollect(new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) obj;
				// The counters are updated only on a successful response; failure leaves the
				// previous numbers showing.
				if (httpSuccess(map)) {
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>) map.get("data");
					mBrowseNum.setText(data.get("MyBrowserCount").toString());
					mBeViewedNum.setText(data.get("ContraryMyBrowserCount").toString());
					mChatNum.setText(data.get("MyCommunicateCount").toString());
				}
			}

			@Override
			public void failure() {

			}
		});
	}

	private void freshPropertyInfo() {
		setResumeInfo();
	}

	private void setResumeInfo() {
		// Reset on each call so repeated calls do not add up. Example: resume_id 7, one job entry
		// and no education entries give 50 + 25 = 75.
		jdComplete = 0;
		// parseInt throws if resume_id is not numeric; a value of 0 or less means the worker has
		// no resume.
		int resumeId = Integer.parseInt(mUserMap.get("resume_id").toString());
		if (resumeId > 0) {
			jdComplete = 50;
		}

		if (mDataMap != null) {
			// The "job" and "edu" entries must be lists of maps; a missing or empty list adds
			// nothing.
			List<Map<String, Object>> mExperienceList = (List<Map<String, Object>>) mDataMap.get("job");
			List<Map<String, Object>> mEducationList = (List<Map<String, Object>>) mDataMap.get("edu");
			if (mExperienceList != null && mExperienceList.size() > 0) {
				jdComplete = jdComplete + 25;
			}
			if (mEducationList != null && mEducationList.size() > 0) {
				jdComplete = jdComplete + 25;
			}
		}
	}

	private void getResumeInfo() {
		int id = Integer.parseInt(mUserMap.get("resume_id").toString());
		// The detail is fetched only when a resume exists, so mDataMap stays null for workers
		// without one.
		if (id > 0) {
			ResumeService.getResumeInfoById(id, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object obj) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) obj;
					if (httpSuccess(map)) {
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) map.get("data");
						mDataMap = data;
						setResumeInfo();
						// The two resume settings are copied into the shared user map so other
						// screens that read UserInfoMapUtils see them.
						mUserMap.put("upload_rs", mDataMap.get("upload_rs"));
						mUserMap.put("send_type", mDataMap.get("send_type"));
						UserInfoMapUtils.getInstance().setUserMap(mUserMap);
					}
				}

				@Override
				public void failure() {

				}
			});
		}
	}

	private void setEduInfo(String highestEdu) {
		// An empty value leaves the old education in place, but the map is still written to
		// "user_info" and redrawn.
		if (!TextUtils.isEmpty(highestEdu)) {
			mUserMap.put("highest_edu", highestEdu);
		}
		SharedPreferencesUtils.write(mUserMap, getActivity(), "user_info");
		setInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled, which covers settings and resumeEdit; the feedback
		// screen is started with 73 and its result falls outside this check.
		if (requestCode == 0) {
			if (resultCode == 50) {
				//登陆／注册页面
				Intent intent = new Intent(getActivity(), LoginRegisterAct.class);
				intent.putExtra("type", 1);
				// Result 50 opens login/registration with the mobile number from the returned
				// data, then finishes the host activity.
				intent.putExtra("mobile", data.getStringExtra("mobile"));
				startActivity(intent);
				animActIn();
				getActivity().finish();
			} else if (resultCode == 51) {
				//直接finish掉
				getActivity().finish();
			} else if (resultCode == 81) {
				// Result 81 carries the new highest education level, which is stored before the
				// header is redrawn.
				setEduInfo(data.getStringExtra("highest_edu"));
				mMain.refreshWorker();
			} else if (resultCode == 80 || resultCode == 73) {
				setInfo();
				mMain.refreshWorker();
			} else if (resultCode == 31) {
				setInfo();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.main_header_settings:
				intent = new Intent(getActivity(), SettingsAct.class);
				startActivityForResult(intent, 0);
				animActIn();
				break;
			// The avatar, name and resume entries all lead to the same resume screen.
			case R.id.worker_self_avatar:
			case R.id.worker_self_name:
			case R.id.worker_self_resume:
				resumeEdit();
				break;
			case R.id.ll_browse:
				// WorkerCollectAct chooses its list by type: 1 for browse, 2 for viewed-by, 5 for
				// chat and 3 for collections.
				intent = new Intent(getActivity(), WorkerCollectAct.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				animActIn();
				break;
			case R.id.ll_be_viewed:
				intent = new Intent(getActivity(), WorkerCollectAct.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				animActIn();
				break;
			case R.id.ll_chat:
				intent = new Intent(getActivity(), WorkerCollectAct.class);
				intent.putExtra("type", 5);
				startActivity(intent);
				animActIn();
				break;
			case R.id.worker_self_collects:
				intent = new Intent(getActivity(), WorkerCollectAct.class);
				intent.putExtra("type", 3);
				startActivity(intent);
				animActIn();
				break;
			case R.id.tv_accessory_resume:
				startActivity(new Intent(getActivity(), AccessoryResumeAct.class));
				animActIn();
				break;
			case R.id.tv_interview:
				intent = new Intent(getActivity(), InviteListAct.class);
				startActivity(intent);
				animActIn();
				break;
			case R.id.worker_self_advice:
				intent = new Intent(getActivity(), AdviceAct.class);
				startActivityForResult(intent, 73);
				animActIn();
				break;
			case R.id.worker_self_help:
				help();
				break;
			default:
				break;
		}
	}

	private void resumeEdit() {
		Intent intent = new Intent();
		int resumeId = Integer.parseInt(mUserMap.get("resume_id").toString());
		// Without a resume, the step editor starts with an empty map, type 80 and the tourist
		// flag. Otherwise the detail screen opens with type 73 and the resume id; both use request
		// code 0.
		if (resumeId <= 0) {
			intent = new Intent(getActivity(), WorkerResumeEditStepAct.class);
			intent.putExtra("type", 80);
			intent.putExtra("map", new HashMap<>());
			intent.putExtra("isTourist", isTourist);
		} else {
			intent.setClass(getActivity(), WorkerResumeDetailAct2.class);
			intent.putExtra("type", 73);
			intent.putExtra("id", resumeId);
		}
		startActivityForResult(intent, 0);
		animActIn();
	}

	private void help() {
		mPrompt.setText(com.liu.chat.act.R.string.ing_get);
		// The prompt stays up until either callback dismisses it.
		mPrompt.show();
		ConfigService.help(new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				mPrompt.dismiss();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) obj;
				// The activity may be gone by the time the response arrives, so nothing is started
				// then.
				if (getActivity() != null && WorkerSelfFragment.this.httpSuccess(map)) {
					Intent intent = new Intent(getActivity(), WebViewAct.class);
					// The response's "data" entry is passed to WebViewAct as a Serializable extra.
					intent.putExtra("map", (Serializable) map.get("data"));
					startActivity(intent);
					animActIn();
				}
			}

			@Override
			public void failure() {
				mPrompt.dismiss();
				WorkerSelfFragment.this.httpFailure();
			}

		});
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(propertyReceiver);
		getActivity().unregisterReceiver(mTouristReceiver);
		super.onDestroy();
	}

	/**
	 * Receives "Broadcast_UserProperty_Changed" and recomputes the completeness score from cached
	 * data.
	 */
	class PropertyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			freshPropertyInfo();
		}
	}

	/**
	 * 游客登录成功，将用户信息设置在首页
	 */
	private class TouristReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only while still a tourist, so repeated broadcasts after the first are ignored.
			if ("update.home.view.isTourist".equals(intent.getAction()) && isTourist == true) {
				isTourist = false;
				// The map is read again because login changed the stored user info. setInfo then
				// takes isTourist from this map when the key is present, which can override the
				// false set above.
				mUserMap = UserInfoMapUtils.getInstance().getUserInfo(getActivity());
				setInfo();
				mMain.refreshWorker();
			}
		}
	}
}
