/*
 * Shows the work-experience list of a resume and opens the single-entry editor for adding or
 * changing an entry. The list is first built from the "job" list of the "map" extra. For types 73,
 * 75 and 76 it is then replaced by the resume fetched from ResumeService using the "id" extra.
 * Tapping a row or calling onAdd starts WorkerExperienceEditAct with request code 0, and returning
 * from it refetches the resume so the list shows the saved change. Back hands the page type to the
 * caller as the result code.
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
 * 编辑个人简历 经验（完善信息页面）
 */
public class WorkerResumeExperienceEditStepAct extends BaseAct implements View.OnClickListener, LoadingView.OnErrorReloadListener, JdListCache.OnGetJdListListener, AdapterView.OnItemClickListener {

	private ImageView mBaseBack;
	private TextView mBaseTitle;
	
	private List<Map<String, Object>> mExperienceList;
	private WorkerResumeEditAdapater2 mExperienceAdapter;
	
	/**
	 * Page type from the caller: 73, 75 and 76 fetch the resume from the server, 74 keeps the
	 * passed map, and the value is returned as the result code on back.
	 */
	private int type;	// 页面的type
	private Map<String, Object> mDataMap;
	private ScrollView mScroll;
	private ListView mExperience;
	private LoadingView mLoading;
	
	/**
	 * Set only when getResumeInfo finds an "id" extra; otherwise it keeps the int default 0, and
	 * that is the rs_id a new entry then carries.
	 */
	private int resumeId;
	
	private StringBuffer mSb;
	
	/**
	 * Last tapped row, passed whole to the editor by add(91, ...).
	 */
	private Map<String, Object> itemMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_resume_experience_edit_step);
		// 友盟统计
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(true);
		init();
	}
	
	/** 友盟统计onResume */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/** 友盟统计onPause */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void init() {
		mSb = new StringBuffer();
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mScroll = (ScrollView) findViewById(R.id.worker_resume_scroll);
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		mExperience = (ListView) findViewById(R.id.worker_resume_experience);
		mLoading = (LoadingView) findViewById(R.id.worker_resume_loading);
		
		mBaseBack.setOnClickListener(this);
		mLoading.setOnErrorReloadListener(this);
		
		// The cache is a singleton, so this activity receives the success/failure JD callbacks
		// defined below.
		JdListCache.getInstance().setOnGetJdListListener(this);
		
		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		mDataMap = (Map<String, Object>) getIntent().getSerializableExtra("map");
		// Every type draws the list from the "map" extra first, so that extra must hold a "job"
		// list; the server types then redraw it once data arrives.
		setResumeInfo();
		if (type == 73) {
			getResumeInfo();
		} else if (type == 74) {
			mDataMap = (Map<String, Object>) getIntent().getSerializableExtra("map");
			mLoading.setVisibility(View.GONE);
			UserInfoMapUtils.getInstance().getUserInfo(this).get("uid").toString();
			setResumeInfo();
		} else if (type == 75) {
			mLoading.setVisibility(View.VISIBLE);
			getResumeInfo();
		} else if (type == 76) {
			mLoading.setVisibility(View.VISIBLE);
			getResumeInfo();
		}
	}
	
	private void getResumeInfo() {
		// With no "id" extra nothing is requested and the list keeps the data from the intent.
		int id = getIntent().getIntExtra("id", -1);
		if (id != -1) {
			this.resumeId = id;
			ResumeService.getResumeInfoById(id, new ThreadHandler.OnThreadHandlerListener() {
				
				@Override
				public void success(Object data) {
					mLoading.setVisibility(View.GONE);
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) data;
					// When httpSuccess rejects the response, the list keeps its previous contents.
					if (httpSuccess(map)) {
						// The response's "data" map replaces mDataMap, so setListAdapter reads
						// "job" from the server copy.
						mDataMap = (Map<String, Object>) map.get("data");
						setResumeInfo();
					}
				}
				
				@Override
				public void failure() {
					// The error state's retry comes back through reload(), which repeats this
					// request.
					mLoading.loadingDataError();
				}
			});
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setResumeInfo() {
		mBaseTitle.setText(R.string.resume_work_experience);
		setListAdapter();
		mScroll.smoothScrollTo(0, 0);
	}
	
	/** 给ListView设置Adapater */
	private void setListAdapter() {
		// A new adapter is built on every call, so each refetch redraws the whole list; an empty
		// list hides the ListView.
		mExperienceList = (List<Map<String, Object>>) mDataMap.get("job");
		mExperienceAdapter = new WorkerResumeEditAdapater2(this, mExperienceList, false);
		mExperience.setAdapter(mExperienceAdapter);
		if (mExperienceList.size() > 0) {
			mExperience.setVisibility(View.VISIBLE);
		} else {
			mExperience.setVisibility(View.GONE);
		}
		mExperience.setOnItemClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The entry editor and the JD picker both use request code 0, so returning from either
		// refetches the resume, whatever the result code.
		if (requestCode == 0) {
			reload();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			setResult(type);
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		animActOut();
	}
	
	/** 重新加载数据 */
	@Override
	public void reload() {
		getResumeInfo();
	}
	
	/** 获取JD 列表的回调 成功 */
	@Override
	public void success(List<Map<String, Object>> data) {
		int size = data.size();
		// The picker opens only when there are two or more JDs; with zero or one, only the prompt
		// is dismissed.
		if (size > 1) {
			Intent intent = new Intent(this, BossSelectJDAct.class);
			startActivityForResult(intent, 0);
			animActIn();
		}
		dismissPrompt();
	}
	
	/** 获取JD 列表的回调 失败 */
	@Override
	public void failure() {
		dismissPrompt();
		ToastUtils.makeText(this, R.string.get_jd_info_failure, true).show();
	}
	
	/** ListView的 Item的点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		itemMap = (Map<String, Object>) parent.getAdapter().getItem(position);
		add(91, true/*true表示工作经验，false表示教育经历*/);
	}
	
	/** 工作经验 - 添加 */
	public void onAdd(View view) {
		add(90, true/*true表示工作经验，false表示教育经历*/);
	}
	
	/** 经验添加，90 创建单条经验   91 编辑 */
	private void add(int type, boolean isExperience) {
		Intent intent;
		if (isExperience) {
			intent = new Intent(this, WorkerExperienceEditAct.class);
		} else {
			intent = new Intent(this, WorkerEducationEditAct.class);
		}
		intent.putExtra("type", type);
		// Creating (90/100) sends just the resume id, e.g. resumeId 12 gives {rs_id=12}; editing
		// (91/101) sends the tapped row plus the current list size. Both callers here pass true,
		// so the education branch is not reached from this class.
		if (type == 90 || type == 100) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("rs_id", resumeId);
			intent.putExtra("map", (Serializable) map);
		} else if (type == 91 || type == 101) {
			intent.putExtra("map", (Serializable) itemMap);
			intent.putExtra("size", mExperienceList.size());
		}
		startActivityForResult(intent, 0);
		animActTranslateIn();
	}
	
}
