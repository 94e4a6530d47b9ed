/*
 * Shows one of the boss's paged resume lists, chosen by the intent's type, which defaults to 3.
 * init wires the views and listeners, sets the title for the type and fetches page 0. list() is
 * the single fetch path. It is reached again from pull-to-refresh, from the error reload and from
 * a 120 result of the resume screen. The shared mPager holds the current page: every caller sets
 * it before calling list(), and a failed later page is rolled back so the next pull-up asks for it
 * again.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct;
import com.valtavo.hc.zhipin.adapter.BossHomeAdapter2;
import com.valtavo.hc.zhipin.entity.Pager;
import com.valtavo.hc.zhipin.service.CollectService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 老板的记录：浏览过的、看过我的、沟通过的、收藏的简历 (type 1, 2, 5, 3), paged like WorkerCollectAct.
 */
public class BossCollectAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener, LoadingView.OnErrorReloadListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private LoadingView mLoading;
	private PullToRefreshListView mPullList;
	private ListView mListView;
	private BossHomeAdapter2 mAdapter;
	private Pager mPager;
	private TextView mNoData;
	private TextView mBaseTitle;
	private ImageView mBaseBack;
	private List<Map<String, Object>> mCollectList;
	private int type;// 1浏览过，2看过我，3收藏，5沟通过

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boss_collect);
		type = getIntent().getIntExtra("type", 3);
		init();
	}

	private void init() {
		mCollectList = new ArrayList<Map<String, Object>>();
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		mNoData = (TextView) findViewById(R.id.boss_collect_no_data);
		mLoading = (LoadingView) findViewById(R.id.boss_collect_loading);
		mPullList = (PullToRefreshListView) findViewById(R.id.boss_collect_pullList);
		// BOTH allows pull-down to reload and pull-up to load the next page; onRefresh tells the
		// two apart by the current mode.
		mPullList.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullList.getRefreshableView();
		mAdapter = new BossHomeAdapter2(this, mCollectList);
		mListView.setAdapter(mAdapter);
		mBaseBack.setOnClickListener(this);
		mPullList.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mLoading.setOnErrorReloadListener(this);
		mPager = new Pager();
		// Pages count from 0, and list() treats page 0 as a full replace of the rows.
		mPager.setPagerNum(0);
		// A type other than 1, 2, 3 or 5 leaves the title as the layout set it.
		if (type == 1) {
			mBaseTitle.setText(R.string.boss_collect_browsed);
		} else if (type == 2) {
			mBaseTitle.setText(R.string.boss_collect_viewed_me);
		} else if (type == 3) {
			mBaseTitle.setText(R.string.boss_collect_collected);
		} else if (type == 5) {
			mBaseTitle.setText(R.string.talked_rs);
		}
		list();
	}

	/**
	 * 按类型分页获取简历列表：page 0 replaces the list, later pages are appended.
	 */
	@SuppressWarnings("unchecked")
	private void list() {
		CollectService.getChatOrCollectList(mPager, type, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				// The refresh indicator is closed on every answer, so the list never stays stuck
				// in the refreshing state.
				mPullList.onRefreshComplete();
				mLoading.setVisibility(View.GONE);
				Map<String, Object> map = (Map<String, Object>) obj;
				if (httpSuccess(map)) {
					if (mPager.getPagerNum() == 0) {
						mCollectList.clear();
					}
					mCollectList.addAll((List<Map<String, Object>>) map.get("data"));
					mAdapter.notifyDataSetChanged();
					// The empty text follows the whole list, so an empty later page keeps it
					// hidden while earlier rows exist.
					mNoData.setVisibility(mCollectList.size() > 0 ? View.GONE : View.VISIBLE);
				} else if (mPager.getPagerNum() > 0) {
					// Undoes the increment made in onRefresh: if page 2 is refused, the number
					// drops back to 1 and the next pull-up asks for 2 again.
					mPager.setPagerNum(mPager.getPagerNum() - 1);
				}
			}

			@Override
			public void failure() {
				mPullList.onRefreshComplete();
				if (mPager.getPagerNum() > 0) {
					mPager.setPagerNum(mPager.getPagerNum() - 1);
				}
				mLoading.loadingDataError();
				httpFailure();
			}
		});
	}

	/**
	 * A row opens the candidate's resume by its id (type 76).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> selectMap = (Map<String, Object>) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, WorkerResumeDetailAct.class);
		intent.putExtra("type", 76);
		// The id is read through toString, so an Integer or a String value in the map both parse.
		intent.putExtra("id", Integer.parseInt(selectMap.get("id").toString()));
		// Request code 0 is the one onActivityResult checks for the 120 reload.
		startActivityForResult(intent, 0);
		animActIn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 120: the resume was collected or uncollected there, so the list is reloaded.
		if (requestCode == 0 && resultCode == 120) {
			mPager.setPagerNum(0);
			list();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_back) {
			finish();
		}
	}

	@Override
	public void reload() {
		mPager.setPagerNum(0);
		list();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down resets to page 0, and pull-up moves to the next page, for example from 1 to 2.
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			mPager.setPagerNum(0);
		} else {
			mPager.setPagerNum(mPager.getPagerNum() + 1);
		}
		list();
	}
}
