/*
 * Two-level picker that shows job categories or cities, chosen by the "type" extra, with groups in
 * the left list and their children in the right list. The first group is preselected on load.
 * Tapping a group refills the right list from its "sub_category" entry (categories) or its "data"
 * entry (cities). Tapping a child returns at once in city mode; in category mode it first opens
 * InfoEditAct and returns only after that screen answers with result code 11. Either way, the
 * result code is the incoming type and the intent carries the parent and child names and ids.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.adapter.CityAdapter;
import com.valtavo.hc.zhipin.cache.CityCache;
import com.valtavo.hc.zhipin.cache.ConfigCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView mBaseBack;
	private TextView mBaseTitle;
	private ListView mCls;
	private ListView mSubCls;

	//声明变量
	private CityAdapter mAdapter;
	private CityAdapter mSubAdapter;
	private List<Map<String, Object>> mClsList;
	private List<Map<String, Object>> mSubClsList;
	/**
	 * Built in select and kept so that onActivityResult can add InfoEditAct's text before
	 * returning it.
	 */
	private Intent mData;
	/**
	 * Parent of the current right list. It is set from the first group on load and from each
	 * tapped group.
	 */
	private String pName;
	private String pId;
	private int type; // 1, 82, 92: 类目; 7, 86: 城市
	private String mContent;
	private int currentType; // 1: 类目 2: 城市

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		closeSwipeBack();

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
		//初始化变量
		mClsList = new ArrayList<Map<String, Object>>();
		mSubClsList = new ArrayList<Map<String, Object>>();
		mAdapter = new CityAdapter(this, mClsList, 1);
		mSubAdapter = new CityAdapter(this, mSubClsList, 2);

		//获取控件
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		mCls = (ListView) findViewById(R.id.boss_cls_list);

		//设置适配器
		mCls.setAdapter(mAdapter);
		mSubCls = (ListView) findViewById(R.id.boss_cls_sub_list);
		mSubCls.setAdapter(mSubAdapter);


		//设置监听事件
		mBaseBack.setOnClickListener(this);
		mCls.setOnItemClickListener(this);
		mSubCls.setOnItemClickListener(this);

		getData();
	}

	private void getData() {
		type = getIntent().getIntExtra("type", -1);
		mContent = getIntent().getStringExtra("content");
		// Any type outside these five loads nothing and leaves currentType at 0 and both lists
		// empty.
		if (type == 1 
				|| type == 82 
				|| type == 92) {
			currentType = 1;
			getCategory();
		} else if (type == 7 
				|| type == 86) {
			currentType = 2;
			getCity();
		}
	}

	@SuppressWarnings("unchecked")
	private void getCategory() {
		mBaseTitle.setText(R.string.select_job_cls);
		Map<String, Object> cateMap = ConfigCache.getInstance().getConfigCache();
		if (cateMap.containsKey("category")) {
			mClsList.addAll((List<Map<String, Object>>) cateMap.get("category"));
		}
		mAdapter.notifyDataSetChanged();
		// Preselects the first group. For example, a first category X fills pName and pId from X
		// and shows X's subcategories, so a child tapped before any group tap is paired with X.
		if (mClsList.size() > 0) {
			pName = mClsList.get(0).get("name").toString();
			pId = mClsList.get(0).get("id").toString();
			mSubClsList.addAll((List<Map<String, Object>>)mClsList.get(0).get("sub_category"));
			mSubAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	private void getCity() {
		// Type 86 gets a fixed title for the open-cities list; type 7 uses the select-city string.
		if(type == 86){
			mBaseTitle.setText("目前已开放城市");
		}else{
			mBaseTitle.setText(R.string.select_city);
		}
		mClsList.addAll(CityCache.getInstance().getCityList());
		mAdapter.notifyDataSetChanged();
		if (mClsList.size() > 0) {
			pName = mClsList.get(0).get("name").toString();
			pId = mClsList.get(0).get("id").toString();
			mSubClsList.addAll((List<Map<String, Object>>)mClsList.get(0).get("data"));
			mSubAdapter.notifyDataSetChanged();
		}
	}

	private void select(Map<String, Object> map) {
		mData = new Intent();
		mData.putExtra("pName", pName);
		mData.putExtra("pId", pId);
		mData.putExtra("cId", map.get("id").toString());
		mData.putExtra("cName", map.get("name").toString());
		// In city mode the picked child is returned at once. In category mode InfoEditAct is
		// opened with type 11, and the return waits for onActivityResult.
		if (currentType == 2) {
			setResult(type, mData);
			finish();
		} else if (currentType == 1) {
			Intent intent = new Intent(this, InfoEditAct.class);
			intent.putExtra("type", 11);
			intent.putExtra("content", mContent);
			intent.putExtra("subName", map.get("name").toString());
			startActivityForResult(intent, 0);
			animActTranslateIn();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 11 is relayed. mData is non-null here because select built it before
		// launching InfoEditAct.
		if (requestCode == 0 && resultCode == 11) {
			mData.putExtra("result", data.getStringExtra("result"));
			setResult(type, mData);
			finish();
		}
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
	public void finish() {
		super.finish();
		animActTranslateOut();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
		switch (parent.getId()) {
		case R.id.boss_cls_list:
			pId = map.get("id").toString();
			pName = map.get("name").toString();
			// Marks the tapped group in the left adapter. The right list is then cleared and
			// refilled from the children key that matches the mode.
			mAdapter.setSelected(position);
			mAdapter.notifyDataSetChanged();
			mSubClsList.clear();
			if (type == 1 
					|| type == 82 
					|| type == 92) {
				mSubClsList.addAll((List<Map<String, Object>>)mClsList.get(position).get("sub_category"));
			} else if (type == 7 
					|| type == 86) {
				mSubClsList.addAll((List<Map<String, Object>>)mClsList.get(position).get("data"));
			}
			mSubAdapter.notifyDataSetChanged();
			break;
		case R.id.boss_cls_sub_list:
			select(map);
			break;
		}
	}
}
