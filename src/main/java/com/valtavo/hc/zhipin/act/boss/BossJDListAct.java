/*
 * Shows the boss's published job descriptions in a pull-to-refresh list and lets the boss open,
 * edit or add one, or start a web login by scanning a QR code. getList fills mJobList in place
 * from JDService.myJdAll, and the adapter is then notified. Tapping a row keeps that row's map in
 * mSelectItemMap and opens the detail screen with request 0. onActivityResult writes returned
 * changes straight into that same map, so the row updates without a reload, and it sets result 45
 * for the caller. The web-publish button sends the user through a guide screen until the "isCheck"
 * preference is true, and only then opens the scanner.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.ScanCodeGuideAct;
import com.valtavo.hc.zhipin.act.ShareAct;
import com.valtavo.hc.zhipin.act.WebScanLoginAct;
import com.valtavo.hc.zhipin.adapter.BossPublicJobAdapter;
import com.valtavo.hc.zhipin.cache.JdListCache;
import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BossJDListAct extends BaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadingView.OnErrorReloadListener,PullToRefreshBase.OnRefreshListener<ListView> {

	private LoadingView mLoading;
	private Button mPublicNewJob;
	private List<Map<String, Object>> mJobList;
	private BossPublicJobAdapter mAdapter;
	private PullToRefreshListView mPullList;
	private ListView mListView;
	/**
	 * mSelectItemMap is set only in onItemClick and is the same object stored in mJobList, so
	 * writing to it changes what the adapter shows.
	 */
	private Map<String, Object> mSelectItemMap, mUserMap;
    private ImageView header_share;
    private ImageView public_job_collect;
    private Button mPublicNewJobWeb;
	/**
	 * When this is true the guide screen is skipped and the scanner opens directly; it is loaded
	 * from and saved to the "isCheck" preference.
	 */
	private boolean isCheck ;
	private SharedPreferences sharedPreferences;
	/**
	 * Stays false unless the user map has an "isTourist" key.
	 */
	private boolean isTourist;
	
	private ImageView mBaseBack;
	private TextView mBaseTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boss_public_job);

		MobclickAgent.setDebugMode( true );
		MobclickAgent.openActivityDurationTrack(true);

		init();
	}

	private void init() {
		// BossJdEmptyHintAct reads and writes the same "infoEdit2" file and "isCheck" key, so
		// finishing the guide on either screen counts for both.
		sharedPreferences = this.getSharedPreferences("infoEdit2", Context.MODE_PRIVATE);
		isCheck = sharedPreferences.getBoolean("isCheck", false);

		mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);

		if (mUserMap.containsKey("isTourist")){
			isTourist = (boolean)mUserMap.get("isTourist");
		}

		Log.e("----", "init: "+mUserMap.get("is_fill_boss"));

		mJobList = new ArrayList<>();
		// The adapter keeps this list reference, so getList must clear and refill it rather than
		// assign a new list.
		mAdapter = new BossPublicJobAdapter(this, mJobList);

		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		
		mPublicNewJob = (Button) findViewById(R.id.public_list_new_job);
		mPublicNewJobWeb = (Button) findViewById(R.id.public_list_new_job_web);
        header_share = (ImageView) findViewById(R.id.header_share);
        header_share.setOnClickListener(this);
		public_job_collect = (ImageView) findViewById(R.id.public_job_collect);
		public_job_collect.setVisibility(View.GONE);
		mLoading = (LoadingView) findViewById(R.id.public_list_loading);
		mPullList = (PullToRefreshListView) findViewById(R.id.public_list_pullList);

		// Pulling down and pulling up both reach onRefresh, which reloads the whole list; there is
		// no paging.
		mPullList.setMode(PullToRefreshBase.Mode.BOTH);
		setPullEmpty(mPullList, false, true);

		mListView = mPullList.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mListView.setOnItemClickListener(this);
		mBaseBack.setOnClickListener(this);
		mPublicNewJob.setOnClickListener(this);
		mPublicNewJobWeb.setOnClickListener(this);
		mLoading.setOnErrorReloadListener(this);
		mPullList.setOnRefreshListener(this);
		mBaseTitle.setText(R.string.public_before_job);
		// First load; the loading view stays visible until a success callback hides it.
		getList();
	}

	private void getList() {
		JDService.myJdAll(new ThreadHandler.OnThreadHandlerListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object obj) {
				// The loading view and refresh indicator are reset even when httpSuccess fails,
				// but the rows are replaced only on success, so a rejected response keeps the
				// previous rows.
				mLoading.setVisibility(View.GONE);
				Map<String, Object> resultMap = (Map<String, Object>) obj;
				mPullList.onRefreshComplete();
				if (httpSuccess(resultMap)) {
					mJobList.clear();
					// The "data" entry is cast unchecked to a collection of row maps.
					mJobList.addAll((Collection<? extends Map<String, Object>>) resultMap
							.get("data"));
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void failure() {
				mPullList.onRefreshComplete();
				// Shows the error state, whose reload callback calls getList again.
				mLoading.loadingDataError();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.public_list_new_job:
		    intent = new Intent(this, BossJDEditAct.class);
            // Type 40 with an empty map opens the editor for a new job; it reuses request code 0,
            // so its result goes through the same branch as the detail screen.
            intent.putExtra("type", 40);
            intent.putExtra("map",new HashMap<String,Object>());
            startActivityForResult(intent, 0);
            animActIn();
			break;
		case R.id.public_list_new_job_web:
			if (isCheck){
				ScanCode();
			}else {
				Intent intent1 = new Intent(BossJDListAct.this, ScanCodeGuideAct.class);
				// Request 140 marks the guide screen, and onActivityResult matches it with result
				// 141.
				startActivityForResult(intent1, 140);
				animActIn();
			}
			break;
		case R.id.header_back:
			finish();
			break;
		case R.id.header_share:
			share();
			break;
		default:
			break;
		}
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
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request 0: 42 updates only "state" (0 if the extra is missing), 41 merges
		// edited fields, and 40 closes this screen. Each of these empties JdListCache so other
		// screens fetch again, and freshUserProperty runs for any result code, including a cancel.
		if (requestCode == 0) {
			if (resultCode == 42) {
				JdListCache.getInstance().setJdList(null);
				mSelectItemMap.put("state", data.getIntExtra("state", 0));
				mAdapter.notifyDataSetChanged();
				setResult(45);
			} else if (resultCode == 41) {
				JdListCache.getInstance().setJdList(null);
				Map<String, Object> mapView = (Map<String, Object>) data
						.getSerializableExtra("map");
				// This merge overwrites keys that are returned and keeps the rest. For example, a
				// row {title:A, state:1} with a returned {title:B} becomes {title:B, state:1}.
				Iterator<String> itr = mapView.keySet().iterator();
				String key = null;
				while (itr.hasNext()) {
					key = itr.next();
					mSelectItemMap.put(key, mapView.get(key));
				}
				mAdapter.notifyDataSetChanged();
				setResult(45);
			} else if (resultCode == 40) {
				JdListCache.getInstance().setJdList(null);
				setResult(45);
				this.finish();
			}
			UserService.freshUserProperty(this);
        }else if(requestCode == 140 && resultCode == 141){//扫码认证登录
            // The flag is saved with apply, which writes in the background, so the guide is
            // skipped next time, and the scan starts right away.
            isCheck = data.getBooleanExtra("isCheck",false);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isCheck",isCheck);
            editor.apply();
            ScanCode();
		}else {
            //二维码扫描purpose
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() != null) {
                    String ScanResult = result.getContents();
                    WebLogin(ScanResult);
                }
            }
        }
	}

	private void share() {
		MobclickAgent.onEvent(this, "Share_BossJdList");
		Share share = new Share();
		share.setCircle(true);
		Map<String, Object> userMap = UserInfoMapUtils.getInstance()
				.getUserMap();
		// The title, description, image and link all come from the cached user map; the link
		// carries the user's uid as a query parameter.
		share.setTitle(userMap.get("cp_sub_name").toString() + "诚邀您加入，待遇丰厚噢！");
		share.setDescription(userMap.get("cp_intr").toString());
		share.setImageUrl(userMap.get("avatar").toString());
		StringBuilder mSb = new StringBuilder();
		mSb.setLength(0);
		mSb.append("https://api.jobs.example/v1/").append("share/boss?")
				.append("uid=").append(userMap.get("uid").toString());
		share.setUrl(mSb.toString());
		Intent intent = new Intent(BossJDListAct.this, ShareAct.class);
		intent.putExtra("share", share);
		startActivity(intent);
		animActPushUp();
	}

	/**
	 * 扫码认证 扫码登录
	 */
	private void ScanCode() {

		// The scanner accepts all code types, does not lock orientation and uses WebScanLoginAct
		// as its capture screen; its result comes back through the final branch of
		// onActivityResult.
		IntentIntegrator intentIntegrator = new IntentIntegrator(this);
		intentIntegrator
				.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
				.setPrompt("在电脑浏览器中打开 \n www.webapp.example/a \n 并扫描页面中的二维码登录网页版操作")
				.setOrientationLocked(false)
				.setCaptureActivity(WebScanLoginAct.class).initiateScan(); // 初始化扫描

	}
	/**
	 * 上传到服务器，网页登陆
	 */
	private void WebLogin(String ScanResult) {
		// The prompt is dismissed on both outcomes. On success this screen stays open, unlike
		// BossJdEmptyHintAct.
		showPrompt(R.string.ing_login);
		String uId = UserInfoMapUtils.getInstance().getUserInfo(this).get("uid").toString();
		ResumeService.WebLogin(uId, ScanResult, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				dismissPrompt();
			}

			@Override
			public void failure() {
				dismissPrompt();
				httpFailure();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Reading the item through the parent's adapter keeps position in step with any header
		// rows the pull list adds, which mAdapter alone would not account for.
		mSelectItemMap = (Map<String, Object>) parent.getAdapter().getItem(
				position);
		Intent intent = new Intent(this, BossJDDetailAct.class);
		// The detail screen gets a serialized copy, so its changes reach this row only through the
		// returned result data.
		intent.putExtra("map", (Serializable) mSelectItemMap);
		intent.putExtra("type", 43);
		startActivityForResult(intent, 0);
		animActIn();
	}

	@Override
	public void reload() {
		getList();
	}

	@Override
	public void finish() {
		// Every way of closing, including result 40, plays the exit animation.
		super.finish();
		animActOut();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getList();
	}
}
