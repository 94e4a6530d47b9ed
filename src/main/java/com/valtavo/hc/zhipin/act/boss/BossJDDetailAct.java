/*
 * Shows one job posting in detail and lets the viewer act on it, depending on an integer entry
 * mode passed in the intent. onCreate binds the views and, according to the mode, renders the
 * passed job map at once, fetches the full record first, or does both. setJobInfo then fills every
 * view from mJobMap and decides which buttons are visible. Clicks lead to adding or removing a
 * favourite, showing or hiding the posting through a confirm dialog, editing, sharing, chatting,
 * sending a resume, or an invite popup whose behaviour depends on popType. Results go back to the
 * caller with result codes 1, 41, 42 or 120, depending on the action.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.InviteListAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ShareAct;
import com.valtavo.hc.zhipin.act.ShowImageAct;
import com.valtavo.hc.zhipin.act.worker.AddressActivity;
import com.valtavo.hc.zhipin.act.worker.WorkerFirmOfficeAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeEditStepAct;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.dialog.ContinueResumeDialog;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.service.CollectService;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.DensityUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.SaveImgerUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.FadeInTextView;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Listens for its own view clicks, for the confirm dialog's buttons (confirm runs update) and for
 * the loading view's retry (reload fetches the detail again).
 */
public class BossJDDetailAct extends BaseAct implements View.OnClickListener,
		ConfirmDialog.OnConfirmDialogListener , LoadingView.OnErrorReloadListener {

	private ConfirmDialog mConfirm;
	private PromptDialog mDialog;

	private ImageView mBaseBack;
	private TextView mBaseTitle;

	private ImageView mVip;
	private TextView mTagContainer;
	private ImageView mInvisible;
	private ImageView mCollect;
	private FrameLayout mContainer;
	private LoadingView mLoading;

	private ImageView mAvatar;
	private ImageView mBaseShare;
	private TextView mSelfInfo;
	private TextView mJobName;
	private TextView mSalary;
	private TextView mCls;
	private TextView mRequire;
	private View mRequireLine;
	private TextView mShowAll;

	private TextView mDelete;
	private Button mEdit;
	private LinearLayout mConversationContainer;
	private RelativeLayout mDelEditContainer;
	private Button mConversation;
	private FadeInTextView mInvite;
	private Button btn_send_resume;

	private TextView mCity;
	private TextView mYear;
	private TextView mEducation;
	private TextView mCompanyAddressLarge;
	private TextView mCompanyDistance;
	private TextView mCompanyName;

	/**
	 * True while the requirement text is collapsed to three lines; setJobRequire reads it and the
	 * "show all" click flips it.
	 */
	private boolean isHide = true;
	private boolean isIntroHide = true;
	/**
	 * Entry mode read from the intent extra "type", -1 when absent. It selects how init loads
	 * data, which branch setJobInfo and getDetailInfo take, and what the chat and send-resume
	 * buttons do.
	 */
	private int type;
	/**
	 * The posting's "state" value. update sends it as is and returns the flipped value, 0 becoming
	 * 1 and 1 becoming 0.
	 */
	private int state;

	private View mCompanyDistanceLayout;

	/**
	 * One buffer shared by setJobInfo (tag list) and share (title, description, link). Each use
	 * clears it with setLength(0) first.
	 */
	private StringBuffer mSb;
	/**
	 * The job record every method reads. It starts as the intent's "map" extra and must hold "id".
	 * Fetches and edits replace or merge into it.
	 */
	private Map<String, Object> mJobMap;
	/** 公司地址 */
	private String cp_address;
	private LatLng cp_latlon;
	
	/**
	 * 0 means the job is not a favourite. A positive value is the id of the favourite record,
	 * which delCollect needs in order to remove it. A negative value leaves the collect button as
	 * it is.
	 */
	private int favoriteId;
	private View mIntroLine;

	private TextView mTv_content;
	private Button mBtn_cancel;
	private Button mBtn_ok;
	private PopupWindow mPopupWindow;
	private LinearLayout ll_promulgator;

	/**
	 * The publisher's "user" sub-map from the job record, set in setJobInfo and used by the avatar
	 * click. Do not confuse it with mUserMap, which holds the signed-in user's own info.
	 */
	private Map<String, Object> userMap;
	/**
	 * Selects the invite popup's text and OK action: 1 not yet invited, 2 or 4 already invited, 3
	 * invites not supported, 5 just invited. Any other value makes OK only dismiss.
	 */
	private int popType;

	private int count_invite;
	
	private Map<String, Object> mUserMap;
	private boolean isTourist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boss_public_job_detail);
		
        // Turns on analytics debug mode and activity duration tracking; onResume and onPause
        // report the session boundaries.
        MobclickAgent.setDebugMode( true );
        MobclickAgent.openActivityDurationTrack(true);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void init() {
		mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);
        // Tourist mode makes the chat, invite, send-resume and collect buttons open the
        // complete-your-profile dialog instead of acting.
        if (mUserMap.containsKey("isTourist")) {
			isTourist = (boolean) mUserMap.get("isTourist");
		}
		
		mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
		mDialog = new PromptDialog(this, R.style.prompt_dialog);
		
		mSb = new StringBuffer();
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mVip = (ImageView) findViewById(R.id.iv_vip);
		mAvatar = (ImageView) findViewById(R.id.public_job_detail_avatar);
		mAvatar.setOnClickListener(this);
		mInvisible = (ImageView) findViewById(R.id.public_job_detail_invisible);
		mCollect = (ImageView) findViewById(R.id.public_job_collect);
		mLoading = (LoadingView) findViewById(R.id.public_job_detail_loading);
		
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		mBaseShare = (ImageView) findViewById(R.id.header_share);
		mSelfInfo = (TextView) findViewById(R.id.public_job_detail_info);
		mJobName = (TextView) findViewById(R.id.public_job_detail_job_name);
		mSalary = (TextView) findViewById(R.id.public_job_detail_salary);
		mCls = (TextView) findViewById(R.id.public_job_detail_cls);
		mRequire = (TextView) findViewById(R.id.public_job_detail_require);
		mShowAll = (TextView) findViewById(R.id.public_job_detail_show);
		mEdit = (Button) findViewById(R.id.public_job_detail_edit);
		mDelete = (TextView) findViewById(R.id.public_job_detail_delete);
		mConversation = (Button) findViewById(R.id.public_job_conversation);
		mInvite = (FadeInTextView) findViewById(R.id.btn_invite);
		btn_send_resume = (Button) findViewById(R.id.btn_send_resume);
		
		mConversationContainer = (LinearLayout) findViewById(R.id.public_job_conversation_container);
		mDelEditContainer = (RelativeLayout) findViewById(R.id.public_job_delete_eidt_container);
		mContainer = (FrameLayout) findViewById(R.id.public_job_detail_bottom);
		mTagContainer = (TextView) findViewById(R.id.public_job_tags);

		mCompanyName = (TextView) findViewById(R.id.public_job_company_name);
		mCity = (TextView) findViewById(R.id.public_job_detail_city);
		mYear = (TextView) findViewById(R.id.public_job_detail_year);
		mEducation = (TextView) findViewById(R.id.public_job_detail_education);
		
		mCompanyAddressLarge = (TextView) findViewById(R.id.public_job_detail_address);
		mCompanyDistance = (TextView) findViewById(R.id.public_job_detail_distance);
		mCompanyDistanceLayout = findViewById(R.id.layout_distance);
		
		mRequireLine = findViewById(R.id.public_job_detail_require_line);
		
		ll_promulgator=(LinearLayout)findViewById(R.id.ll_promulgator);
		ll_promulgator.setOnClickListener(this);
		
		mBaseBack.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mShowAll.setOnClickListener(this);
		mBaseShare.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mConversation.setOnClickListener(this);
		mInvite.setOnClickListener(this);
		btn_send_resume.setOnClickListener(this);
		mLoading.setOnErrorReloadListener(this);
		
		mConfirm.setOnConfirmDialogListener(this);
		mConfirm.setContentText(R.string.confirm_del);

		// Mode 44 renders the passed map, then fetches only to refresh the favourite state, then
		// checks invite rights. Modes 46, 48, 151, 153 and 49 wait for the fetch before rendering.
		// Mode 43 renders the passed map with no fetch. Any other mode loads nothing.
		mJobMap = (Map<String, Object>) getIntent().getSerializableExtra("map");
		type = getIntent().getIntExtra("type", -1);
		if (type==44) {
			setJobInfo();
			getDetailInfo();
			mLoading.setVisibility(View.GONE);
			//检测自己是否可以邀请此JD  0 不能 1 可以
			canInvite();
		} else if (type == 46) { //先拿数据,再初始化基本数据
			mLoading.setVisibility(View.VISIBLE);
			getDetailInfo();
		} else if(type==43){
			mLoading.setVisibility(View.GONE);
			setJobInfo();
		} else if (type == 48) { //先拿数据,再初始化基本数据
			mLoading.setVisibility(View.VISIBLE);
			getDetailInfo();
		}else if(type==151){
			mLoading.setVisibility(View.VISIBLE);
			getDetailInfo();
		}else if(type==153){
			mLoading.setVisibility(View.VISIBLE);
			getDetailInfo();
		}else if (type == 49) { 
			mLoading.setVisibility(View.VISIBLE);
			//先拿数据,再初始化基本数据
			getDetailInfo();
			//检测自己是否可以邀请此JD  0 不能 1 可以
			canInvite();
		} 
		//布局完成后根据行数设置职位要求的展开状态
		mRequire.post(new Runnable() {
			@Override
			public void run() {
				setJobRequire();
			}
		});
	}
	
	/**
	 * Handles the action "update.home.view.isTourist" only while the user is still a tourist. It
	 * clears the flag, rereads the user info, takes the new job id from the intent's "id" extra,
	 * then fetches again and rechecks invite rights.
	 */
	private class ReciverTouristMode extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("update.home.view.isTourist".equals(intent.getAction())) {
				if (isTourist) {
					isTourist = false;
					mUserMap = UserInfoMapUtils.getInstance().getUserInfo(BossJDDetailAct.this);
					mJobMap.put("id", intent.getStringExtra("id"));
					mLoading.setVisibility(View.VISIBLE);
					//先拿数据,再初始化基本数据
					getDetailInfo();
					//检测自己是否可以邀请此JD  0 不能 1 可以
					canInvite();
				}
			}
		}
	}
	
	/**
	 * On success, modes 46, 48, 151, 153 and 49 all clear mJobMap, copy in the response's "data"
	 * and render everything. Keys that came from the intent but are missing from the response are
	 * lost. Every other mode (44 in practice) also replaces the map but only refreshes the collect
	 * button. On failure the loading view shows its error state, whose retry calls this again.
	 */
	private void getDetailInfo() {
		JDService.getInfoById(mJobMap.get("id").toString(),
				new ThreadHandler.OnThreadHandlerListener() {

					@Override
					public void success(Object jsonObj) {
						if (type==46) {
							@SuppressWarnings("unchecked")
							Map<String, Object> res = (Map<String, Object>) jsonObj;
							if (httpSuccess(res)) {
								mLoading.setVisibility(View.GONE);
								mJobMap.clear();
								mJobMap.putAll((Map<String, Object>) res.get("data"));
								setJobInfo();
							}
						}else if(type==48) {
							@SuppressWarnings("unchecked")
							Map<String, Object> res = (Map<String, Object>) jsonObj;
							if (httpSuccess(res)) {
								mLoading.setVisibility(View.GONE);
								mJobMap.clear();
								mJobMap.putAll((Map<String, Object>) res.get("data"));
								setJobInfo();
							}
						}else if(type==151){
							@SuppressWarnings("unchecked")
							Map<String, Object> res = (Map<String, Object>) jsonObj;
							if (httpSuccess(res)) {
								mLoading.setVisibility(View.GONE);
								mJobMap.clear();
								mJobMap.putAll((Map<String, Object>) res.get("data"));
								setJobInfo();
							}
						}else if(type==153){
							@SuppressWarnings("unchecked")
							Map<String, Object> res = (Map<String, Object>) jsonObj;
							if (httpSuccess(res)) {
								mLoading.setVisibility(View.GONE);
								mJobMap.clear();
								mJobMap.putAll((Map<String, Object>) res.get("data"));
								setJobInfo();
							}
						}else if(type==49){
							@SuppressWarnings("unchecked")
							Map<String, Object> res = (Map<String, Object>) jsonObj;
							if (httpSuccess(res)) {
								mLoading.setVisibility(View.GONE);
								mJobMap.clear();
								mJobMap.putAll((Map<String, Object>) res.get("data"));
								setJobInfo();
							}
						} else {//只刷新收藏状态
							@SuppressWarnings("unchecked")
							Map<String, Object> res = (Map<String, Object>) jsonObj;
							if (httpSuccess(res)) {
								mLoading.setVisibility(View.GONE);
								mJobMap.clear();
								mJobMap.putAll((Map<String, Object>) res.get("data"));
								setCollerInfo();
							}
						}
					}

					@Override
					public void failure() {
						mLoading.loadingDataError();
					}
				});
	}
	

	/**
	 * Updates only the collect button from "favorite_id". When the key is absent, the previous
	 * favoriteId is kept.
	 */
	private void setCollerInfo() {
		if (mJobMap.containsKey("favorite_id")) {
			favoriteId = Integer.parseInt(mJobMap.get("favorite_id").toString());
		}
		
		if (favoriteId == 0) {
			mCollect.setContentDescription(getString(R.string.collect));
			mCollect.setSelected(false);
		} else if (favoriteId > 0) {
			mCollect.setContentDescription(getString(R.string.del_collect));
			mCollect.setSelected(true);
		}
	}

	@SuppressWarnings("unchecked")
	private void setJobInfo() {
		// Assumes the record has "state", "title", "user", "cp" and "tag_boss", along with the
		// other text keys read below, and calls toString on each.
		state = Integer.parseInt(mJobMap.get("state").toString());
		// Modes 44 and 48 hide the owner's delete and edit controls and read favorite_id only if
		// present. They also hide chat, collect and send-resume when the job's uid equals the
		// signed-in user's uid, so nobody acts on their own posting.
		if (type == 44 || type==48) {
			mDelEditContainer.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
			
			if (mJobMap.containsKey("favorite_id")) {
				favoriteId = Integer.parseInt(mJobMap.get("favorite_id").toString());
			}
			
			if (favoriteId == 0) {
				mCollect.setContentDescription(getString(R.string.collect));
				mCollect.setSelected(false);
			} else if (favoriteId > 0) {
				mCollect.setContentDescription(getString(R.string.del_collect));
				mCollect.setSelected(true);
			}
			
			// 判断是否是自己
			String uid = UserInfoMapUtils.getInstance().getUserInfo(this).get("uid").toString();
			if (TextUtils.equals(uid, mJobMap.get("uid").toString())) {
				mContainer.setVisibility(View.GONE);
				mCollect.setVisibility(View.GONE);
				btn_send_resume.setVisibility(View.GONE);
			}
		}else if (type==46 || type==153) {
			mContainer.setVisibility(View.GONE);
			mDelEditContainer.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
			
			favoriteId = Integer.parseInt(mJobMap.get("favorite_id").toString());
			
			if (favoriteId == 0) {
				mCollect.setContentDescription(getString(R.string.collect));
				mCollect.setSelected(false);
			} else if (favoriteId > 0) {
				mCollect.setContentDescription(getString(R.string.del_collect));
				mCollect.setSelected(true);
			}
			
			if (type == 153) {
				btn_send_resume.setVisibility(View.GONE);
			}
			if (type == 46) {
				mContainer.setVisibility(View.VISIBLE);
				mConversationContainer.setVisibility(View.VISIBLE);
			}
		}else if(type==49){
			mDelEditContainer.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
			setCollerInfo();
		}
		else if(type==43||type==151){
			mConversationContainer.setVisibility(View.GONE);
			mCollect.setVisibility(View.GONE);
			btn_send_resume.setVisibility(View.GONE);
			
			if (state == 1) {
				mDelete.setText(R.string.public_job_invisible);
			}
		}
		
		mBaseTitle.setText(mJobMap.get("title").toString());
		userMap = (Map<String, Object>) mJobMap.get("user");
		Map<String, Object> cpMap = (Map<String, Object>) mJobMap.get("cp");
		ImageLoaderUtils.getInstance().displayAvatar(this, userMap.get("avatar").toString(), mAvatar);
		// Besides showing the avatar, starts a download of the same image into a "zzd" folder
		// under external storage.
		SaveImgerUtils.newInstance(this).downloadData(userMap.get("avatar").toString(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/zzd");
		if(userMap.containsKey("is_auth")){
			// Compares as a string, so the VIP badge appears only when is_auth is the string "2".
			// It keeps its layout default when is_auth is absent.
			if ("2".equals(userMap.get("is_auth"))) {
				mVip.setVisibility(View.VISIBLE);
			}else{
				mVip.setVisibility(View.GONE);
			}
		}
		StringBuffer info = new StringBuffer();
		info.append(userMap.get("name").toString());
		info.append(" | ");
		info.append(cpMap.get("sub_name").toString());
		info.append(" | ");
		info.append(userMap.get("title").toString());
		mSelfInfo.setText(info.toString());


		mJobName.setText(mJobMap.get("title").toString());
		info.setLength(0);
		info.append(mJobMap.get("salary").toString());
		// Salary passes through Html.fromHtml, so any markup in the value is rendered rather than
		// shown as text.
		mSalary.setText(Html.fromHtml(info.toString()));
		
		info.setLength(0);
		info.append(mJobMap.get("category").toString());
		info.append(" | ");
		info.append(mJobMap.get("sub_category").toString());
		mCls.setText(info.toString());
		
		mCity.setText(mJobMap.get("city").toString());
		mYear.setText(mJobMap.get("work_year").toString());
		mEducation.setText(mJobMap.get("education").toString());
		mRequire.setText(mJobMap.get("work_content").toString());
		mRequire.post(new Runnable() {
			@Override
			public void run() {
				setJobRequire();
			}
		});
		
		mCompanyName.setText(cpMap.get("sub_name").toString());
		mCompanyAddressLarge.setText(cpMap.get("address").toString());
		cp_address=cpMap.get("address").toString();

		// The distance row is shown when the company has lat and lon keys and at least one
		// coordinate is non-zero. The distance text is filled only when the viewer's location is
		// known. The straight-line distance in metres is divided by 1000 and printed to one
		// decimal: 2345 m becomes "2.3km" after the prefix.
		LatLng bosslatLng=MainAct.locationLatLng;
		if(cpMap.containsKey("lat") && cpMap.containsKey("lon")){
			cp_latlon=new LatLng(Double.parseDouble(cpMap.get("lat").toString()),Double.parseDouble(cpMap.get("lon").toString()));
			if(cp_latlon.latitude !=0 || cp_latlon.longitude != 0){
				mCompanyDistanceLayout.setVisibility(View.VISIBLE);
				if (bosslatLng != null) {
					mCompanyDistance.setText(String.format("距离%.1f%s",
							(float)AMapUtils.calculateLineDistance(bosslatLng, cp_latlon) / 1000, "km"));
				}
			}
		}
		
	
		// Joins the tag names with "/" and no trailing separator. Tags named Java and Remote give
		// "Java/Remote", and an empty list gives an empty text.
		List<Map<String, Object>> tag_worker = (List<Map<String, Object>>) mJobMap.get("tag_boss");
		int size = tag_worker.size();
		mSb.setLength(0);
		for (int i = 0; i < size; i++) {
			if (mSb.length() > 0) {
				mSb.append("/");
			}
			mSb.append(tag_worker.get(i).get("name").toString());
		}
		mTagContainer.setText(mSb);
	}

	/**
	 * The toggle and divider appear only when the text runs past three lines. Five lines with
	 * isHide true are cut to three, and after the toggle allow up to 100. Two lines hide both the
	 * toggle and the divider.
	 */
	private void setJobRequire() {
		mRequireLine.setVisibility(View.VISIBLE);
		mShowAll.setVisibility(View.VISIBLE);
		int count = mRequire.getLineCount();
		if (count > 3) {
			if (isHide) {
				mRequire.setMaxLines(3);
			} else {
				mRequire.setMaxLines(100);
			}
		} else {
			mRequireLine.setVisibility(View.GONE);
			mShowAll.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the current state and returns the opposite one under result code 42, then closes. A
	 * state other than 0 or 1 returns code 42 with no "state" extra. On failure the screen stays
	 * open.
	 */
	public void update() {
		if (state == 0) {
			showPrompt(R.string.ing_show);
		} else {
			showPrompt(R.string.ing_invisible);
		}

		final String jdId = mJobMap.get("id").toString();
		JDService.update(state, jdId, new ThreadHandler.OnThreadHandlerListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object jsonObj) {
				dismissPrompt();
				final Map<String, Object> res = (Map<String, Object>) jsonObj;
				if (httpSuccess(res)) {
					Intent intent = new Intent();
					if (state == 0) {
						intent.putExtra("state", 1);
					} else if (state == 1) {
						intent.putExtra("state", 0);
					}
					setResult(42, intent);
					finish();
				}
			}

			@Override
			public void failure() {
				dismissPrompt();
				httpFailure();
			}
		});
	}

	/**
	 * On success the server's new favourite id, data.id, is stored so that a later click removes
	 * that record. The caller gets it through setResult, which takes effect when the screen
	 * finishes.
	 */
	private void collect() {
		showPrompt(R.string.ing_collect);

		CollectService.add(1, mJobMap.get("id").toString(),
				new ThreadHandler.OnThreadHandlerListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void success(Object jsonObj) {
						dismissPrompt();
						Map<String, Object> res = (Map<String, Object>) jsonObj;
						if (httpSuccess(res)) {
							mCollect.setContentDescription(getString(R.string.del_collect));
							mCollect.setSelected(true);
							favoriteId = Integer.parseInt(((Map<String, Object>) res.get("data")).get("id").toString());
							ToastUtils.makeText(BossJDDetailAct.this, R.string.collect_success, true).show();
							setResult();
							UserService.freshUserProperty(BossJDDetailAct.this);
						}
					}

					@Override
					public void failure() {
						dismissPrompt();
						httpFailure();
					}
				});
	}

	private void delCollect() {
		showPrompt(R.string.ing_del_collect);

		// Removal needs a positive favoriteId. On success it returns to 0, so the next click adds
		// the job again.
		CollectService.delete(favoriteId, 1, new ThreadHandler.OnThreadHandlerListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object jsonObj) {
				dismissPrompt();
				Map<String, Object> res = (Map<String, Object>) jsonObj;
				if (httpSuccess(res)) {
					mCollect.setContentDescription(getString(R.string.collect));
					mCollect.setSelected(false);
					favoriteId = 0;
					ToastUtils.makeText(BossJDDetailAct.this, R.string.cancel_collect_success, true).show();
					setResult();
					UserService.freshUserProperty(BossJDDetailAct.this);
				}
			}

			@Override
			public void failure() {
				dismissPrompt();
				httpFailure();
			}
		});
	}

	/**
	 * Reports the current favourite id with result code 120. A later setResult, such as 1, 41 or
	 * 42, replaces it before finishing.
	 */
	private void setResult() {
		Intent intent = new Intent();
		intent.putExtra("favorite_id", favoriteId);
		setResult(120, intent);
	}

	/** 编辑JD */
	private void goEdit() {
		// Request code 0 with result code 41 is what onActivityResult treats as a completed edit.
		Intent intent = new Intent(this, BossJDEditAct.class);
		intent.putExtra("type", 41);
		intent.putExtra("map", (Serializable) mJobMap);
		startActivityForResult(intent, 0);
		animActIn();
	}

	/** 分享 */
	private void share() {
		// Title, description and link are built in the shared buffer one after another. The link
		// is the share endpoint with the job id as a query parameter, and the publisher's avatar
		// is the share image.
		Share share = new Share();
		share.setCircle(true);
		
		Map<String, Object> userMap = (Map<String, Object>) mJobMap.get("user");
		Map<String, Object> cpMap = (Map<String, Object>) mJobMap.get("cp");
		
		mSb.setLength(0);
		mSb.append("【").append(cpMap.get("sub_name").toString()).append("】").
			append(userMap.get("name").toString()).append("正在寻找").
			append(mJobMap.get("title").toString());
		share.setTitle(mSb.toString());
		
		mSb.setLength(0);
		mSb.append("我是").append(cpMap.get("sub_name").toString())
				.append(userMap.get("name")).append("，邀请你加入")
				.append("\n求自荐、求转发");
		share.setDescription(mSb.toString());
		
		mSb.setLength(0);
		mSb.append("https://api.jobapp.example/v1/").append("share/jd?id=")
			.append(mJobMap.get("id").toString());
		share.setUrl(mSb.toString());
		
		share.setImageUrl(userMap.get("avatar").toString());
		
		Intent intent = new Intent(this, ShareAct.class);
		intent.putExtra("share", share);
		startActivity(intent);
		animActPushUp();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 41 counts, because the profile-completion screen also uses request code
		// 0. Edited keys overwrite their old values while keys not in the edit are kept. The view
		// is then redrawn, the edit is passed up with code 41, and the requirement text is
		// collapsed again.
		if (requestCode == 0 && resultCode == 41) {
			Map<String, Object> map = (Map<String, Object>) data .getSerializableExtra("map");
			Set<String> set = map.keySet();
			for (String string : set) {// 遍历更新后的值
				mJobMap.put(string, map.get(string));
			}
			setJobInfo();// 界面更新
			setResult(41, data);
			
			isHide = true;
			setJobRequire();
			mShowAll.setText(R.string.public_job_detail);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_job_detail_edit:
			goEdit();
			break;

		case R.id.public_job_conversation:
			if(isTourist){
				showEditRsDialog();
			}else{
				// In mode 46 the chat is left to the caller: the screen returns result code 1 with
				// isSend false and closes. Otherwise goCon opens the chat here.
				if ( type == 46) {
					Intent intent = new Intent();
					intent.putExtra("isSend", false);
					setResult(1, intent);
					finish();
				}else{
					goCon(false);
				}
			}
			break;

		case R.id.btn_invite:
			if(isTourist){
				showEditRsDialog();
			}else{
				showPop();
			}
			break;

		case R.id.public_job_detail_delete:
			// The dialog text follows the current state, 0 offering to show and anything else
			// offering to hide. Confirming runs update.
			if (state == 0) {
				mConfirm.setContentText(R.string.confirm_show);
				mConfirm.setConfirmText(R.string.show);
			} else {
				mConfirm.setContentText(R.string.confirm_invisible);
				mConfirm.setConfirmText(R.string.invisible);
			}
			mConfirm.show();
			break;

		case R.id.btn_send_resume:
			if(isTourist){
				showEditRsDialog();
			}else{
				// Modes 46 and 49 hand sending back to the caller with result code 1 and isSend
				// true. Other modes open the chat with a resume attached.
				if (type == 46 || type == 49) {
					Intent intent = new Intent();
					intent.putExtra("isSend", true);
					setResult(1, intent);
					
					finish();
				}else{
					goCon(true);
				}
			}
			break;

		case R.id.public_job_detail_show:
			// Flips the collapsed flag, reapplies the line limit and swaps the toggle label to
			// match.
			isHide = isHide ? false : true;
			setJobRequire();
			if (isHide) {
				mShowAll.setText(R.string.public_job_detail);
			} else {
				mShowAll.setText(R.string.public_job_small);
			}
			break;
		case R.id.ll_promulgator:
			startActivity(new Intent(this,WorkerFirmOfficeAct.class).putExtra("id", mJobMap.get("uid").toString()));
			animActIn();
			break;
		case R.id.public_job_detail_avatar:
			Intent intent = new Intent(BossJDDetailAct.this, ShowImageAct.class);
			intent.putExtra("type", 1);
			// Uses userMap, which is only set once setJobInfo has run.
			intent.putExtra("image_url", userMap.get("avatar").toString());
			
			startActivity(intent);
			animActAlphaIn();
			break;
		case R.id.header_back:
			finish();
			break;

		case R.id.header_share:
			MobclickAgent.onEvent(this, "Share_BossJDDetailAct");
			share();
			break;

		case R.id.public_job_collect: //收藏
			if(isTourist){
				showEditRsDialog();
			}else{
				// 0 adds a favourite and a positive id removes one; a negative favoriteId does
				// nothing.
				if (favoriteId == 0) {
					collect();
				} else if (favoriteId > 0) {
					delCollect();
				}
			}
			break;
		}
	}

	private void showEditRsDialog() {
		final ContinueResumeDialog notWorkerOrSend = new ContinueResumeDialog(this);
		notWorkerOrSend.setTitle("您的信息尚不完善，点击“继续”解锁求职新姿势~");
		notWorkerOrSend.setNegativeStr("取消");
		notWorkerOrSend.setpositiveStr("继续");
			
		notWorkerOrSend.setOnNegativeListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notWorkerOrSend.dismiss();
			}
		});
		// Opens step-by-step resume editing in mode 80 with an empty map, the tourist flag and the
		// publisher's uid, using request code 0 like editing. Only result code 41 is acted on when
		// it returns.
		notWorkerOrSend.setOnPositiveListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notWorkerOrSend.dismiss();
				Intent intent=new Intent(BossJDDetailAct.this,WorkerResumeEditStepAct.class);
				intent.putExtra("type", 80);
				intent.putExtra("map", new HashMap<String, Object>());
				intent.putExtra("isTourist", isTourist);
				intent.putExtra("isFromJd", true);
				intent.putExtra("id", mJobMap.get("uid").toString());
				startActivityForResult(intent, 0);
				animActIn();
			}
		});
		notWorkerOrSend.show();
	}
	
	/**弹出对话框*/
	private void showPop() {
		// A full-screen, transparent, focusable popup anchored at the centre of the title. Its
		// text and button views are stored in fields so that invite can rewrite them while the
		// popup is open.
		mPopupWindow = new PopupWindow(this);
		mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LayoutParams.FILL_PARENT);
		mPopupWindow.setContentView(LayoutInflater.from(this).inflate(
				R.layout.pop_invite_hint, null));

		mPopupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		mPopupWindow.setAnimationStyle(R.style.pop_invite);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(false);

		mPopupWindow.showAtLocation(mBaseTitle, Gravity.CENTER, 0, 0);
		
		mTv_content = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_content);
        mBtn_cancel = (Button) mPopupWindow.getContentView().findViewById(R.id.btn_cancel);
        mBtn_ok = (Button) mPopupWindow.getContentView().findViewById(R.id.btn_ok);
		
		if (popType==1) {//邀请点击展示
			mTv_content.setText(R.string.invite_introduce_worker);
		}else if(popType==2){//展示已经成功邀请点击
			mTv_content.setText(R.string.invite_already_worker);
		}else if (popType==3) {//展示不支持系统邀约
			mBtn_ok.setText("立即沟通");
			mTv_content.setText(R.string.invite_not_support_worker);
		}
		
		mBtn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// popType 1 keeps the popup open and sends the invite. 5 is the acknowledgement
				// after a successful invite and becomes 2, so the next open shows the
				// already-invited text.
				if (popType==1) {//是1邀请点击
					invite();
				}else if(popType==2||popType==4){//展示已经成功邀请点击，已经成功过  展示职位点击
					mPopupWindow.dismiss();
					//跳邀请页
					Intent intent = new Intent(BossJDDetailAct.this,InviteListAct.class);
					startActivity(intent);
					animActIn();
				}else if (popType==3) {
					mPopupWindow.dismiss();
					goCon(false);            //前往对话
				}else if (popType==5) {
					popType = 2;
					mPopupWindow.dismiss();  //我知道了
				}else{
					mPopupWindow.dismiss();
				}
			}
		});
		mBtn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	
	
	/**检测自己是否可以邀请此JD  0 不能 1 可以*/
	private void canInvite() {
		// Runs only in modes 44 and 49 and from the tourist receiver. The invite button is
		// revealed only when can_invite equals the string "1", through isInvite.
		JDService.canInvite(mJobMap.get("id").toString(), new ThreadHandler.OnThreadHandlerListener() {
			
			@Override
			public void success(Object jsonObj) {
				@SuppressWarnings("unchecked")
				Map<String, Object> res = (Map<String, Object>) jsonObj;
				if (httpSuccess(res)) {
					Map<String, Object> data = (Map<String, Object>) res.get("data");
					if (data.get("can_invite").equals("1")) {
						isInvite();
					}
				}
			}
			
			@Override
			public void failure() {
				httpFailure();
			}
		});
	}

	/**
	 * Grows the invite button's width from 0 to a third of the screen less 10 dp while fading it
	 * in over 500 ms. With a width of 1080 and dp2Px returning 30, it ends at 330. The label is
	 * cleared at the start and faded back in at the end.
	 */
	private void inviteAnimator() {
		final String text=(String) mInvite.getText();
		int w=DensityUtils.getScreenWidth(this) /3 - DensityUtils.dp2Px(this, 10);
		
		ValueAnimator va=ValueAnimator.ofInt(0, w);
		ObjectAnimator oa=ObjectAnimator.ofFloat(mInvite, "alpha", 0,1);
		
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int width=(Integer) animation.getAnimatedValue();
				mInvite.getLayoutParams().width=width;
				mInvite.requestLayout();
			}
		});
		va.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				mInvite.setText("");
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				mInvite.setTextString(text).startFadeInAnimation().setTextAnimationListener(new FadeInTextView.TextAnimationListener() {
					
					@Override
					public void onFadeIn() {
					}
				});
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		final AnimatorSet as=new AnimatorSet();
		as.playTogether(oa,va);
		as.setDuration(500);
		as.start();
	}

	/**是否是已经发起过邀请 0 没发过 1 发过*/
	private void isInvite() {
		// Reveals the invite button. is_invite "0" sets popType 1, and any other value sets 2 and
		// styles the button as already invited. Both cases then run the grow animation.
		JDService.isInvite(mJobMap.get("id").toString(), new ThreadHandler.OnThreadHandlerListener() {
			
			@Override
			public void success(Object jsonObj) {
				@SuppressWarnings("unchecked")
				Map<String, Object> res = (Map<String, Object>) jsonObj;
				if (httpSuccess(res)) {
					mInvite.setVisibility(View.VISIBLE);
					Map<String, Object> data = (Map<String, Object>) res.get("data");
					if (data.get("is_invite").equals("0")) {//未邀请过
						popType =1;
					} else {//你已经成功邀请过
						popType =2;
						mInvite.setBackgroundResource(R.drawable.shape_radius_gray);
						mInvite.setTextColor(ContextCompat.getColor(BossJDDetailAct.this, R.color.white));
						mInvite.setText(R.string.is_invite);
					}
					
					inviteAnimator();
				}
			}
			
			@Override
			public void failure() {
				httpFailure();
			}
		});
	}

	/**邀请求职者*/
	private void invite() {
		mDialog.setText("正在邀约");
		mDialog.show();
		String jd_id=mJobMap.get("id").toString();
		JDService.invite(jd_id, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object jsonObj) {
				@SuppressWarnings("unchecked")
				Map<String, Object> res = (Map<String, Object>) jsonObj;
				mDialog.dismiss();
				if (httpSuccess(res)) {
					popType=5;
					mTv_content.setText(R.string.invite_success_work);
					mBtn_ok.setText("我知道了");
					mBtn_cancel.setVisibility(View.GONE);
					mInvite.setBackgroundResource(R.drawable.shape_radius_gray);
					mInvite.setTextColor(ContextCompat.getColor(BossJDDetailAct.this, R.color.white));
					mInvite.setText(R.string.is_invite); //已邀请点击
				}
			}

			@Override
			public void failure() {
				 mDialog.dismiss();
				 ToastUtils.makeText(BossJDDetailAct.this, R.string.invite_failure, false).show();
			}
		});
	}
	
	/**
	 * Needs a "resume_id" in the signed-in user's info, otherwise only a toast appears. It fetches
	 * that resume, builds a summary map from the user's name, avatar, education and sex and the
	 * resume's salary, city, work years and summary, then opens the conversation with "-1" ids and
	 * the sendRs flag.
	 */
	private void goCon(final boolean sendRs) { //去对话
		final Map<String, Object> userMap=UserInfoMapUtils.getInstance().getUserInfo(this);
		if(userMap.containsKey("resume_id")){
				final int resume_id = Integer.parseInt(userMap.get("resume_id").toString());
				
				ResumeService.getResumeInfoById(resume_id, new ThreadHandler.OnThreadHandlerListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void success(Object jsonObj) {
						mLoading.setVisibility(View.GONE);
						Map<String, Object> res=(Map<String, Object>) jsonObj;
						if (httpSuccess(res)) {
							Map<String, Object> mDataMap=(Map<String, Object>) res.get("data");
							Map<String, Object> rsMap=new HashMap<String, Object>();
							rsMap.put("rsName", userMap.get("name").toString());
							rsMap.put("rsSalary", mDataMap.get("salary").toString());
							rsMap.put("rsAvatar", userMap.get("avatar").toString());
							rsMap.put("rsCity", mDataMap.get("city").toString());
							rsMap.put("rsWork_year", mDataMap.get("work_year").toString());
							rsMap.put("rsEdu", userMap.get("highest_edu").toString());
							rsMap.put("rsSummary", mDataMap.get("self_summary").toString());
							rsMap.put("rsSex", userMap.get("sex").toString());
							goConversation(mJobMap, rsMap, "-1", "-1", "-1", resume_id,sendRs);
						}
					}
					
					@Override
					public void failure() {
						mLoading.loadingDataError();
						
					}
				});
			}else{
				ToastUtils.makeText(this, "no resume_id", true).show();
			}
	}
	
	@Override
	public void finish() {
		super.finish();
		animActOut();
	}

	@Override
	public void confirm() {
		update();
	}

	@Override
	public void cancel() {
	}

	@Override
	public void reload() {
		getDetailInfo();
	}
	
	/**
	 * Passes the whole job record to the company page in mode 44.
	 */
	public void showCompany(View v){
		Intent intent = new Intent(this, BossCompanyDetailAct.class);
		intent.putExtra("map", (Serializable)mJobMap);
		intent.putExtra("type",44);
		startActivity(intent);
		animActIn();
	}
	
	public void showAddress(View v){
		// The map opens only while the distance row is visible; setJobInfo makes it visible only
		// after assigning cp_latlon.
		if(mCompanyDistanceLayout.getVisibility()==View.VISIBLE){
			startActivity(AddressActivity.createIntent(this,cp_latlon.latitude,cp_latlon.longitude,cp_address));
		}
	}
}
