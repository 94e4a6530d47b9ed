/*
 * Shows the education entries of one resume and opens WorkerEducationEditAct to add an entry or
 * change one. init reads the page type and a "map" extra: types 73, 75 and 76 fetch the resume by
 * its "id" extra and list its "edu" entries, while type 74 uses the passed map. Any result
 * returned under request code 0 reloads the resume from the server. This activity also listens to
 * JdListCache, opening BossSelectJDAct when more than one job description arrives.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.boss.BossSelectJDAct;
import com.valtavo.hc.zhipin.adapter.WorkerResumeEditAdapater2;
import com.valtavo.hc.zhipin.cache.JdListCache;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @功能简介 简历中的教育经历列表编辑页面
 */
public class WorkerResumeEduEditStepAct extends BaseAct implements View.OnClickListener
	,LoadingView.OnErrorReloadListener,JdListCache.OnGetJdListListener,AdapterView.OnItemClickListener{
	private ImageView mBaseBack;
	private TextView mBaseTitle;
	/**
	 * 加载错误提示视图
	 */
	private LoadingView mLoading;
	private WorkerResumeEditAdapater2 mEducationAdapter;
	/***简历中的教育经历*/
	private ListView mEducations;
	/**简历数据**/
	private Map<String,Object> mDataMap ;
	private List<Map<String, Object>> mEducationList;
	/***滚动视图*/
	private ScrollView mScroll;
	private StringBuffer mSb;
	private int resumeId;
	private Map<String, Object> itemMap;
	/**
	 * 页面类型，返回时作为resultCode
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_resume_edu_edit_step);
		//友盟统计部分
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(true);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计部分
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计部分
		MobclickAgent.onPause(this);
	}
	
	private void init() {
		mSb = new StringBuffer();
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mScroll = (ScrollView) findViewById(R.id.worker_resume_scroll);
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		mEducations = (ListView) findViewById(R.id.worker_resume_educations);
		mLoading = (LoadingView) findViewById(R.id.worker_resume_loading);
		mBaseBack.setOnClickListener(this);
		mLoading.setOnErrorReloadListener(this);
		// Registers this activity for JD list callbacks; success and failure below handle them.
		JdListCache.getInstance().setOnGetJdListListener(this);
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent, which matches none of the types branched on
		// below.
		type = intent.getIntExtra("type", -1);
		mDataMap=(Map<String,Object>) intent.getSerializableExtra("map");
		setResumeInfo();
		// Type 73 fetches without changing the loading view's visibility, while 75 and 76 show it
		// first.
		if (type==73) {
			getResumeInfo();
		}else if(type==74) {
			mDataMap=(Map<String,Object>) intent.getSerializableExtra("map");
			mLoading.setVisibility(View.GONE);
			UserInfoMapUtils.getInstance()
				.getUserInfo(this).get("uid").toString();
			setResumeInfo();
		}else if(type==75) {
			mLoading.setVisibility(View.VISIBLE);
			getResumeInfo();
		}else if(type==76) {
			mLoading.setVisibility(View.VISIBLE);
			getResumeInfo();
		}
	}

	/**
	 * 获取用户简历下要编辑的教育经历
	 */
	private void getResumeInfo() {
			// Without an "id" extra nothing is fetched, and resumeId keeps its default of 0, which
			// add() then sends as rs_id.
			int id = getIntent().getIntExtra("id", -1);
			if(id != -1){
				resumeId = id;
				ResumeService.getResumeInfoById(id, new ThreadHandler.OnThreadHandlerListener() {
					@Override
					public void success(Object obj) {
						// The loading view is hidden on any response, and the list is refilled
						// only when httpSuccess accepts the response.
						mLoading.setVisibility(View.GONE);
						Map<String,Object> map=(Map<String, Object>) obj;
						if(httpSuccess(map)){
							mDataMap=(Map<String, Object>) map.get("data");
							setResumeInfo();
						}
					}
		
					@Override
					public void failure() {
						// The error state lets the user retry; the reload callback runs
						// getResumeInfo again.
						mLoading.loadingDataError();
					}
				});
			}
	}

	/**
	 * 本页数据填充
	 */
	private void setResumeInfo() {
		mBaseTitle.setText(R.string.resume_education);
		setListAdapter();
		// Scrolls back to the top after each refill so the refreshed list starts in view.
		mScroll.smoothScrollTo(0, 0);
	}
	
	/**
	 * 填充列表
	 */
	private void setListAdapter() {
		mEducationList = (List<Map<String, Object>>) mDataMap.get("edu");
		mEducationAdapter = new WorkerResumeEditAdapater2(this, mEducationList,true);
		mEducations.setAdapter(mEducationAdapter);
		
		// With no entries the list is hidden entirely rather than shown empty.
		if(mEducationList.size() > 0){
			mEducations.setVisibility(View.VISIBLE);
		}else{
			mEducations.setVisibility(View.GONE);
		}
		
		
		mEducations.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result under request code 0, from the editor or from BossSelectJDAct, refetches the
		// resume.
		if (requestCode== 0) {
			reload();
		}
	}
	
	/**
	 * onClick()
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			// The page type is returned as the result code with no data intent, so the caller
			// learns only which page closed.
			setResult(type);//这个没有返回数据
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		// Overriding finish plays the exit animation on every way out of this page.
		super.finish();
		animActOut();
	}
	
	@Override
	public void reload() {
		getResumeInfo();
	}

	/**
	 * JD加载成功
	 */
	@Override
	public void success(List<Map<String, Object>> dataList) {
		int size = dataList.size();
		/**
		 * 存在多个JD时,跳转选择JD界面
		 */
		if(size > 1){
			Intent intent = new Intent(this, BossSelectJDAct.class);
			startActivityForResult(intent, 0);
			animActIn();
		}
		dismissPrompt();
	}

	/**
	 * JD加载失败
	 */
	@Override
	public void failure() {
		dismissPrompt();
		ToastUtils.makeText(this, R.string.get_jd_info_failure, true).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long l) {
		// The tapped entry is kept in itemMap, because add() reads it for the edit codes.
		itemMap = (Map<String, Object>) parent.getAdapter().getItem(position);
		add(101, false);
	}
	
	public void onAdd(View view) {//添加
		add(100, false);
		
	}
	
	/**
	 * New entries (types 90, 100) receive only rs_id, while edits (91, 101) receive the tapped
	 * item map and the current list size. The callers here always pass isExperience false, which
	 * selects the education editor.
	 */
	private void add(int type, boolean isExperience) {
		Intent intent;
		if(isExperience)
			intent = new Intent(this, WorkerExperienceEditAct.class);
		else
			intent = new Intent(this, WorkerEducationEditAct.class);
		intent.putExtra("type", type);
		if(type == 90 || type == 100){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("rs_id", resumeId);
			intent.putExtra("map", (Serializable)map);
		}
		else if(type == 91 || type == 101){
			intent.putExtra("map", (Serializable)itemMap);
			intent.putExtra("size", mEducationList.size());
		}
		
		// Request code 0 makes onActivityResult reload the list after the editor closes.
		startActivityForResult(intent, 0);
		animActTranslateIn();
	}

}
