/*
 * Lets the boss pick one of his published jobs and hands it back to the caller. onCreate registers
 * this activity as JdListCache's listener and then asks for the list, so the cache answers through
 * success or failure here. reload repeats the request after an error. A row click returns the row
 * and closes the screen, while the back button finishes with no result set.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.adapter.BossPublicJobAdapter;
import com.valtavo.hc.zhipin.cache.JdListCache;
import com.valtavo.hc.zhipin.view.LoadingView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择职位：one of my jobs (JdListCache) goes back under "map" with result 132.
 */
public class BossSelectJDAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener,
		LoadingView.OnErrorReloadListener, JdListCache.OnGetJdListListener {

	private LoadingView mLoading;
	private List<Map<String, Object>> mJds;
	private BossPublicJobAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_select_jd);
		((TextView) findViewById(R.id.header_title)).setText(R.string.select_jd_title);
		findViewById(R.id.header_back).setOnClickListener(this);
		mLoading = (LoadingView) findViewById(R.id.boss_select_jd_loading);
		mLoading.setOnErrorReloadListener(this);
		mJds = new ArrayList<Map<String, Object>>();
		mAdapter = new BossPublicJobAdapter(this, mJds);
		ListView listView = (ListView) findViewById(R.id.boss_select_jd_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// The listener is set before getJdList, since the cache reports its answer only to it.
		JdListCache.getInstance().setOnGetJdListListener(this);
		JdListCache.getInstance().getJdList();
	}

	@Override
	public void success(List<Map<String, Object>> list) {
		mLoading.setVisibility(View.GONE);
		// Clearing first keeps a repeated answer, such as one after reload, from doubling the
		// rows.
		mJds.clear();
		mJds.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void failure() {
		mLoading.loadingDataError();
		httpFailure();
	}

	@Override
	public void reload() {
		JdListCache.getInstance().getJdList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The row map is cast to Serializable so it can travel in the result intent.
		intent.putExtra("map", (Serializable) parent.getAdapter().getItem(position));
		setResult(132, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		}
	}
}
