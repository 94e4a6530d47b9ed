/*
 * Adds, edits or deletes one education record, with the mode chosen by the "type" extra: 100 adds,
 * 101 edits a record prefilled from the "map" extra, 34 adds during registration for the resume
 * given by "rs_id". Field values come back from picker and input screens in onActivityResult under
 * result codes 103 to 106 and are kept in mDataMap, which is both the request body and the map
 * handed back. save() sends it through ResumeService.addEdu or updateEdu; on success setResult()
 * either returns the map to the caller or, in registration, opens WorkerExperienceEditAct. One
 * ConfirmDialog serves both the unsaved-changes prompt and the delete prompt, told apart by flag.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.TimeAct;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.view.EditView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 工作者增加，编辑，删除教育经历
 */
public class WorkerEducationEditAct extends BaseAct implements
		android.view.View.OnClickListener,
		ConfirmDialog.OnConfirmDialogListener {

	private ImageView mBaseBack;
	private TextView mBaseTitle;
	private TextView mDel;
	private EditView mSchool;
	private EditView mProfession;
	private EditView mEducation;
	private EditView mTime;
	private TextView mHeaderSave;
	private TextView work_education_title;
	private boolean isUp;// 是否跟新状态
	private int flag = 0;// 区分保存还是删除，默认为0 1为保存 2为删除
	private ConfirmDialog mConfirm;
	/**
	 * Request body and returned result; it also holds "id" for update and delete and the server's
	 * "highest_edu" after a save.
	 */
	private Map<String, Object> mDataMap;
	/**
	 * Mode from the intent, -1 when missing; in setResult() it doubles as the result code, so add
	 * returns 100 and edit returns 101.
	 */
	private int type;
	private StringBuffer mSb;
	private ImageView iv_progressbar;
	/**
	 * Used only when type is 34, and forwarded unchanged to the experience screen.
	 */
	private Map<String, Object> registerData;

	private int rs_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_resume_education);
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
	 * 初始化
	 */
	private void init() {
		mSb = new StringBuffer();
		mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);

		mBaseBack = (ImageView) findViewById(R.id.header_back);
		mHeaderSave = (TextView) findViewById(R.id.header_save);
	    mBaseTitle = (TextView) findViewById(R.id.header_title);

		mDel = (TextView) findViewById(R.id.resume_education_del);
		work_education_title = (TextView) findViewById(R.id.work_education_title);
		iv_progressbar = (ImageView) findViewById(R.id.iv_progressbar);
		mSchool = (EditView) findViewById(R.id.resume_education_school);
		mProfession = (EditView) findViewById(R.id.resume_education_profession);
		mEducation = (EditView) findViewById(R.id.resume_education_);
		mTime = (EditView) findViewById(R.id.resume_education_time);

		mBaseBack.setOnClickListener(this);
		mHeaderSave.setOnClickListener(this);
		mHeaderSave.setText("保存");
		mDel.setOnClickListener(this);
		mSchool.setOnClickListener(this);
		mProfession.setOnClickListener(this);
		mEducation.setOnClickListener(this);
		mTime.setOnClickListener(this);
		mConfirm.setOnConfirmDialogListener(this);

		mDataMap = new HashMap<String, Object>();
		registerData = new HashMap<String, Object>();

		Intent intent = getIntent();
		type = intent.getIntExtra("type", -1);
		if (type == 100) {// 增加
		    mBaseTitle.setText(R.string.education_add);
		    // The caller's map replaces the empty HashMap created above, so adding starts from
		    // whatever keys the caller put in.
		    mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");
		} else if (type == 101) {// 编辑
		    mBaseTitle.setText(R.string.education_edit);
		    mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");

			// 大于1才能显示删除
			if (intent.getIntExtra("size", -1) > 1) {
				mDel.setVisibility(View.VISIBLE);
			}
			// setEduInfo reads edu_school, edu_major, edu_experience and edu_start_date from the
			// caller's map and calls toString on each.
			setEduInfo();// 给页面赋值
		} else if (type == 34) {// 注册界面增加教育经历
            mBaseTitle.setText("");
            mHeaderSave.setText("下一步");
			work_education_title.setVisibility(View.VISIBLE);
			iv_progressbar.setVisibility(View.VISIBLE);

			rs_id = intent.getIntExtra("rs_id", -1);// 获取简历id
			mDataMap.put("rs_id", rs_id + "");
			registerData = (Map<String, Object>) intent
					.getSerializableExtra("registerData");
		}
		// The save label is white in every mode; onActivityResult sets it again after each pick.
		mHeaderSave.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * 赋值
	 */
	private void setEduInfo() {
		mSchool.setText(mDataMap.get("edu_school").toString());
		mProfession.setText(mDataMap.get("edu_major").toString());
		mEducation.setText(mDataMap.get("edu_experience").toString());

		// Clears the buffer so the label holds only this record's range, written as start + " - "
		// + end.
		mSb.setLength(0);
		mSb.append(mDataMap.get("edu_start_date").toString()).append(" - ")
				.append(mDataMap.get("edu_end_date"));
		mTime.setText(mSb.toString());
	}

	/**
	 * 增加教育经历
	 */
	private void add() {
		if (checkToast()) {
			showPrompt(R.string.ing_save);
			ResumeService.addEdu(mDataMap, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object msg) {
					dismissPrompt();
					@SuppressWarnings("unchecked")
					Map<String, Object> result = (Map<String, Object>) msg;
					if (httpSuccess(result)) {
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) result
								.get("data");
						// The server's data block supplies the new record's id and the resume's
						// highest degree; both go into mDataMap, which setResult() hands back.
						mDataMap.put("highest_edu", data.get("highest_edu")
								.toString());
						mDataMap.put("id", data.get("id").toString());
						setResult();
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
	 * 编辑教育经历
	 */
	private void update() {
        if (checkToast()) {
			showPrompt(R.string.ing_save);
			ResumeService.updateEdu(mDataMap, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object msg) {
					dismissPrompt();
					@SuppressWarnings("unchecked")
					Map<String, Object> result = (Map<String, Object>) msg;
					if (httpSuccess(result)) {
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) result
								.get("data");
						// An edit keeps the existing id; only highest_edu is refreshed from the
						// response.
						mDataMap.put("highest_edu", data.get("highest_edu")
								.toString());
						setResult();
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
	 * 删除教育经历
	 */
	private void del() {
		// The id comes from the map passed in for editing; only a positive id sends a request,
		// otherwise nothing happens and the screen stays open.
		int edu_id = Integer.parseInt(mDataMap.get("id").toString());
		if (edu_id > 0) {
			showPrompt(R.string.ing_del);
			ResumeService.delEdu(edu_id, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object msg) {
					dismissPrompt();
					@SuppressWarnings("unchecked")
					Map<String, Object> result = (Map<String, Object>) msg;
					if (httpSuccess(result)) {
						@SuppressWarnings("unchecked")
						Map<String, Object> data = (Map<String, Object>) result
								.get("data");
						Intent intent = new Intent();
						intent.putExtra("highest_edu", data.get("highest_edu")
								.toString());
						// Result code 102 marks a deletion, distinct from 100 and 101; the intent
						// carries only the new highest_edu, not the map.
						setResult(102, intent);
						finish();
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
	 * 页面跳转返回
	 */
	private void setResult() {
		// In registration the flow continues to the experience screen with mode 45 and the same
		// rs_id and registerData instead of returning a result.
		if (type == 34) {// 进入增加工作经历
			Intent intent = new Intent(WorkerEducationEditAct.this,
					WorkerExperienceEditAct.class);
			intent.putExtra("type", 45);
			intent.putExtra("rs_id", rs_id);
			intent.putExtra("registerData",
					(Serializable) registerData);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("map", (Serializable) mDataMap);
			setResult(type, intent);
			finish();
		}
	}

	/**
	 * 判断用户信息是否完整
	 */
	private boolean check() {
		// Runs the same four tests in the same order as checkToast but shows no toast.
		if (mDataMap.containsKey("edu_school")
				&& !TextUtils.isEmpty(mDataMap.get("edu_school").toString())) {
			if (mDataMap.containsKey("edu_major")
					&& !TextUtils.isEmpty(mDataMap.get("edu_major").toString())) {
				if (mDataMap.containsKey("edu_experience")
						&& !TextUtils.isEmpty(mDataMap.get("edu_experience")
								.toString())) {
					if (mDataMap.containsKey("edu_start_date")
							&& !TextUtils.isEmpty(mDataMap
									.get("edu_start_date").toString())) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 检查用户信息
	 */
	private boolean checkToast() {
		// Tests school, major, degree, then start date; the first missing one gets a toast. Values
		// are not trimmed, so a string of spaces counts as filled.
		if (mDataMap.containsKey("edu_school")
				&& !TextUtils.isEmpty(mDataMap.get("edu_school").toString())) {
			if (mDataMap.containsKey("edu_major")
					&& !TextUtils.isEmpty(mDataMap.get("edu_major").toString())) {
				if (mDataMap.containsKey("edu_experience")
						&& !TextUtils.isEmpty(mDataMap.get("edu_experience")
								.toString())) {
					if (mDataMap.containsKey("edu_start_date")
							&& !TextUtils.isEmpty(mDataMap
									.get("edu_start_date").toString())) {
						return true;
					} else {
						ToastUtils.makeText(WorkerEducationEditAct.this,
								R.string.no_time, true).show();
						return false;
					}
				} else {
					ToastUtils.makeText(WorkerEducationEditAct.this,
							R.string.no_education, true).show();
					return false;
				}
			} else {
				ToastUtils.makeText(WorkerEducationEditAct.this,
						R.string.no_profession, true).show();
				return false;
			}
		} else {
			ToastUtils.makeText(WorkerEducationEditAct.this, R.string.no_school,
					true).show();
			return false;
		}
	}

	/**
	 * 获取自定输入框的内容
	 */
	private void getInfoEdit(int type) {
		String str = "";
		if (type == 103) {
			if (mDataMap.containsKey("edu_school")) {
				str = mDataMap.get("edu_school").toString();
			}
		} else if (type == 104) {
			if (mDataMap.containsKey("edu_major")) {
				str = mDataMap.get("edu_major").toString();
			}
		}
		getInfoEdit(type, str);
	}

	/**
	 * 保存
	 */
	private void save() {
		// Modes 100 and 34 both add; setResult() then branches on type. Any other mode does
		// nothing.
		if (type == 100) {// 增加教育经历
			add();
		} else if (type == 101) {// 编辑教育经历
			update();
		} else if (type == 34) {
			add();
		}
	}

	/**
	 * 区分是不是注册过来的
	 */
	private void back() {
		// With no change, registration goes to MainAct, while other modes finish without setting a
		// result, so the caller sees a cancel.
		if (isUp) {
			// Marks the dialog as the save prompt, so confirm() saves and cancel() leaves.
			flag = 1;
			mConfirm.setContentText(R.string.confirm_save);
			mConfirm.setConfirmText(R.string.edit_save);
			mConfirm.show();
		} else {
			// 比较注册没
			if (type == 34) {
				Intent intent = new Intent(this, MainAct.class);
				startActivity(intent);
                animActIn();
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * 如果编辑过用户信息进入主页提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled by back() alone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 比较判断返回的
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each handled result code writes its field into mDataMap and the matching view and sets
		// isUp; the save label is recoloured for any result on request 0.
		if (requestCode == 0) {
			if (resultCode == 103) {
				isUp = true;
				mDataMap.put("edu_school", data.getStringExtra("result"));
				mSchool.setText(mDataMap.get("edu_school").toString());
			} else if (resultCode == 104) {
				isUp = true;
				mDataMap.put("edu_major", data.getStringExtra("result"));
				mProfession.setText(mDataMap.get("edu_major").toString());
			} else if (resultCode == 105) {
				isUp = true;
				mDataMap.put("edu_experience_id", data.getStringExtra("id"));
				mDataMap.put("edu_experience", data.getStringExtra("result"));
				mEducation.setText(mDataMap.get("edu_experience").toString());
			} else if (resultCode == 106) {
				isUp = true;
				String start = data.getStringExtra("start");
				String end = data.getStringExtra("end");
				mDataMap.put("edu_start_date", start);
				mDataMap.put("edu_end_date", end);
				mSb.setLength(0);
				mSb.append(start).append(" - ").append(end);
				mTime.setText(mSb.toString());
			}
			mHeaderSave.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resume_education_del:
			// Marks the dialog as the delete prompt, so confirm() deletes and cancel() only closes
			// it.
			flag = 2;// 删除
			mConfirm.setContentText(R.string.confirm_del);
			mConfirm.show();
			break;
		case R.id.resume_education_time:
			Intent time = new Intent(WorkerEducationEditAct.this, TimeAct.class);
			time.putExtra("type", 106);
			startActivityForResult(time, 0);
			animActAlphaIn();
			break;
		case R.id.resume_education_:
			getInfoList(105);
			break;
		case R.id.resume_education_school:
			getInfoEdit(103);
			break;
		case R.id.resume_education_profession:
			getInfoEdit(104);
			break;
		case R.id.header_save:
			save();
			break;
		case R.id.header_back:
			back();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		animActTranslateOut();
	}

	@Override
	public void confirm() {
		if (flag == 1) {// 编辑确定保存
			save();
		} else if (flag == 2) {// 确定删除
			del();
		}
	}

	@Override
	public void cancel() {
		// For the delete prompt, cancel just closes the dialog and keeps the screen; for the save
		// prompt it drops the edits and leaves the way back() does when nothing changed.
		if (flag == 2) {// 取消删除
			mConfirm.dismiss();
			return;
		}
		// 比较是不是注册过来的
		if (type == 34) {
			Intent intent = new Intent(this, MainAct.class);
			startActivity(intent);
            animActIn();
			finish();
		} else {
			finish();
		}
	}
}
