/*
 * Lists the job descriptions of the user whose uid arrives in the intent and returns the one
 * tapped. getJDs() shows the loading view, asks JDService.userJd for the list, and binds the data
 * list to the ListView when ret is 0. A failed request switches the loading view to its error
 * state, and that view's reload callback runs getJDs() again. Tapping a row sends that row's map
 * back under the key map with result code 132 and closes the screen.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.WorkerSelectJDAdapter;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @Title: WorkerSelectJDAct
 * @Package com.valtavo.hc.zhipin.act.worker
 * @Description: 简历选择岗位界面
 */
public class WorkerSelectJDAct extends BaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener, LoadingView.OnErrorReloadListener {

	private ImageView mBaseBack;
	private TextView mBaseTitle;
	private LoadingView mLoading;
	private int uid;
	private ListView mListView;
	private BaseAdapter mAdapter;
	private List<Map<String, Object>> mJds;

	/**
	 * Builds the intent this screen expects. When the extra is missing, onCreate falls back to uid
	 * 0.
	 */
	public static Intent createIntent(Context ctx, int uid) {
		Intent i = new Intent(ctx, WorkerSelectJDAct.class);
		i.putExtra("uid", uid);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getIntent().getIntExtra("uid", 0);
		setContentView(R.layout.activity_worker_select_jd);
		
		// 友盟数据统计
		MobclickAgent.setDebugMode(true);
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
		mLoading = (LoadingView) findViewById(R.id.worker_select_jd_loading);
		mLoading.setOnErrorReloadListener(this);
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		mListView = (ListView) findViewById(R.id.boss_select_jd_list);
		
		mBaseBack.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mBaseTitle.setText(R.string.select_jd_title);
		getJDs();
	}

	/**
	 * 获取用户JD列表
	 */
	public void getJDs() {
		mLoading.setVisibility(View.VISIBLE);
		JDService.userJd(uid, new ThreadHandler.OnThreadHandlerListener() {
			@SuppressWarnings("unchecked")
			public void success(Object obj) {
				mLoading.setVisibility(View.GONE);
				Map<String, Object> map = (Map<String, Object>) obj;
				// A nonzero ret hides the loading view and leaves the list untouched, so nothing
				// is listed and no error state appears.
				int ret = Integer.parseInt(map.get("ret").toString());
				if(ret == 0){
					mJds = (List<Map<String, Object>>) map.get("data");
					mAdapter = new WorkerSelectJDAdapter(WorkerSelectJDAct.this, mJds);
					mListView.setAdapter(mAdapter);
				}
			}

			public void failure() {
				mLoading.loadingDataError();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The adapter's items must be Serializable maps, or this cast fails. The caller reads the
		// chosen row from the map extra.
		intent.putExtra("map", (Serializable) (Map<String, Object>) parent.getAdapter().getItem(position));
		setResult(132, intent);
		finish();
	}

	@Override
	public void reload() {
		// Invoked from the loading view's error state, so a failed load is retried by running the
		// same request again.
		getJDs();
	}
}
