/*
 * Lets a worker create or edit a resume held in mDataMap, the record passed in as the "map" extra;
 * the "type" extra picks new (80) or edit (81) mode. Field rows open editors, and onActivityResult
 * (request code 0) switches on the result code to copy ids and labels into mDataMap, refresh the
 * row and set isUp. In edit mode the save button runs check and sends the record, filtered by
 * checkUpdateInfo against mColumns, through ResumeService.update. In new mode there is no save
 * button: the first experience or education add runs create, whose success stores the new id and
 * then replays that add.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.TagAct;
import com.valtavo.hc.zhipin.adapter.WorkerResumeEditAdapater;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.JsonUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.EditJobView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WorkerResumeEditAct extends BaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener, ConfirmDialog.OnConfirmDialogListener {
	
	/**
	 * Launch mode from the intent, -1 when the extra is absent; it is also the result code
	 * setResult hands back to the caller.
	 */
	private int type;
	private ImageView mBaseBack;
	private TextView mBaseTitle;
	private TextView mSave;
	private EditJobView mCategroy;
	private EditJobView mTitle;
	private EditJobView mState;
	private EditJobView mYear;
	private EditJobView mCity;
	private EditJobView mSalary;
	private EditJobView mIntro;
	private EditJobView mTag;
	private TextView mAddExperience;
	private TextView mAddEducation;
	private ListView mExperiences;
	private ListView mEducations;
	private WorkerResumeEditAdapater mExperienceAdapter;
	private WorkerResumeEditAdapater mEducationAdapter;
	/**
	 * Shown on back only when edit mode has unsaved changes; confirm saves through update, cancel
	 * just finishes.
	 */
	private ConfirmDialog mConfirm;
	/**
	 * In edit mode this is the "job" list object taken from mDataMap itself, so rows added here
	 * also change mDataMap's contents.
	 */
	private List<Map<String, Object>> mExperienceList;
	private List<Map<String, Object>> mEducationList;
	/**
	 * Tag list loaded from the resume; update converts it into tag_user when the user never
	 * returned from TagAct.
	 */
	private List<Map<String, Object>> mTags;
	
	/**
	 * Stays 0 until edit mode reads it or create succeeds; add uses a positive value to know the
	 * resume exists on the server.
	 */
	private int resumeId;
	
	/**
	 * The add request (type and experience-or-education flag) parked while create runs, replayed
	 * once the id is known.
	 */
	private boolean createFlag;
	private int createType;
	/** 列头数组 */
	private String[] mColumns = { "id", "category_id", "sub_category_id", "title", "work_state", "work_year_id", "province_id", "city_id", "salary_id", "self_summary", "tag_user" };
	/** 简历map */
	private Map<String, Object> mDataMap;
	/**
	 * Row object last clicked in either list; results 91/101 overwrite its entries in place so the
	 * adapter shows the change without replacing the row.
	 */
	private Map<String, Object> itemMap;
	/** 用户信息map */
	private Map<String, Object> mUserMap;
	/**是否修改了界面数据*/
	private boolean isUp;
	/**是否为返回的标签*/
	private boolean isBackFromTag;
	
	/**
	 * Reused buffer for the tag count label, cleared before each use.
	 */
	private StringBuffer mStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_resume_edit);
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

	/**
	 * Order matters: type and mDataMap must be read before setListAdapter, which branches on type;
	 * edit mode requires mDataMap with an "id" and the fields setResumeInfo reads.
	 */
	@SuppressWarnings("unchecked")
	private void init() {
		mStr = new StringBuffer();
		mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mBaseTitle = (TextView) findViewById(R.id.header_title);

		mAddExperience = (TextView) findViewById(R.id.resume_edit_add_experience);
		mAddEducation = (TextView) findViewById(R.id.resume_edit_add_education);
		mSave = (TextView) findViewById(R.id.resume_edit_bottom);
		mCategroy = (EditJobView) findViewById(R.id.resume_edit_category);
		mTitle = (EditJobView) findViewById(R.id.resume_edit_title);
		mState = (EditJobView) findViewById(R.id.resume_edit_state);
		mYear = (EditJobView) findViewById(R.id.resume_edit_year);
		mCity = (EditJobView) findViewById(R.id.resume_edit_city);
		mSalary = (EditJobView) findViewById(R.id.resume_edit_salary);
		mIntro = (EditJobView) findViewById(R.id.resume_edit_intro);
		mTag = (EditJobView) findViewById(R.id.resume_edit_tag);
		mExperiences = (ListView) findViewById(R.id.resume_edit_experience);
		mEducations = (ListView) findViewById(R.id.resume_edit_educations);

		mBaseBack.setOnClickListener(this);
		mAddExperience.setOnClickListener(this);
		mAddEducation.setOnClickListener(this);
		mSave.setOnClickListener(this);
		mCategroy.setOnClickListener(this);
		mTitle.setOnClickListener(this);
		mState.setOnClickListener(this);
		mYear.setOnClickListener(this);
		mCity.setOnClickListener(this);
		mSalary.setOnClickListener(this);
		mIntro.setOnClickListener(this);
		mTag.setOnClickListener(this);
		
		mExperiences.setOnItemClickListener(this);
		mEducations.setOnItemClickListener(this);
		mConfirm.setOnConfirmDialogListener(this);
		mConfirm.setConfirmText(R.string.edit_save);
		mConfirm.setContentText(R.string.confirm_save);
		
		mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);

		Intent intent = getIntent();
		mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");
		type = intent.getIntExtra("type", -1);
		// 80：新建简历；81：编辑简历
		if(type == 80){
			mBaseTitle.setText(R.string.create_resume);
			mExperienceList = new ArrayList<Map<String, Object>>();
			mEducationList = new ArrayList<Map<String, Object>>();
			// New resumes have no save button, so their first server write happens through create,
			// called from add.
			mSave.setVisibility(View.GONE);
		} else if(type == 81){
			// The id may arrive as a number or text; toString then parseInt gives the same int,
			// e.g. "37" to 37.
			resumeId = Integer.parseInt(mDataMap.get("id").toString());
			mBaseTitle.setText(R.string.edit_resume);
			setResumeInfo();
		}
		setListAdapter();
	}

	@SuppressWarnings("unchecked")
	private void setListAdapter() {
		if (type == 81) {
			mExperienceList = (List<Map<String, Object>>) mDataMap.get("job");
			mExperienceAdapter = new WorkerResumeEditAdapater(this, mExperienceList, false);
			mEducationList = (List<Map<String, Object>>) mDataMap.get("edu");
			mEducationAdapter = new WorkerResumeEditAdapater(this, mEducationList, true);
		} else if (type == 80) {
			mExperienceList = new ArrayList<Map<String, Object>>();
			mExperienceAdapter = new WorkerResumeEditAdapater(this, mExperienceList, false);
			mEducationList = new ArrayList<Map<String, Object>>();
			mEducationAdapter = new WorkerResumeEditAdapater(this, mEducationList, true);
		}
		mExperiences.setAdapter(mExperienceAdapter);
		if(mExperienceList.size() > 0)
			mExperiences.setVisibility(View.VISIBLE);
		mEducations.setAdapter(mEducationAdapter);
		if(mEducationList.size() > 0)
			mEducations.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posts the whole mDataMap after check passes. On success the returned data.id becomes
	 * resumeId, is written into mDataMap and into the cached user info under "resume_id", and that
	 * info is saved to the "user_info" preferences. isUp is cleared, the record is echoed to the
	 * caller without finishing, and the parked add runs again; this time resumeId is positive, so
	 * the editor opens. On failure only the prompt closes.
	 */
	private void create(){
		if(check()){
			showPrompt(R.string.ing_save);
			ResumeService.create(mDataMap, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object obj) {
					dismissPrompt();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) obj;
					if(httpSuccess(map)){
						@SuppressWarnings("unchecked")
						Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
						resumeId = Integer.parseInt(dataMap.get("id").toString());
						mDataMap.put("id", resumeId);
						mUserMap.put("resume_id", resumeId);
						SharedPreferencesUtils.write(mUserMap, WorkerResumeEditAct.this, "user_info");
						isUp = false;
						setResult(false);
						add(createType, createFlag);
					}
					
				}
				
				@Override
				public void failure() {
					dismissPrompt();
					httpFailure();
				}
			});
		}
	}
	
	private void update(){
		if(check()){
			showPrompt(R.string.ing_save);
			// When tags were never edited, tag_user still holds the loaded list, so it is
			// converted once through getSelectResult; after the flag is set, tag clicks parse
			// tag_user as JSON text.
			if(!isBackFromTag){
				isBackFromTag = true;
				mDataMap.put("tag_user", getSelectResult(mTags));
				mDataMap.put("isBackFromTag", isBackFromTag);
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) checkUpdateInfo(mDataMap, mColumns);
			ResumeService.update(map, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object obj) {
					dismissPrompt();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) obj;
					if(httpSuccess(map)){
						// Passing true makes setResult finish the screen after a successful save.
						setResult(true);
					}
					
				}
				
				@Override
				public void failure() {
					dismissPrompt();
					httpFailure();
				}
				
			});
		}
	}
	
	/**
	 * Returns mDataMap under "map" with the launch type as result code; list changes call it with
	 * false so the caller gets the latest record even if the user leaves another way.
	 */
	private void setResult(boolean isTrue){
		Intent data = new Intent();
		data.putExtra("map", (Serializable)mDataMap);
		setResult(type, data);
		if(isTrue)
			finish();
	}
	
	/**
	 * 必填项非空验证 如果显示必填项为空的提示
	 * 
	 * @return 验证成功为true
	 */
	private boolean check() {
		// Checks run in this order and stop at the first failure, e.g. with category and
		// work_state set but work_year empty, only the no_work_year toast shows. Title and tags
		// are not required.
		if (!mDataMap.containsKey("category") || TextUtils.isEmpty(mDataMap.get("category").toString())) {
			ToastUtils.makeText(this, R.string.no_category, true).show();
			return false;
		}
		if (!mDataMap.containsKey("work_state") || TextUtils.isEmpty(mDataMap.get("work_state").toString())) {
			ToastUtils.makeText(this, R.string.no_state, true).show();
			return false;
		}
		if (!mDataMap.containsKey("work_year") || TextUtils.isEmpty(mDataMap.get("work_year").toString())) {
			ToastUtils.makeText(this, R.string.no_work_year, true).show();
			return false;
		}
		if (!mDataMap.containsKey("city") || TextUtils.isEmpty(mDataMap.get("city").toString())) {
			ToastUtils.makeText(this, R.string.no_city, true).show();
			return false;
		}
		if (!mDataMap.containsKey("salary") || TextUtils.isEmpty(mDataMap.get("salary").toString())) {
			ToastUtils.makeText(this, R.string.no_salary, true).show();
			return false;
		}
		if (!mDataMap.containsKey("self_summary") || TextUtils.isEmpty(mDataMap.get("self_summary").toString())) {
			ToastUtils.makeText(this, R.string.no_self_intro, true).show();
			return false;
		}
		return true;
	}

	/**
	 * 跳转到编辑个人信息
	 * @param type 83：职位名称；88：自我介绍
	 */
	private void getInfoEdit(int type) {
		// Prefills the editor with the current title or summary, or an empty string when the key
		// is absent or the code is neither 83 nor 88.
		String content = "";
		if(type == 83){
			if(mDataMap.containsKey("title"))
				content = mDataMap.get("title").toString();
		} else if(type == 88){
			if(mDataMap.containsKey("self_summary"))
				content = mDataMap.get("self_summary").toString();
		}
		getInfoEdit(type, content);
	}

	private void setResumeInfo() {
		// The category row shows the "title" value, matching what result 82 writes into it.
		mCategroy.setText(mDataMap.get("title").toString());
		mYear.setText(mDataMap.get("work_year").toString());
		mCity.setText(mDataMap.get("city").toString());
		mSalary.setText(mDataMap.get("salary").toString());
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> tagList = (List<Map<String, Object>>) mDataMap.get("tag_user");
		mTags = tagList;
		if(tagList.size() > 0){
			mStr.setLength(0);
			// For three tags the label is "3" followed by the tag_num text.
			mStr.append(tagList.size()).append(getResources().getString(R.string.tag_num));
			mTag.setText(mStr.toString());
		}
		
		
		if(mDataMap.get("work_state") == null || mDataMap.get("work_state").equals("")) {
			
		} else {
			// 0 shows working, 1 shows quit, and any other number shows freshGraduate; a null or
			// empty state leaves the row untouched.
			int state = Integer.parseInt((mDataMap.get("work_state").toString()));
			switch (state) {
				case 0:
					mState.setText(R.string.working);
					break;
				case 1:
					mState.setText(R.string.quit);
					break;
				default:
					mState.setText(R.string.freshGraduate);
					break;
			}
		}
		
		String result = mDataMap.get("self_summary").toString();
		if (TextUtils.isEmpty(result))
			mIntro.setText(result);
		else
			mIntro.setText(R.string.job_is_writed);
	}
	
	private void add(int type, boolean isExperience){
		// With a resume on the server, opens the experience or education editor: new entries get
		// only rs_id, edits get the clicked row plus the list's current size. Without one, e.g.
		// the first add-experience tap in a new resume, the request is parked as (90, true) and
		// create runs first.
		if (resumeId > 0) {
			Intent intent;
			if(isExperience){
				intent = new Intent(this, WorkerExperienceEditAct.class);
			} else {
				intent = new Intent(this, WorkerEducationEditAct.class);
			}
			intent.putExtra("type", type);
			// 90/100：新增经历/学历；91/101：编辑经历/学历
			if(type == 90 || type == 100){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("rs_id", resumeId);
				intent.putExtra("map", (Serializable) map);
				
			} else if(type == 91 || type == 101){
				intent.putExtra("map", (Serializable) itemMap);
				if(type == 91){
					intent.putExtra("size",  mExperienceList.size());
				} else if(type == 101){
					intent.putExtra("size", mEducationList.size());
				}
			}
			startActivityForResult(intent, 0);
			animActTranslateIn();
		} else {
			createType = type;
			createFlag = isExperience;
			create();
		}
	}
	
	private void isUpdate(){
		// New resumes never prompt, since resumeId is 0 until create succeeds and create clears
		// isUp.
		if(isUp && resumeId > 0)
			mConfirm.show();
		else
			finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed (true returned) so the unsaved-changes check runs instead of the
		// default close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isUpdate();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Field results (82 to 88 and 18) only change mDataMap and set isUp; list results (90 and
		// above) also echo the record through setResult(false).
		if(requestCode == 0){
			int num;
			if (resultCode == 82) {
				isUp = true;
				// The category editor returns parent and child ids and names; its "result" text
				// becomes the title shown on the category row.
				mDataMap.put("category_id", data.getStringExtra("pId"));
				mDataMap.put("category", data.getStringExtra("pName"));
				mDataMap.put("sub_category_id", data.getStringExtra("cId"));
				mDataMap.put("sub_category", data.getStringExtra("cName"));
				mDataMap.put("title", data.getStringExtra("result"));
				mCategroy.setText(mDataMap.get("title").toString());
			} else if (resultCode == 83) {
				isUp = true;
				mDataMap.put("title", data.getStringExtra("result"));
				mTitle.setText(data.getStringExtra("result"));
			} else if (resultCode == 84) {
				isUp = true;
				// Only the state id is stored; the label text is shown on the row but not kept in
				// mDataMap.
				mDataMap.put("work_state", data.getStringExtra("id").toString());
				mState.setText(data.getStringExtra("result"));
			} else if (resultCode == 85) {
				isUp = true;
				mDataMap.put("work_year_id", data.getStringExtra("id"));
				mDataMap.put("work_year", data.getStringExtra("result"));
				mYear.setText(mDataMap.get("work_year").toString());
			} else if (resultCode == 86) {
				isUp = true;
				mDataMap.put("province_id", data.getStringExtra("pId"));
				mDataMap.put("city_id", data.getStringExtra("cId"));
				mDataMap.put("city", data.getStringExtra("cName"));
				mCity.setText(mDataMap.get("city").toString());
			} else if (resultCode == 87) {
				isUp = true;
				mDataMap.put("salary_id", data.getStringExtra("id"));
				mDataMap.put("salary", data.getStringExtra("result"));
				mSalary.setText(mDataMap.get("salary").toString());
			} else if (resultCode == 88) {
				isUp = true;
				String result = data.getStringExtra("result");
				mDataMap.put("self_summary", result);
				if (TextUtils.isEmpty(result))
					mIntro.setText(result);
				else
					mIntro.setText(R.string.job_is_writed);
			} else if (resultCode == 18) {
				isUp = true;
				// From here tag_user holds the string TagAct returned instead of a list, which is
				// why the tag click path parses it as JSON once this flag is true.
				isBackFromTag = true;
				String result = data.getStringExtra("result");
				num = data.getIntExtra("num", 0);
				mDataMap.put("tag_user", result);
				mDataMap.put("isBackFromTag", isBackFromTag);
				// A count of 0 clears the label rather than showing "0".
				if(num > 0){
					mStr.setLength(0);
					mStr.append(num).append(getResources().getString(R.string.tag_num));
					mTag.setText(mStr.toString());
				} else {
					mTag.setText("");
				}
				
			} else if (resultCode == 90) {
				mExperiences.setVisibility(View.VISIBLE);
				// The new entry is appended; in edit mode this also grows the "job" list inside
				// mDataMap.
				mExperienceList.add((Map<String, Object>) data.getSerializableExtra("map"));
				mExperienceAdapter.notifyDataSetChanged();
				setResult(false);
			} else if (resultCode == 91) {
				// itemMap is the same object as the clicked row, so clearing and refilling it
				// updates that row in place.
				itemMap.clear();
				itemMap.putAll((Map<String, Object>)data.getSerializableExtra("map"));
				mExperienceAdapter.notifyDataSetChanged();
				setResult(false);
			} else if(resultCode == 96){
				// List.remove uses equals, so the first row whose entries match itemMap is
				// removed; the list is hidden when it becomes empty.
				mExperienceList.remove(itemMap);
				mExperienceAdapter.notifyDataSetChanged();
				if(mExperienceList.size() == 0)
					mExperiences.setVisibility(View.GONE);
				setResult(false);
			} else if (resultCode == 100) {
				mEducations.setVisibility(View.VISIBLE);
				Map<String, Object> map = (Map<String, Object>) data.getSerializableExtra("map");
				// Highest education comes from the saved education entry and is copied into both
				// the resume and the persisted user info.
				mDataMap.put("highest_edu", map.get("highest_edu"));
				//上传学历成功后给本地简历学历字段赋值
				mEducationList.add(map);
				mEducationAdapter.notifyDataSetChanged();
				setResult(false);
				mUserMap.put("highest_edu", map.get("highest_edu"));
				SharedPreferencesUtils.write(mUserMap, WorkerResumeEditAct.this, "user_info");
			} else if (resultCode == 101) {
				itemMap.clear();
				Map<String, Object> map = (Map<String, Object>) data.getSerializableExtra("map");
				mDataMap.put("highest_edu", map.get("highest_edu"));
				itemMap.putAll(map);
				mEducationAdapter.notifyDataSetChanged();
				setResult(false);
				mUserMap.put("highest_edu", map.get("highest_edu"));
				SharedPreferencesUtils.write(mUserMap, WorkerResumeEditAct.this, "user_info");
			} else if(resultCode == 102){
				mEducationList.remove(itemMap);
				mEducationAdapter.notifyDataSetChanged();
				// On deletion highest_edu arrives as a separate string extra, not inside a map.
				mDataMap.put("highest_edu", data.getStringExtra("highest_edu"));
				if(mEducationList.size() == 0)
					mEducations.setVisibility(View.GONE);
				setResult(false);
				mUserMap.put("highest_edu", data.getStringExtra("highest_edu"));
				SharedPreferencesUtils.write(mUserMap, WorkerResumeEditAct.this, "user_info");
			}
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				isUpdate();
				break;
			case R.id.resume_edit_bottom:
				update();
				break;
			case R.id.resume_edit_category:
				String tradeName = "";
				if(mDataMap.containsKey("title"))
					tradeName = mDataMap.get("title").toString();
				getCategoryInfo(82, tradeName);
				break;
			case R.id.resume_edit_title:
				getInfoEdit(83);
				break;
			case R.id.resume_edit_tag:
				// Tags come from three sources: the JSON string left by a TagAct result, an empty
				// list for a new resume, or the loaded list in edit mode. If parsing fails or type
				// is neither 80 nor 81, tagList stays null and TagAct is not opened.
				List<Map<String, Object>> tagList = null;
				if(isBackFromTag){
					try {
						tagList = JsonUtils.getJsonList(mDataMap.get("tag_user").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(type == 80){
					tagList = new ArrayList<Map<String,Object>>();
				} else if(type == 81){
					tagList = (List<Map<String, Object>>) mDataMap.get("tag_user");
				}
				if(tagList != null){
					Intent intent = new Intent(this, TagAct.class);
					intent.putExtra("tags", (Serializable) tagList);
					startActivityForResult(intent, 0);
					animActTranslateIn();
				}
				break;
			case R.id.resume_edit_state:
				getInfoList(84);
				break;
			case R.id.resume_edit_year:
				getInfoList(85);
				break;
			case R.id.resume_edit_city:
				// City selection starts with an empty preset, unlike the title-based preset passed
				// for the category.
				getCityInfo(86,"");
				break;
			case R.id.resume_edit_salary:
				getInfoList(87);
				break;
			case R.id.resume_edit_intro:
				getInfoEdit(88);
				break;
			case R.id.resume_edit_add_experience:
				add(90, true);
				break;
			case R.id.resume_edit_add_education:
				add(100, false);
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Set before add runs, since add and the later 91/96/101/102 results all work on this row
		// object.
		itemMap = (Map<String, Object>) parent.getAdapter().getItem(position);
		switch (parent.getId()) {
			case R.id.resume_edit_experience:
				add(91, true);
				break;
			case R.id.resume_edit_educations:
				add(101, false);
				break;
		}
	}
	
	@Override
	public void finish(){
		// Every exit path (saved update, back without changes, dialog cancel) goes through here
		// and so plays the exit animation.
		super.finish();
		animActOut();
	}

	@Override
	public void confirm() {
		// Saves through update, which shows check's toast and stays open if a required field is
		// empty, and finishes only on a successful response.
		update();
	}

	@Override
	public void cancel() {
		finish();
	}
	
}
