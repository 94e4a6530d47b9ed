/*
 * Edits a resume's job-seeking intention: position category and title, city, salary and tags. The
 * "map" extra supplies the starting values and must contain "id", "title", "category", "city",
 * "salary" and a "tag_user" list. Tapping a field opens a picker with request code 0.
 * onActivityResult then matches the result code (82, 86, 87 or 18), writes the chosen values into
 * mDataMap, refreshes the label and marks the page changed. Saving validates the fields with
 * checkToast, filters mDataMap through mColumns and sends it with ResumeService.update. Back with
 * unsaved changes shows a ConfirmDialog whose confirm saves and whose cancel discards.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.TagAct;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.JsonUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.EditView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/** 求职意向详情显示 */
public class WorkerResumeHopeEditStepAct extends BaseAct implements View.OnClickListener, ConfirmDialog.OnConfirmDialogListener {
	
	static final int SIZE = 3;
	
	private TextView mHeaderSave;
	private ImageView mBaseBack;
	
	private EditView mCategory;
	private EditView mSalary;
	private EditView mCity;
	private EditView mTag;
	
	private Map<String, Object> mUserMap;
	
	private int type;
	private Map<String, Object> mDataMap;
	
	private int resumeId;
	
	/**
	 * Reused buffer for the tag-count label, cleared before each use.
	 */
	private StringBuffer mStr;
	/**
	 * Becomes true once TagAct has returned or a save has started; from then on "tag_user" holds a
	 * string instead of the original list, which changes how the tag click and update read it.
	 */
	private boolean isBackFromTag;
	
	private ConfirmDialog mConfirm;
	/**
	 * Set by any picker result and never cleared, so once anything changes, back always asks for
	 * confirmation.
	 */
	private boolean isUp;
	
	private int createType;
	
	/**
	 * Original tag list from the extra, kept so it can be re-submitted when the user never opened
	 * TagAct.
	 */
	private List<Map<String, Object>> mTags;
	
	/** Map的keys */
	private String[] mColumns = {"id", "category_id", "sub_category_id", "title", "work_state", "work_year_id", 
			"province_id", "city_id", "salary_id", "self_summary", "tag_user"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_resume_hope_edit_step);
		closeSwipeBack();
		// 友盟统计
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(true);
		initViews();
		initEvents();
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
	
	private void initViews() {
		mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
		mStr = new StringBuffer();
		mHeaderSave = (TextView) findViewById(R.id.header_save);
		mHeaderSave.setText("\u4fdd\u5b58");
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mCategory = (EditView) findViewById(R.id.worker_resume_category);
		mCity = (EditView) findViewById(R.id.worker_resume_city);
		mSalary = (EditView) findViewById(R.id.worker_resume_salary);
		mTag = (EditView) findViewById(R.id.worker_resume_tags);
	}
	
	private void initEvents() {
		mCategory.setOnClickListener(this);
		mCity.setOnClickListener(this);
		mSalary.setOnClickListener(this);
		mTag.setOnClickListener(this);
		mBaseBack.setOnClickListener(this);
		mHeaderSave.setOnClickListener(this);
		
		mConfirm.setOnConfirmDialogListener(this);
		
		mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);
		Intent intent = getIntent();
		mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");
		type = intent.getIntExtra("type", -1);
		// "id" must be present and numeric; parseInt throws otherwise, before any view is filled.
		resumeId = Integer.parseInt(mDataMap.get("id").toString());
		setResumeInfo();
	}
	
	@SuppressWarnings("unchecked")
	private void setResumeInfo() {
		StringBuffer txt = new StringBuffer();
		// The label joins title and category, e.g. title "Android" and category "IT" show "Android
		// | IT".
		txt.append(mDataMap.get("title").toString()).append(" | ").append(mDataMap.get("category"));
		mCategory.setText(txt.toString());
		mCity.setText(mDataMap.get("city").toString());
		mSalary.setText(mDataMap.get("salary").toString());
		// "tag_user" must be a List here; the label is set only when it has entries, e.g. 3 tags
		// show "3" followed by the tag_num text.
		mTags = (List<Map<String, Object>>) mDataMap.get("tag_user");
		if (mTags.size() > 0) {
			mStr.setLength(0);
			mStr.append(mTags.size()).append(getResources().getString(R.string.tag_num));
			mTag.setText(mStr.toString());
		}
	}
	
	/** 检查信息是否填写完全 */
	private boolean check() {
		if (mDataMap.containsKey("category") && !TextUtils.isEmpty(mDataMap.get("category").toString()) && 
				mDataMap.containsKey("city") && !TextUtils.isEmpty(mDataMap.get("city").toString()) && 
				mDataMap.containsKey("salary") && !TextUtils.isEmpty(mDataMap.get("salary").toString()) && 
				mDataMap.containsKey("tag_user") && !TextUtils.isEmpty(mDataMap.get("tag_user").toString())) {
			return true;
		}
		return false;
	}
	
	/** 检查信息是否填写完全，缺项时提示 */
	private boolean checkToast() {
		// Fields are checked in screen order, and only the first missing one is reported.
		// "tag_user" passes when its string form is non-empty; it is set to "" when TagAct returns
		// zero tags.
		if (mDataMap.containsKey("category") && !TextUtils.isEmpty(mDataMap.get("category").toString())) {
			if (mDataMap.containsKey("city") && !TextUtils.isEmpty(mDataMap.get("city").toString())) {
				if (mDataMap.containsKey("salary") && !TextUtils.isEmpty(mDataMap.get("salary").toString())) {
					if (mDataMap.containsKey("tag_user") && !TextUtils.isEmpty(mDataMap.get("tag_user").toString())) {
						return true;
					} else {
						ToastUtils.makeText(this, R.string.no_tag, true).show();
					}
				} else {
					ToastUtils.makeText(this, R.string.no_salary, true).show();
				}
			} else {
				ToastUtils.makeText(this, R.string.no_city, true).show();
			}
		} else {
			ToastUtils.makeText(this, R.string.no_category, true).show();
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			back();
			break;
		case R.id.header_save:
			update();
			break;
		case R.id.worker_resume_category:
			String title = "";
			if (mDataMap.containsKey("title")) { // 职位名称
				title = mDataMap.get("title").toString();
			}
			// The request type 82 passed here is the result code that onActivityResult expects
			// back from the category picker; 86 and 87 below pair the same way for city and
			// salary.
			getCategoryInfo(82, title);
			break;
		case R.id.worker_resume_city:
			getCityInfo(86, "");
			break;
		case R.id.worker_resume_salary:
			getInfoList(87);
			break;
		case R.id.worker_resume_tags:
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> tagList = null;
			// After TagAct has returned, "tag_user" is a JSON string that is parsed back into a
			// list, and "" gives an empty list. A parse error leaves tagList null, so TagAct is
			// not opened.
			if (isBackFromTag) {
				try {
					String tags = mDataMap.get("tag_user").toString();
					tagList = TextUtils.isEmpty(tags) ? new ArrayList<Map<String, Object>>() : JsonUtils.getJsonList(tags);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Before any tag edit, type 80 starts from no tags and 81 from the original list;
				// any other type leaves tagList null and nothing opens.
				if (type == 80) {
					tagList = new ArrayList<Map<String, Object>>();
				} else if (type == 81) {
					tagList = (List<Map<String, Object>>) mDataMap.get("tag_user");
				}
			}
			if (tagList != null) {
				Intent intent = new Intent(this, TagAct.class);
				intent.putExtra("tags", (Serializable)tagList);
				startActivityForResult(intent, 0);
				animActTranslateIn();
			}
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		animActTranslateOut();
	}
	
	/** 重写返回 */
	private void back() {
		if (isUp) {
			mConfirm.setContentText(R.string.confirm_save);
			mConfirm.setConfirmText(R.string.edit_save);
			mConfirm.show();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// 82, 86 and 87 come from the category, city and salary pickers and 18 from TagAct;
			// all values are read as string extras and overwrite the matching keys in mDataMap.
			if (resultCode == 82) {
				isUp = true;
				mDataMap.put("category_id", data.getStringExtra("pId"));
				mDataMap.put("category", data.getStringExtra("pName"));
				mDataMap.put("sub_category_id", data.getStringExtra("cId"));
				mDataMap.put("sub_category", data.getStringExtra("cName"));
				mDataMap.put("title", data.getStringExtra("result"));
				StringBuffer txt = new StringBuffer();
				txt.append(mDataMap.get("title").toString()).append(" | ").append(mDataMap.get("category"));
				mCategory.setText(txt.toString());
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
			} else if (resultCode == 18) {
				isUp = true;
				isBackFromTag = true;
				String result = data.getStringExtra("result");
				int num = data.getIntExtra("num", 0);
				mDataMap.put("tag_user", result);
				mDataMap.put("isBackFromTag", isBackFromTag);
				
				// A count of zero clears the tag label instead of showing "0", and clears tag_user,
				// so the check asks for tags again.
				if (num > 0) {
					mStr.setLength(0);
					mStr.append(num).append(getResources().getString(R.string.tag_num));
					mTag.setText(mStr.toString());
				} else {
					mDataMap.put("tag_user", "");
					mTag.setText("");
				}
			}
		}
	}
	
	/** 保存（修改）信息 */
	private void update() {
		// Nothing is sent while a required field is missing; checkToast has already shown which
		// one.
		if (checkToast()) {
			showPrompt(R.string.ing_save);
			if (!isBackFromTag) { // 如果没编辑标签，把原有标签放回要提交的数据中
				// Setting the flag here means a later tag tap treats "tag_user" as a JSON string
				// rather than using mTags.
				isBackFromTag = true;
				mDataMap.put("tag_user", getSelectResult(mTags));
				mDataMap.put("isBackFromTag", isBackFromTag);
			}
			// mColumns lists the keys handed to checkUpdateInfo together with mDataMap, and the
			// map it returns is the one sent to the server.
			Map<String, Object> map = checkUpdateInfo(mDataMap, mColumns);
			ResumeService.update(map, new ThreadHandler.OnThreadHandlerListener() {
				
				@Override
				public void success(Object data) {
					dismissPrompt();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) data;
					if (httpSuccess(map)) {
						// The page type goes back as the result code; when httpSuccess rejects the
						// response, the screen stays open with the edits kept.
						setResult(type);
						finish();
					}
				}
				
				@Override
				public void failure() {
					dismissPrompt();
					// The screen stays open with mDataMap unchanged, so saving can be retried.
					httpFailure();
				}
			});
		}
	}
	
	/** 确认的回调 */
	@Override
	public void confirm() {
		// This runs the same path as the save button, so a missing field still shows its toast and
		// leaves the screen open.
		update();
	}
	
	/** 取消的回调 */
	@Override
	public void cancel() {
		// Closes the screen without sending anything, so the edits in mDataMap are dropped.
		finish();
	}
}
