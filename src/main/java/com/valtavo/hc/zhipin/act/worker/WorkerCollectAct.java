/*
 * Shows one paged list of the job seeker's records, whose kind comes from the intent's type extra,
 * defaulting to 3. list() fetches the page held in mPager: page 0 replaces the rows, later pages
 * append, and a failed load moves a page number above 0 back so the same page is asked for again.
 * Pull down, the error view's reload and a result code of 120 from an opened page all restart at
 * page 0, while pull up moves to the next page. Type 2 uses its own adapter and opens a company
 * page on tap; the other types open the job detail page.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.adapter.WorkerBeCollectedAdapter;
import com.valtavo.hc.zhipin.adapter.WorkerHomeAdapter2;
import com.valtavo.hc.zhipin.entity.Pager;
import com.valtavo.hc.zhipin.service.CollectService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 求职者收藏的职位、被查看的老板、沟通consult
 */
public class WorkerCollectAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener, LoadingView.OnErrorReloadListener, PullToRefreshBase.OnRefreshListener<ListView> {

	private LoadingView mLoading;
	private PullToRefreshListView mPullList;
	private ListView mListView;
	private WorkerHomeAdapter2 mAdapter;
	private WorkerBeCollectedAdapter mBeCollectedAdapter;
	private Pager mPager;
	private TextView mNoData;
	private TextView mBaseTitle;
	private ImageView mBaseBack;
	private List<Map<String, Object>> mCollectList;// 收藏的列表集合
	private int type;// 1浏览过，2被查看，3职位收藏，5沟通过
	private Map<String, Object> mSelectMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_collect);
		MobclickAgent.setDebugMode(true);
		// Page duration is reported through the onResume and onPause calls below.
		MobclickAgent.openActivityDurationTrack(true);
		type=getIntent().getIntExtra("type", 3);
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
		mCollectList=new ArrayList<Map<String, Object>>();
		mBaseBack=(ImageView) findViewById(R.id.header_back);
		mBaseTitle=(TextView) findViewById(R.id.header_title);
		mNoData=(TextView) findViewById(R.id.worker_collect_item_no_data);
		mLoading=(LoadingView) findViewById(R.id.worker_collect_loading);
		mPullList=(PullToRefreshListView) findViewById(R.id.worker_collect_pullList);
		mPullList.setMode(PullToRefreshBase.Mode.BOTH);
		mListView=mPullList.getRefreshableView();
		// list() and onItemClick check the same type to pick the matching adapter and target page.
		if(type==2){
			mBeCollectedAdapter=new WorkerBeCollectedAdapter(this, mCollectList);
			mListView.setAdapter(mBeCollectedAdapter);
		}else{
			mAdapter=new WorkerHomeAdapter2(this, mCollectList);
			mListView.setAdapter(mAdapter);
		}
		mBaseBack.setOnClickListener(this);
		mPullList.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mLoading.setOnErrorReloadListener(this);
		mPager=new Pager();
		// Pages count from 0.
		mPager.setPagerNum(0);
		if(type==1){
			mBaseTitle.setText("浏览过");
		}else if(type==2){
			mBaseTitle.setText("被查看");
		}else if(type==3){
			mBaseTitle.setText(R.string.position_collect);
		}else if(type==5){
			mBaseTitle.setText("沟通过");
		}
		list();
	}
	/**
	 * 请求http：按类型分页获取列表
	 */
	private void list(){
		CollectService.getChatOrCollectList(mPager, type, new ThreadHandler.OnThreadHandlerListener() {
			@Override
			public void success(Object obj) {
				mPullList.onRefreshComplete();
				mLoading.setVisibility(View.GONE);
				Map<String, Object> map=(Map<String, Object>) obj;
				if(httpSuccess(map)){
					// Page 0 replaces the rows so a refresh does not duplicate them.
					if(mPager.getPagerNum()==0){
						mCollectList.clear();
					}
					mCollectList.addAll((List<Map<String, Object>>) map.get("data"));
					if(type==2){
						mBeCollectedAdapter.notifyDataSetChanged();
					}else {
						mAdapter.notifyDataSetChanged();
					}
					
					if(mCollectList.size()>0){
						mNoData.setVisibility(View.GONE);
					}else {
						mNoData.setVisibility(View.VISIBLE);
					}
				}else if(mPager.getPagerNum()>0){
					mPager.setPagerNum(mPager.getPagerNum()-1);
				}
			}
			@Override
			public void failure() {
				mPullList.onRefreshComplete();
				if(mPager.getPagerNum()>0){
					mPager.setPagerNum(mPager.getPagerNum()-1);
				}
				// The error view's reload() restarts from page 0.
				mLoading.loadingDataError();
				httpFailure();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taking the row from the adapter works for both adapters.
		mSelectMap=(Map<String, Object>) parent.getAdapter().getItem(position);
		Intent intent=new Intent();
		if(type==2){
			intent.setClass(this, WorkerFirmOfficeAct.class);
			// Type 2 rows pass their uid to the company page as "id".
			intent.putExtra("id", mSelectMap.get("uid").toString());
		}else {
			intent.setClass(this, BossJDDetailAct.class);
			intent.putExtra("type", 44);
			// Other types pass the whole row map with type 44; the map must be Serializable to go
			// into the intent.
			intent.putExtra("map", (Serializable)mSelectMap);
		}
		startActivityForResult(intent, 0);
		animActIn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 120 from the opened page reloads the list from page 0; other results leave
		// it as it is.
		if(requestCode==0&&resultCode==120){
			mPullList.setRefreshing(false);
			mPager.setPagerNum(0);
			list();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		animActOut();
	}
	@Override
	public void reload() {
		mPager.setPagerNum(0);
		list();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull down restarts at page 0; pull up asks for page n+1, which list() rolls back on
		// failure, e.g. page 2 failing returns the pager to 1.
		if(refreshView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_START){
			mPager.setPagerNum(0);
			list();
		}else if(refreshView.getCurrentMode()==PullToRefreshBase.Mode.PULL_FROM_END){
			int newPage=mPager.getPagerNum()+1;
			mPager.setPagerNum(newPage);
			list();
		}
	}
	
}
