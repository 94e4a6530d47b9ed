/*
 * Bottom sheet that lists one set of filter choices, picked by the "type" extra: salary, work
 * years, education or subcategories. It returns the tapped entry's name and id, with the type as
 * the result code. The container slides up when opened and slides down on every finish, whether
 * the user picks an item, taps the empty area or touches outside the list.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.adapter.InfoListAdapter;
import com.valtavo.hc.zhipin.cache.ConfigCache;
import com.valtavo.hc.zhipin.fragment.BossHomeFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionListAct extends BaseAct implements AdapterView.OnItemClickListener, View.OnClickListener {

	private int type;

	//声明变量
	private InfoListAdapter mAdapter;
	private List<Map<String, Object>> mDataList;
	private Map<String, Object> mConfigCache;
	/**
	 * Raw config value for the chosen key. A missing key leaves the list with only the default
	 * row.
	 */
	private Object obj;

	private LinearLayout mContainer;
	private ListView mListView;
	private RelativeLayout rl_empty;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.condition_list);
		closeSwipeBack();
		
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(true);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟相关    
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟相关    
		MobclickAgent.onPause(this);
	}

	private void init() {
		mDataList = new ArrayList<Map<String, Object>>();
		mAdapter = new InfoListAdapter(this, mDataList);
		mContainer = (LinearLayout) findViewById(R.id.condition_list_container);
		rl_empty = (RelativeLayout) findViewById(R.id.rl_empty);
		rl_empty.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.condition_list_title);
		mListView = (ListView) findViewById(R.id.condition_list_);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mConfigCache = ConfigCache.getInstance().getConfigCache();

		setList();
		setAnim();
	}

	@SuppressWarnings("unchecked")
	private void setList() {
		type = getIntent().getIntExtra("type", -1);
		// Each config list has two type codes that share one key: 20/110 salary, 21/111 work_year,
		// 22/112 education. Type 23 reads BossHomeFragment's static subcategory list instead.
		if (type == 20 || type == 110) {
			mTitle.setText(R.string.salary);
			obj = mConfigCache.get("salary");
			if (obj != null) {
				mDataList.addAll((List<Map<String, Object>>) obj);
			}
		} else if (type == 21 || type == 111) {
			mTitle.setText(R.string.experience);
			obj = mConfigCache.get("work_year");
			if (obj != null) {
				mDataList.addAll((List<Map<String, Object>>) obj);
			}
		} else if (type == 22 || type == 112) {
			mTitle.setText(R.string.education_);
			obj = mConfigCache.get("education");
			if (obj != null) {
				mDataList.addAll((List<Map<String, Object>>) obj);
			}
		} else if (type == 23) {
			mTitle.setText(R.string.edit_cls);
			mDataList.addAll(BossHomeFragment.mSubCategory);
		}
		// Every type except 23 gets a default row with id "0" at index 0. For example, type 21
		// with three work_year entries shows four rows, the first being the default.
		if (type != 23) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", "0");
			map.put("name", getResources().getString(R.string.default_));
			mDataList.add(0, map);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void setAnim() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.condition_list_translate_from_bottom);
		mContainer.startAnimation(anim);
	}
	
	private void outAnim() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.condition_list_translate_to_bottom);
		mContainer.startAnimation(anim);
	}

	/**
	 * Any touch event that reaches the activity closes it, and no result is set here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
		Intent data = new Intent();
		data.putExtra("result", map.get("name").toString());
		data.putExtra("id", map.get("id").toString());
		// The result code is the incoming type, for example 110 for a salary pick opened with type
		// 110. The id comes back as a string.
		setResult(type, data);
		finish();
	}

	@Override
	public void finish() {
		// The slide-down animation starts before super.finish, and the activity exit transition is
		// applied after it.
		outAnim();
		super.finish();
		animActDownOut();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_empty:
			finish();
			break;
		}
	}

}
