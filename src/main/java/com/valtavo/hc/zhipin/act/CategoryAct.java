/*
 * Shows the job categories from the config cache. On a tap it picks the first subcategory of the
 * tapped group, opens InfoEditAct with all subcategory names, and relays that screen's result back
 * to the caller. The caller's "type" extra becomes this screen's result code, and the value 89
 * changes the type passed to InfoEditAct. mCategory holds the pending selection between launching
 * InfoEditAct and receiving its result.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.adapter.CategoryAdapter;
import com.valtavo.hc.zhipin.cache.ConfigCache;
import com.valtavo.hc.zhipin.entity.Category;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryAct extends BaseAct implements View.OnClickListener, CategoryAdapter.OnSelectCategoryListener,
		AdapterView.OnItemClickListener {
	private ImageView mBaseBack;
	private TextView mBaseTitle;
	private ListView mListView;

	// 声明变量
	private List<Map<String, Object>> mDataList;
	private CategoryAdapter mAdapter;
	private Category mCategory;
	/**
	 * Names of every subcategory in the last tapped group; the list is rebuilt on each tap and
	 * passed to InfoEditAct as "cateList".
	 */
	private List<String> mCateList;

	/**
	 * Holds -1 when the caller gave no "type". It is used both as the returned result code and to
	 * choose the type sent to InfoEditAct.
	 */
	private int mType;
	private String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);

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
		mDataList = new ArrayList<Map<String, Object>>();
		mCateList = new ArrayList<String>();
		mAdapter = new CategoryAdapter(mDataList, this);

		//获取控件
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		mListView = (ListView) findViewById(R.id.category_listview);

		//设置数据
		mListView.setAdapter(mAdapter);

		//设置监听事件
		mListView.setOnItemClickListener(this);
		mBaseBack.setOnClickListener(this);
		mAdapter.setmOnSelectCategoryListener(this);

		Intent intent = getIntent();
		mType = intent.getIntExtra("type", -1);
		mTitle = intent.getStringExtra("content");
		mBaseTitle.setText(R.string.select_job_cls);
		getCategory();
	}

	@SuppressWarnings("unchecked")
	private void getCategory() {
		Map<String, Object> cateMap = ConfigCache.getInstance().getConfigCache();
		// Without a "category" key the list stays empty; the refresh still runs.
		if (cateMap.containsKey("category")) {
			mDataList.addAll((List<Map<String, Object>>) cateMap.get("category"));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// By operator precedence this reads resultCode == 11 || (resultCode == 1111 && mType !=
		// -1). For mType 89, InfoEditAct was sent type 1111, and a returned 1111 passes because 89
		// is not -1. The result carries the edited text plus the parent and child names and ids,
		// with the ids as strings.
		if (requestCode == 0 && (resultCode == 11 
				|| resultCode == 1111 && mType != -1)) {
			Intent intent = new Intent();
			intent.putExtra("result", data.getStringExtra("result"));
			intent.putExtra("pName", mCategory.getpName());
			intent.putExtra("pId", String.valueOf(mCategory.getpId()));
			intent.putExtra("cName", mCategory.getcName());
			intent.putExtra("cId", String.valueOf(mCategory.getcId()));
			setResult(mType, intent);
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

	/**
	 * 交互接口事件接收，获得被点击的子级类目
	 */

	@Override
	public void getSelectCategroy(Category category) {

		mCategory = category;

		Intent intent = new Intent(this, InfoEditAct.class);
		// The type given to InfoEditAct is what onActivityResult later accepts as a result code:
		// 1111 for mType 89 and 11 for every other value.
		if (mType == 89) {
			intent.putExtra("type", 1111);
		} else {
			intent.putExtra("type", 11);
		}
		intent.putExtra("content", mTitle);
		intent.putExtra("subName", category.getcName());
		intent.putStringArrayListExtra("cateList", (ArrayList<String>) mCateList);
		startActivityForResult(intent, 0);
		animActTranslateIn();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Map<String, Object> categoryMap = mDataList.get(arg2);
		List<Map<String, Object>> dataList = (List<Map<String, Object>>) categoryMap.get("sub_category");
		// The first sub_category entry becomes the selected child, so the group must hold at least
		// one. For example, tapping a group whose sub_category is [A, B] selects A and sends
		// cateList [A, B].
		Map<String, Object> map = dataList.get(0);
		mCateList.clear();
		for (int i=0; i<dataList.size(); i++) {
			mCateList.add(dataList.get(i).get("name").toString());
		}
		Category category = new Category();

		category.setpId(Integer.parseInt(categoryMap.get("id").toString()));
		category.setpName(categoryMap.get("name").toString());
		category.setcId(Integer.parseInt(map.get("id").toString()));
		category.setcName(map.get("name").toString());
		getSelectCategroy(category);
	}
}
