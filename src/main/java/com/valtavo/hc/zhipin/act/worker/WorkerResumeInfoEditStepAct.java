/*
 * Edits the basic part of a worker's résumé. Name, gender and education live in the cached user
 * map, while work years and work state live in the résumé map passed in through the intent.
 * Tapping a row opens a picker tagged with a numeric code, and onActivityResult writes the picked
 * value into the matching map, marks the screen as changed and refreshes the row. Saving validates
 * all five fields and sends the user fields first. On success it refreshes the cached user, and
 * only when type is 81 does it then send the résumé fields and finish. Leaving with unsaved
 * changes asks whether to save first.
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
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.EditView;
import com.liu.chat.entity.User;
import com.liu.chat.service.IMClientService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * @Title: WorkerResumeInfoEditStepAct
 * @Package com.valtavo.hc.zhipin.act.worker
 * @Description: 工作信息编辑
 */
public class WorkerResumeInfoEditStepAct extends BaseAct implements View.OnClickListener,
		ConfirmDialog.OnConfirmDialogListener {

	static final int SIZE = 3;
	private ImageView mBaseBack;
	private TextView mHeaderSave;
	private EditView mName, mGender, mEdu, mYears, mState;
	/**
	 * Keys copied out of mDataMap for the résumé update. work_year_id and work_state carry picked
	 * ids, while the display text work_year is not sent.
	 */
	private String[] mColumns = {"id", "category_id", "sub_category_id", "title", "work_state",
			"work_year_id", "province_id", "city_id", "salary_id", "self_summary", "tag_user"};
	private List<Map<String, Object>> mTags;
	// 更新用户信息所需参数
	private String[] mUserColumns = {"name", "sex", "avatar", "is_fill_user", "highest_edu"};
	private ConfirmDialog mConfirm;
	/**
	 * Set by every edit accepted in onActivityResult, so back() asks for confirmation instead of
	 * finishing at once.
	 */
	private boolean isUp;
	/**
	 * Read from the intent and -1 when absent. A value of 81 makes a save also update the résumé,
	 * and on success the value goes back as the result code.
	 */
	private int type;
	private Map<String, Object> mDataMap;
	private Map<String, Object> mUserMap;
	private StringBuffer mStr;
	private int resumeId;
	private boolean isBackFromTag;
	private int createType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_resume_info_edit_step);
		closeSwipeBack(); // 关闭侧滑返回功能
		// 友盟数据统计
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(true);

		initViews();
		initEvents();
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

	private void initViews() {
		mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
		mStr = new StringBuffer();
		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mHeaderSave = (TextView) findViewById(R.id.header_save);
		mHeaderSave.setText("保存");
		mName = (EditView) findViewById(R.id.worker_resume_name);
		mGender = (EditView) findViewById(R.id.worker_resume_sex);
		mEdu = (EditView) findViewById(R.id.worker_resume_education);
		mYears = (EditView) findViewById(R.id.worker_resume_year);
		mState = (EditView) findViewById(R.id.worker_resume_state);
	}

	@SuppressWarnings("unchecked")
	private void initEvents() {
		mName.setOnClickListener(this);
		mGender.setOnClickListener(this);
		mEdu.setOnClickListener(this);
		mYears.setOnClickListener(this);
		mState.setOnClickListener(this);
		mBaseBack.setOnClickListener(this);
		mHeaderSave.setOnClickListener(this);
		mConfirm.setOnConfirmDialogListener(this);

		mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);
		Intent intent = getIntent();
		// The caller must supply a map extra that contains id, because id is parsed as an int
		// right away and a missing map or id throws here.
		mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");
		type = intent.getIntExtra("type", -1);
		resumeId = Integer.parseInt(mDataMap.get("id").toString());
		setResumeInfo();
	}

	private void setResumeInfo() {
		Map<String, Object> userMap = mUserMap;
		// name, sex and highest_edu must exist in the user map, and work_year must exist in the
		// résumé map, because each is read with toString().
		mName.setText(userMap.get("name").toString());
		mGender.setText(userMap.get("sex").toString());
		mEdu.setText(userMap.get("highest_edu").toString());
		mYears.setText(mDataMap.get("work_year").toString());
		// work_state holds an id. 0 shows working, 1 shows quit, and any other number, for example
		// 2, shows fresh graduate. A null or empty value leaves the row blank.
		if (mDataMap.get("work_state") != null && !mDataMap.get("work_state").equals("")) {
			int state = Integer.parseInt(mDataMap.get("work_state").toString());
			if(state == 0){
				mState.setText(R.string.working);
			}else if(state == 1){
				mState.setText(R.string.quit);
			}else{
				mState.setText(R.string.freshGraduate);
			}
		}
	}

	/**
	 * 条目编辑
	 * @param type
	 */
	private void getInfoEdit(int type) {
		String content = "";
		// Only the name editor (code 70) opens with the current value filled in. Every other code
		// opens with an empty string.
		if (type == 70) {
			if (mUserMap.containsKey("name")) {
				content = mUserMap.get("name").toString();
			}
		}
		getInfoEditDialog(type, content);
	}

	/**
	 * 点击完成时检测相关信息是否填写True:已填 False:未填
	 * @return
	 */
	private boolean check(){
		// Tests the same five fields as checkToast() without showing anything. A key that is
		// present but empty counts as not filled.
		return mUserMap.containsKey("name") && !TextUtils.isEmpty(mUserMap.get("name").toString())
				&& mUserMap.containsKey("sex") && !TextUtils.isEmpty(mUserMap.get("sex").toString())
				&& mUserMap.containsKey("highest_edu") && !TextUtils.isEmpty(mUserMap.get("highest_edu").toString())
				&& mDataMap.containsKey("work_year") && !TextUtils.isEmpty(mDataMap.get("work_year").toString())
				&& mDataMap.containsKey("work_state") && !TextUtils.isEmpty(mDataMap.get("work_state").toString());
	}
	/**
	 * 点击完成时检测相关信息是否填写True:已填 False:未填
	 * @return
	 */
	private boolean checkToast(){
		boolean b = true;

		// Checks stop at the first gap, in the order name, sex, education, work years, state. Each
		// attempt therefore shows one toast and returns false.
		if (!mUserMap.containsKey("name") || TextUtils.isEmpty(mUserMap.get("name").toString())) {
			ToastUtils.makeText(this, R.string.no_name, true).show();
			b = false;
		} else if (!mUserMap.containsKey("sex") || TextUtils.isEmpty(mUserMap.get("sex").toString())) {
			ToastUtils.makeText(this, R.string.no_sex, true).show();
			b = false;
		} else if (!mUserMap.containsKey("highest_edu") || TextUtils.isEmpty(mUserMap.get("highest_edu").toString())) {
			ToastUtils.makeText(this, R.string.no_education_, true).show();
			b = false;
		} else if (!mDataMap.containsKey("work_year") || TextUtils.isEmpty(mDataMap.get("work_year").toString())) {
			ToastUtils.makeText(this, R.string.no_work_year_, true).show();
			b = false;
		} else if (!mDataMap.containsKey("work_state") || TextUtils.isEmpty(mDataMap.get("work_state").toString())) {
			ToastUtils.makeText(this, R.string.no_state, true).show();
			b = false;
		}

		return b;
	}

	@Override
	public void onClick(View v) {
		// Each code passed here comes back as the resultCode in onActivityResult, with requestCode
		// 0, which is how a returned value finds its row.
		switch (v.getId()) {
		case R.id.worker_resume_name: // 姓名
			getInfoEdit(70);
			break;
		case R.id.worker_resume_sex: // 性别
			getInfoWheel(71);
			break;
		case R.id.worker_resume_education: // 学历
			getInfoList(105);
			break;
		case R.id.worker_resume_year: // 工作年限
			getInfoList(85);
			break;
		case R.id.worker_resume_state: // 当前状态
			getInfoList(84);
			break;
		case R.id.header_back: // 返回
			back();
			break;
		case R.id.header_save:
			updateUserInfo();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// 跳转动画
		animActTranslateOut();
	}

	/**
	 * With pending edits a confirm dialog opens. confirm() saves through updateUserInfo(), while
	 * cancel() finishes and drops the edits.
	 */
	private void back(){
		if (isUp) {
			mConfirm.setContentText(R.string.confirm_save);
			mConfirm.setConfirmText(R.string.edit_save);
			mConfirm.show();
		} else {
			finish();
		}
	}

	/**
	 * 其他页面返回本页面的代码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// For state only the picked id is stored in the map. The text shown on the row comes
			// straight from the result extra.
			if (resultCode == 84) { //当前状态
				isUp = true;
				mDataMap.put("work_state", data.getStringExtra("id").toString());
				mState.setText(data.getStringExtra("result"));
			} else if (resultCode == 85) { //工作年限
				isUp = true;
				// Work years keep both the id, which is sent to the server, and the text, which is
				// shown and checked.
				mDataMap.put("work_year_id", data.getStringExtra("id"));
				mDataMap.put("work_year", data.getStringExtra("result"));
				mYears.setText(mDataMap.get("work_year").toString());
			} else if (resultCode == 70) { //修改昵称
				isUp = true;
				mUserMap.put("name", data.getStringExtra("result"));
				mName.setText(mUserMap.get("name").toString());
			} else if (resultCode == 71) { //修改性别
				isUp = true;
				mUserMap.put("sex", data.getStringExtra("result"));
				mGender.setText(mUserMap.get("sex").toString());
			} else if (resultCode == 105) { //修改学历
					isUp = true;
				mUserMap.put("highest_edu", data.getStringExtra("result"));
				mEdu.setText(mUserMap.get("highest_edu").toString());
			}
		}
	}

	// 保存新修改的简历信息
	@SuppressWarnings("unchecked")
	private void update() {
		// Called from the user-update success path when type is 81. The saving prompt from that
		// path is still showing here, and these callbacks dismiss it.
		if(checkToast()){
			if (!isBackFromTag) {
				isBackFromTag = true;
				mDataMap.put("isBackFromTag", isBackFromTag); // 标签
			}
			// When tag_user is a list, it is kept in mTags and replaced in mDataMap by what
			// getSelectResult() builds from it. Otherwise the earlier mTags is used.
			Object tags = mDataMap.get("tag_user");
			if (tags instanceof List) {
				mTags = (List<Map<String, Object>>) tags;
			}
			String tag_user = getSelectResult(mTags);
			mDataMap.put("tag_user", tag_user);
			Map<String, Object> map = checkUpdateInfo(mDataMap, mColumns);
			ResumeService.update(map, new ThreadHandler.OnThreadHandlerListener() {
				public void success(Object obj) {
					dismissPrompt();
					Map<String, Object> map = (Map<String, Object>) obj;
					if (httpSuccess(map)) {
						// The screen closes only after both the user update and the résumé update
						// succeed, and it hands type back to the caller.
						setResult(type);
						finish();
					}
				}

				public void failure() {
					dismissPrompt();
					httpFailure();
				}
			});
		}
	}

	private void updateUserInfo() {
		if(checkToast()){
			// The prompt is dismissed here unless type 81 hands over to update()'s callbacks.
			showPrompt(R.string.ing_save); // 正在保存...
			Map<String, Object> map = checkUpdateInfo(mUserMap, mUserColumns);
			UserService.updateUserInfo(map, new ThreadHandler.OnThreadHandlerListener() {
				public void success(Object obj) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) obj;
					if (httpSuccess(map)) {
						setCacheUser();
						// For any other type the screen stays open after saving, and isUp keeps
						// its value.
						if (type == 81) {
							update();
							return;
						}
					}
					dismissPrompt();
				}

				public void failure() {
					dismissPrompt();
					httpFailure();
				}
			});
		}
	}

	// 缓存用户信息
	private void setCacheUser() {
		// avatar and name must be in mUserMap. The chat client's user, when one exists, gets these
		// two values before the whole map is written to preferences under user_info.
		String avatar = mUserMap.get("avatar").toString();
		String name = mUserMap.get("name").toString();
		User user = IMClientService.getInstance().getUser();
		if (user != null) {
			user.setAvatar(avatar);
			user.setName(name);
		}
		SharedPreferencesUtils.write(mUserMap, this, "user_info");
	}

	@Override
	public void confirm() {
		updateUserInfo();
	}

	@Override
	public void cancel() {
		finish();
	}
}
