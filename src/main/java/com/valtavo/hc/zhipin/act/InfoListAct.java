/*
 * Shows a wheel picker whose options depend on the integer "type" extra and returns the picked
 * option to the caller. setInfo either copies a list of id/name maps from the cached config or
 * builds one in code (sex, job state) into mDataList. It then copies each entry's name, in the
 * same order, into the wheel. Save reads the wheel's selected index back into mDataList and passes
 * that entry's name and id as strings through setResult. Back, save and any touch the views below
 * do not consume all close the screen with a fade.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.adapter.InfoListAdapter;
import com.valtavo.hc.zhipin.cache.ConfigCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wangjie.wheelview.WheelView;

public class InfoListAct extends BaseAct implements View.OnClickListener,WheelView.OnWheelViewListener{
	
	private Map<String,Object> mConfigMap;  //配置字典
	private LinearLayout mContainer;
	private TextView mBaseTitle,mBaseSave;
	private View mBaseBack; 
	/**
	 * Each entry is a map with "id" and "name"; wheel position i always refers to entry i here, so
	 * this list and the wheel items must stay in the same order.
	 */
	private List<Map<String,Object>> mDataList;
	private InfoListAdapter mAdapter;
	private Object obj;
	/**
	 * Read from the intent in setInfo; it picks the option list and title and is also sent back as
	 * the result code.
	 */
	private int type;
	
	private WheelView mListView;  //WheelView
	private List<String> items;  //标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_list);
		closeSwipeBack();
		//统计时长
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
	
	private void init(){
		mContainer = (LinearLayout) findViewById(R.id.resume_list_container);
		mDataList = new ArrayList<>();
		mAdapter = new InfoListAdapter(this, mDataList);
		mBaseBack = findViewById(R.id.header_back);
		mBaseSave = (TextView) findViewById(R.id.header_save);
		mBaseTitle = (TextView) findViewById(R.id.header_title);
		mListView = (WheelView) findViewById(R.id.info_list_);
		
		mBaseBack.setOnClickListener(this);
		mBaseSave.setOnClickListener(this);
		mListView.setOnWheelViewListener(this);
		//数据
		mConfigMap = ConfigCache.getInstance().getConfigCache();
		//设置页面
		setInfo();
		//listview 动画
		mContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.condition_list_translate_from_bottom));
	}
	
	/**
	 * 设置页面
	 */
	private void setInfo(){
		// The default -1 matches no branch, so the list stays empty and the wheel gets no items.
		type = getIntent().getIntExtra("type", -1);
		if(type==4||type==72||type==85){
			obj = mConfigMap.get("work_year");
			if(obj!=null){
				// The cached value must be a list of maps holding "name" and "id"; a missing key
				// only leaves the list empty, while a present value of another shape fails here or
				// in the loop below.
				mDataList.addAll((List<Map<String, Object>>) obj);
			}
			mBaseTitle.setText(R.string.edit_year);
		}else if(type==3||type==87){
			obj = mConfigMap.get("salary");
			if(obj!=null){
				mDataList.addAll((List<Map<String, Object>>) obj);
			}
			if(type==87){
				mBaseTitle.setText(R.string.edit_salary_);
			}else{
				mBaseTitle.setText(R.string.edit_salary);
			}
		}else if(type==5||type==105){
			obj = mConfigMap.get("education");
			if(obj!=null){
				mDataList.addAll((List<Map<String, Object>>) obj);
			}
			mBaseTitle.setText(R.string.edit_education);
		}else if(type==13){
			obj = mConfigMap.get("cp_size");
			if(obj!=null){
				mDataList.addAll((List<Map<String, Object>>) obj);
			}
			mBaseTitle.setText(R.string.personal_company_size);
		}else if(type==1313){  
			obj = mConfigMap.get("dvlp");
			if(obj!=null){
				mDataList.addAll((List<Map<String, Object>>) obj);
			}
			mBaseTitle.setText(R.string.personal_company_stage);
		}else if(type==71){
			setSex();
		}else if(type==84){  //工作状态
			setState();
		}
		mAdapter.notifyDataSetChanged();
		
		
		//listview保存数据
		items = new ArrayList<>();
		// Any entry without a "name" throws NullPointerException here, before the wheel is filled.
		for(int i=0;i<mDataList.size();i++){
			Map<String,Object> item = mDataList.get(i);
			items.add(item.get("name").toString()); 
		}
		mListView.setItems(items);
		mListView.setSeletion(0);  //选中初始值
	}
	
	/**
	 *  工作状态 : 0=在职 1=离职 2=应届
	 */
	private void setState(){
		mBaseTitle.setText(R.string.job_state);
		Map<String,Object> working = new HashMap<>();
		working.put("id", 0);
		working.put("name", getResources().getString(R.string.working));
		Map<String,Object> quited = new HashMap<>();
		quited.put("id", 1);
		quited.put("name", getResources().getString(R.string.quit));
		Map<String,Object> freshGraduate = new HashMap<>();
		freshGraduate.put("id", 2);
		freshGraduate.put("name", getResources().getString(R.string.freshGraduate));
		
		// Insertion order is the display order, so wheel index 0 is fresh graduate with id 2;
		// callers must rely on the returned id, not the position.
		mDataList.add(freshGraduate);
		mDataList.add(working);
		mDataList.add(quited);
	}
	
	/**
	 * 性别
	 */
	private void setSex(){
		mBaseTitle.setText(R.string.sex);
		Map<String,Object> boy = new HashMap<>();
		boy.put("id", 1);
		boy.put("name", getResources().getString(R.string.boy));
		Map<String,Object> girl = new HashMap<>();
		girl.put("id", 2);
		girl.put("name", getResources().getString(R.string.girl));
		mDataList.add(boy);
		mDataList.add(girl);
	}
		
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_back:
			finish();
		break;
		case R.id.header_save:
			// The range check covers an empty list, such as an unknown type: save then does
			// nothing and the screen stays open.
			int position = mListView.getSeletedIndex();
			if(position<0||position>=mDataList.size()){
				break;
			}
			Map<String,Object> map = mDataList.get(position);
			Intent intent = new Intent();
			intent.putExtra("result", map.get("name").toString());
			intent.putExtra("id", map.get("id").toString());
			// The request type, not RESULT_OK, is the result code. For example, with type 71,
			// choosing the second row returns the girl label as "result" and "2" as "id".
			setResult(type, intent);
			finish();
		break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches that no child view consumed, and closes the screen without setting
		// a result.
		finish();
		return super.onTouchEvent(event);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Because the fade is applied here, every exit path gets the same animation.
		animActAlphaOut();
	}

	@Override
	public void onSelected(int selectedIndex, String item) {
		
	}
	
}
