/*
 * Lets a worker enter one education record (school, major, degree level and study period) for the
 * resume whose id arrives as the "rs_id" extra. The degree and period come back from picker
 * screens through onActivityResult, while school and major are copied from the text fields only
 * when the record is checked. Saving sends the collected map through ResumeService.addEdu; on
 * success it either reopens this screen for another record or moves on to WorkerExpEditAct.
 * Leaving with entered data shows a ConfirmDialog whose confirm saves and whose cancel goes to
 * MainAct.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WorkerEduEditAct extends BaseAct implements
		android.view.View.OnClickListener,
		ConfirmDialog.OnConfirmDialogListener {
	/**
	 * Resume id from the intent, -1 when the extra is missing; it is sent with the record and
	 * forwarded to the next screen.
	 */
	private int rs_id;
	private TextView header_save;
	private TextView header_back_tips;
	private ImageView mBaseBack;
	/**
	 * Request body for ResumeService.addEdu: onActivityResult fills the degree and date keys,
	 * checkToastEdu fills edu_school and edu_major.
	 */
	private Map<String, Object> mEduData;
	private ConfirmDialog mConfirm;
	private TextView tv_add_other;

	private EditText mSchool;
	private EditText mProfession;
	private TextView mEducation;
	private TextView mTimeEdu;
	private TextView mTitle;
	private StringBuffer mSb;

	/**
	 * Set when a picker returns or when back() finds school or degree text; once true it is never
	 * reset, so every later exit attempt shows the save prompt.
	 */
	private boolean isUp;
	/**
	 * Switches the cancel label to "跳过" and is passed unchanged to whichever screen opens next.
	 */
	private boolean isFromJd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_edu_edit);
		closeSwipeBack();
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(true);
		initViews();
		initEvents();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		mEduData = new HashMap<String, Object>();
		mSb = new StringBuffer();

		mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);

		header_save = (TextView) findViewById(R.id.header_save);
		header_save.setText("保存");
		header_back_tips = (TextView) findViewById(R.id.header_back_tips);

		mBaseBack = (ImageView) findViewById(R.id.header_back);
		// The back icon is hidden, so leaving goes through header_back_tips or the Back key, both
		// of which call back().
		mBaseBack.setVisibility(View.GONE);

		mSchool = (EditText) findViewById(R.id.et_resume_education_school);
		mProfession = (EditText) findViewById(R.id.et_resume_education_profession);
		mEducation = (TextView) findViewById(R.id.et_resume_education_background);
		mTimeEdu = (TextView) findViewById(R.id.tv_resume_education_time);
		mTitle = (TextView) findViewById(R.id.worker_resume_title);
		tv_add_other = (TextView) findViewById(R.id.tv_add_other);
		tv_add_other.setOnClickListener(this);

		Intent intent = getIntent();
		rs_id = intent.getIntExtra("rs_id", -1);
		// Stored as a string, e.g. 42 becomes "42" and a missing extra becomes "-1".
		mEduData.put("rs_id", rs_id + "");
		boolean isOther = intent.getBooleanExtra("isOther", false);
		if (isOther) {
			mTitle.setText(R.string.step_4_title_other);
		}
		isFromJd = intent.getBooleanExtra("isFromJd", false);
		if (isFromJd) {
			header_back_tips.setText("跳过");
		} else {
			header_back_tips.setText("取消");
		}
	}

	/**
	 * 初始化Event
	 */
	private void initEvents() {
		header_save.setOnClickListener(this);
		header_back_tips.setOnClickListener(this);
		mBaseBack.setOnClickListener(this);
		mEducation.setOnClickListener(this);
		mTimeEdu.setOnClickListener(this);
		mConfirm.setOnConfirmDialogListener(this);
	}

	/**
	 * 新增教育经历
	 */
	private void addEdu(final boolean isAdd) {
		// Validation also writes the current school and major text into mEduData, so it must run
		// before the request is built.
		if (checkToastEdu()) {
			showPrompt(R.string.ing_save);
			ResumeService.addEdu(mEduData, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object msg) {
					dismissPrompt();
					@SuppressWarnings("unchecked")
					Map<String, Object> result = (Map<String, Object>) msg;

					if (httpSuccess(result)) {
						// Triggered by tv_add_other: a fresh instance with isOther true shows the
						// "other" title, and this one finishes so only one copy stays on the
						// stack.
						if (isAdd) {
							// 继续添加

							Intent intent = new Intent(WorkerEduEditAct.this,
									WorkerEduEditAct.class);
							intent.putExtra("rs_id", rs_id);
							intent.putExtra("isOther", true);
							// isYjs is never read here; it is only carried from the incoming
							// intent to the next screen.
							intent.putExtra("isYjs", getIntent().getBooleanExtra("isYjs", false));
							intent.putExtra("isFromJd", isFromJd);
							startActivity(intent);
							finish();
							animActIn();
						} else {
							ToastUtils.makeText(WorkerEduEditAct.this,
									"保存成功！", true).show();

							Intent intent = new Intent(WorkerEduEditAct.this,
									WorkerExpEditAct.class);
							intent.putExtra("rs_id", rs_id);
							intent.putExtra("isYjs", getIntent().getBooleanExtra("isYjs", false));
							intent.putExtra("isFromJd", isFromJd);
							startActivity(intent);
							finish();
							animActOut();
						}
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
	 * 检查用户信息
	 */
	private boolean checkToastEdu() {
		// Text is stored untrimmed; trimming is applied only to the emptiness tests below.
		mEduData.put("edu_school", mSchool.getText().toString());
		mEduData.put("edu_major", mProfession.getText().toString());

		// Fields are tested in the order time, school, major, degree, and only the first missing
		// one gets a toast; with both time and school empty, only no_time is shown.
		if (mEduData.containsKey("edu_start_date")
				&& !TextUtils.isEmpty(mEduData.get("edu_start_date").toString()
						.trim())) {
			if (mEduData.containsKey("edu_school")
					&& !TextUtils.isEmpty(mEduData.get("edu_school").toString()
							.trim())) {
				if (mEduData.containsKey("edu_major")
						&& !TextUtils.isEmpty(mEduData.get("edu_major")
								.toString().trim())) {
					if (mEduData.containsKey("edu_experience")
							&& !TextUtils.isEmpty(mEduData
									.get("edu_experience").toString().trim())) {
						return true;
					} else {
						ToastUtils.makeText(WorkerEduEditAct.this,
								R.string.no_education, true).show();
					}
				} else {
					ToastUtils.makeText(WorkerEduEditAct.this,
							R.string.no_profession, true).show();
				}
			} else {
				ToastUtils.makeText(WorkerEduEditAct.this, R.string.no_school,
						true).show();
			}
		} else {
			ToastUtils.makeText(WorkerEduEditAct.this, R.string.no_time, true)
					.show();
		}
		return false;
	}

	/**
	 * 去主页
	 */
	private void goMain() {
		Intent intent = new Intent(WorkerEduEditAct.this, MainAct.class);
		startActivity(intent);
		animActIn();
		finish();
	}

	private void back() {
		// 学校或学历已填写时视为有修改
		if (!(mSchool.getText().toString().trim()).isEmpty()
				|| !(mEducation.getText().toString().trim()).isEmpty()) {
			isUp = true;
		}

		if (isUp) {
			mConfirm.setContentText(R.string.confirm_save);
			mConfirm.setConfirmText(R.string.edit_save);
			mConfirm.show();
		} else {
			goMain();
		}
	}

	/**
	 * Adds the exit animation to every finish, including those from goMain and addEdu.
	 */
	@Override
	public void finish() {
		super.finish();
		animActOut();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_save:
			addEdu(false);
			break;
		case R.id.header_back:
		case R.id.header_back_tips:
			back();
			break;
		case R.id.tv_resume_education_time:
			Intent intent = new Intent(WorkerEduEditAct.this, TimeAct.class);
			// Started with request code 0; the answer is handled in onActivityResult under result
			// code 106 with "start" and "end" extras.
			intent.putExtra("type", 106);
			startActivityForResult(intent, 0);
			animActAlphaIn();
			break;
		case R.id.et_resume_education_background:
			getInfoList(105);
			break;
		case R.id.tv_add_other:
			addEdu(true);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is used; the result code tells which picker answered (105 degree,
		// 106 period).
		if (requestCode == 0) {
			if (resultCode == 105) {
				isUp = true;
				mEduData.put("edu_experience_id", data.getStringExtra("id"));
				mEduData.put("edu_experience", data.getStringExtra("result"));
				mEducation.setText(mEduData.get("edu_experience").toString());
			} else if (resultCode == 106) {
				isUp = true;
				String start = data.getStringExtra("start");
				String end = data.getStringExtra("end");

				mEduData.put("edu_start_date", start);
				mEduData.put("edu_end_date", end);

				// The buffer is cleared first so the label shows only the latest pair, joined as
				// start + " - " + end.
				mSb.setLength(0);
				mSb.append(start).append(" - ").append(end);
				mTimeEdu.setText(mSb.toString());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The delete key goes straight to the default handling. The Back key runs back() and is
		// consumed; any other key goes to the default handling.
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			flag = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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

	@Override
	public void confirm() {
		addEdu(false);
	}

	@Override
	public void cancel() {
		goMain();
	}

}
