/*
 * Runs the second step of a job seeker's resume setup, in which a ViewFlipper shows an education
 * form (child 0) and then a work-experience form. Each tappable row opens a picker or editor with
 * request code 0, and onActivityResult uses the returned result code to tell which field came
 * back. It stores the value in mEduData or mExpData, shows it in blue and sets isUp. Saving
 * validates the map for the visible child and posts it through ResumeService: education success
 * flips to the work page, and work success opens InfoEditAct with the received registerData. Back
 * asks whether to save once anything was edited and otherwise returns to MainAct.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.InfoEditAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.TimeAct;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @描述 求职者填写简历信息界面(Step 2)
 * @功能简介 引导用户填写教育经历和工作经历
 */
public class WorkerResumeEditStepAct2 extends BaseAct implements View.OnClickListener
        ,ConfirmDialog.OnConfirmDialogListener{
	private TextView mTitle;
	private TextView header_save;
	private TextView header_back_tips;
	private ImageView mBaseBack;
	private ViewFlipper mViewFlipper;
	private ImageView iv_progressbar;
	/**
	 * 是否已编辑过内容
	 */
	private boolean isUp;
	/**
	 * 简历id
	 */
	private int rs_id;
	/**
	 * 简历中教育经历
	 */
	private TextView mSchool, mProfession, mEducation, mTimeEdu;// 学校；专业；经历；时间
	/**
	 * 简历中工作经历
	 */
	private TextView mCategory, mCompany, mTimeExp;// 类别；公司；时间
	/**
	 * 简历中教育经历
	 */
	private LinearLayout mSchool_ll, mProfession_ll, mEducation_ll, mTimeEdu_ll;// 学校；专业；经历；时间
	/**
	 * 简历中工作经历
	 */
	private LinearLayout mCategory_ll, mCompany_ll, mTimeExp_ll;// 类别；公司；时间
	/**
	 * 编辑确认弹窗
	 */
	private ConfirmDialog mConfirm;
	/**
	 * 保存教育经历
	 */
	private Map<String, Object> mEduData;
	/**
	 * 保存工作经历
	 */
	private Map<String, Object> mExpData;
	/**
	 * 拼接时间文本用
	 */
	private StringBuffer mSb;
	/**
	 * 注册信息(传给个人自荐页面)
	 */
	private Map<String, Object> registerData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_resume_edit_step_2);
		closeSwipeBack();

		// 友盟统计部分
		MobclickAgent.setDebugMode(true);
		// Turns on page-duration tracking for the analytics library; onResume and onPause report
		// this activity's visible span.
		MobclickAgent.openActivityDurationTrack(true);
		// initViews must run before initEvents, because the listeners attach to the views and to
		// the dialog created there.
		initViews();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计部分
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计部分
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化视图相关
	 */
	private void initViews() {
		mEduData = new HashMap<String, Object>();
		mExpData = new HashMap<String, Object>();
		// This empty map is replaced at the end of initViews by the "registerData" extra, which is
		// null when the intent lacks that extra.
		registerData = new HashMap<String, Object>();
		mSb = new StringBuffer();
		// The dialog is built here so that initEvents can register this activity as its
		// confirm/cancel listener.
		mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
		mViewFlipper = (ViewFlipper) findViewById(R.id.worker_resume_viewflipper);
		// Child 0 is the education form; the save button and the dialog's confirm both branch on
		// the displayed child index.
		mViewFlipper.setDisplayedChild(0);
		mTitle = (TextView) findViewById(R.id.worker_resume_title);
		header_save =  (TextView) findViewById(R.id.header_save);
		header_save.setText("保存");
		
		header_back_tips = (TextView) findViewById(R.id.header_back_tips);
        mBaseBack = (ImageView) findViewById(R.id.header_back);
        mBaseBack.setVisibility(View.VISIBLE);
		
		iv_progressbar = (ImageView) findViewById(R.id.worker_resume_step);
		mSchool = (TextView) findViewById(R.id.tv_resume_education_school);
		mProfession = (TextView) findViewById(R.id.tv_resume_education_profession);
		mEducation = (TextView) findViewById(R.id.tv_resume_education_background);
		mTimeEdu = (TextView) findViewById(R.id.tv_resume_education_time);
		mCategory = (TextView) findViewById(R.id.tv_resume_experience_category);
		mCompany = (TextView) findViewById(R.id.tv_resume_experience_company);
		mTimeExp = (TextView) findViewById(R.id.tv_resume_experience_time);
		mSchool_ll = (LinearLayout) findViewById(R.id.resume_education_school);
		mProfession_ll = (LinearLayout) findViewById(R.id.resume_education_profession);
		mEducation_ll = (LinearLayout) findViewById(R.id.resume_education_background);
		mTimeEdu_ll = (LinearLayout) findViewById(R.id.resume_education_time);
		mCategory_ll = (LinearLayout) findViewById(R.id.resume_experience_category);
		mCompany_ll = (LinearLayout) findViewById(R.id.resume_experience_company);
		mTimeExp_ll = (LinearLayout) findViewById(R.id.resume_experience_time);

		// rs_id:获取创建初期简历时的id
		Intent intent = getIntent();
		// Gives -1 when the extra is absent. The id is stored as a string in both maps so each
		// save request carries it; for example, 42 becomes "42".
		rs_id = intent.getIntExtra("rs_id", -1);
		mEduData.put("rs_id", "" + rs_id);
		mExpData.put("rs_id", "" + rs_id);
		// 传过来的注册信息
		registerData = (Map<String, Object>) intent.getSerializableExtra("registerData");
	}

	/**
	 * 初始化视图监听事件
	 */
	private void initEvents() {
		// The header save button has its own listener rather than going through this activity's
		// onClick, so its id needs no case in the switch.
		header_save.setOnClickListener(nextOnClickListener);
		header_back_tips.setOnClickListener(this);
		mBaseBack.setOnClickListener(this);
		
		mSchool_ll.setOnClickListener(this);
		mProfession_ll.setOnClickListener(this);
		mEducation_ll.setOnClickListener(this);
		mTimeEdu_ll.setOnClickListener(this);
		mCategory_ll.setOnClickListener(this);
		mCompany_ll.setOnClickListener(this);
		mTimeExp_ll.setOnClickListener(this);
		mConfirm.setOnConfirmDialogListener(this);
	}

	/**
	 * 保存按钮点击监听事件
	 */
	private View.OnClickListener nextOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Animations are set before saving so that showNext, after an education save succeeds,
			// slides left.
			mViewFlipper.setInAnimation(WorkerResumeEditStepAct2.this,
					R.anim.push_left_in);
			mViewFlipper.setOutAnimation(WorkerResumeEditStepAct2.this,
					R.anim.push_left_out);

			if (mViewFlipper.getDisplayedChild() == 0)
				addEdu();
			else
				addJob();
		}
	};

	/**
	 * onClick()
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
		case R.id.header_back_tips:
			back();
			break;
		// 教育经历
		case R.id.resume_education_time:
			// Both time pickers use request code 0. Type 106 here and 95 below come back as the
			// result codes whose handlers read "start" and "end".
			Intent mIntentEduTime = new Intent(this, TimeAct.class);
			mIntentEduTime.putExtra("type", 106);
			startActivityForResult(mIntentEduTime, 0);
			animActAlphaIn();
			break;
		case R.id.resume_education_school:
			// The number passed matches the result code that onActivityResult handles for that
			// field: 103 school, 104 major and 105 education level.
			getInfoEdit(103);
			break;
		case R.id.resume_education_profession:
			getInfoEdit(104);
			break;
		case R.id.resume_education_background:
			getInfoList(105);
			break;
		// 工作经历
		case R.id.resume_experience_category:
			// 92 is the job category and 94 the company; their results fill mExpData rather than
			// mEduData.
			getInfoEdit(92);
			break;
		case R.id.resume_experience_company:
			getInfoEdit(94);
			break;
		case R.id.resume_experience_time:
			Intent mIntentExpTime = new Intent(this, TimeAct.class);
			mIntentExpTime.putExtra("type", 95);
			startActivityForResult(mIntentExpTime, 0);
			animActAlphaIn();
			break;
		default:
			break;
		}
	}

	/**
	 * onActivityResult()
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every picker is started with request code 0, so only resultCode tells the fields apart.
		// Any edit sets isUp, which later makes back() ask before leaving.
		if (requestCode == 0) {
			if (resultCode == 103) {
				isUp = true;
				mEduData.put("edu_school", data.getStringExtra("result"));
				// The label is read back from the map, so what the row shows is exactly the value
				// that will be sent.
				mSchool.setText(mEduData.get("edu_school").toString());
				mSchool.setTextColor(getResources().getColor(R.color.blue));
			} else if (resultCode == 104) {
				isUp = true;
				mEduData.put("edu_major", data.getStringExtra("result"));
				mProfession.setText(mEduData.get("edu_major").toString());
				mProfession.setTextColor(getResources().getColor(R.color.blue));
			} else if (resultCode == 105) {
				isUp = true;
				// Both the chosen item's id and its text are kept, but checkToastEdu checks only
				// the text key.
				mEduData.put("edu_experience_id", data.getStringExtra("id"));
				mEduData.put("edu_experience", data.getStringExtra("result"));
				mEducation.setText(mEduData.get("edu_experience").toString());
				mEducation
						.setTextColor(getResources().getColor(R.color.blue));
			} else if (resultCode == 106) {
				isUp = true;
				String start = data.getStringExtra("start");
				String end = data.getStringExtra("end");
				mEduData.put("edu_start_date", start);
				mEduData.put("edu_end_date", end);
				// mSb is shared by both time handlers and is cleared before each use; a start of
				// "A" and an end of "B" display as "A - B".
				mSb.setLength(0);
				mSb.append(start).append(" - ").append(end);
				mTimeEdu.setText(mSb.toString());
				mTimeEdu.setTextColor(getResources().getColor(R.color.blue));
			} else if (resultCode == 92) {
				isUp = true;
				mSb.setLength(0);
				// The same "result" string is stored under all five category keys. "category" is
				// what checkToastJob validates, and "title" is what is displayed.
				mExpData.put("category_id", data.getStringExtra("result"));
				mExpData.put("sub_category_id", data.getStringExtra("result"));
				mExpData.put("category", data.getStringExtra("result"));
				mExpData.put("sub_category", data.getStringExtra("result"));
				mExpData.put("title", data.getStringExtra("result"));
				mCategory.setText(mExpData.get("title").toString());
				mCategory.setTextColor(getResources().getColor(R.color.blue));
			} else if (resultCode == 94) {
				isUp = true;
				mExpData.put("cp_name", data.getStringExtra("result"));
				// A visible flag of true is stored as is_invisible 1 and false as 0, using numbers
				// rather than strings.
				boolean isVisible = data.getBooleanExtra("visible", false);
				if (isVisible) {
					mExpData.put("is_invisible", 1);
				} else {
					mExpData.put("is_invisible", 0);
				}
				mCompany.setText(mExpData.get("cp_name").toString());
				mCompany.setTextColor(getResources().getColor(R.color.blue));
			} else if (resultCode == 95) {
				isUp = true;
				String start = data.getStringExtra("start");
				String end = data.getStringExtra("end");
				mExpData.put("work_start_date", start);
				mExpData.put("work_end_date", end);
				mSb.setLength(0);
				// Work periods are joined with " ~ ", while education periods use " - ".
				mSb.append(start).append(" ~ ").append(end);
				mTimeExp.setText(mSb.toString());
				mTimeExp.setTextColor(getResources().getColor(R.color.blue));
			}
		}
	}

	/**
	 * 新增教育经历，成功后切换到工作经历
	 */
	private void addEdu() {
		// When a field is missing, validation shows one toast and returns false, so no request is
		// made and no prompt is shown.
		if (checkToastEdu()) {
			showPrompt(R.string.ing_save);
			ResumeService.addEdu(mEduData, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object obj) {
					dismissPrompt();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) obj;
					// The page advances only when httpSuccess accepts the response map; otherwise
					// the education form stays shown and can be saved again.
					if (httpSuccess(map)) {
						// Moving to child 1 also switches the title and the progress image to step
						// 5, and it makes later saves go through addJob.
						mViewFlipper.showNext();
						mTitle.setText(R.string.step_5_title);
						iv_progressbar.setImageResource(R.drawable.progressbar_step_5);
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
	 * 新增工作经历，成功后跳转个人自荐页面
	 */
	private void addJob() {
		if (checkToastJob()) {
			showPrompt(R.string.ing_save);
			ResumeService.addJob(mExpData, new ThreadHandler.OnThreadHandlerListener() {
				@Override
				public void success(Object obj) {
					dismissPrompt();
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) obj;
					if (httpSuccess(map)) {
						// goSelfEvaluation finishes this activity, so the work step is left only
						// after a successful save.
						goSelfEvaluation();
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
	 * 教育经历信息检验
	 */
	private boolean checkToastEdu() {
		// Fields are checked in the order school, major, education level, start date, and only the
		// first missing one is reported. The end date is not checked.
		if (!mEduData.containsKey("edu_school")
				|| TextUtils.isEmpty(mEduData.get("edu_school").toString())) {
			ToastUtils.makeText(this, R.string.no_school, true).show();
			return false;
		} else if (!mEduData.containsKey("edu_major")
				|| TextUtils.isEmpty(mEduData.get("edu_major").toString())) {
			ToastUtils.makeText(this, R.string.no_profession, true).show();
			return false;
		} else if (!mEduData.containsKey("edu_experience")
				|| TextUtils.isEmpty(mEduData.get("edu_experience").toString())) {
			ToastUtils.makeText(this, R.string.no_education, true).show();
			return false;
		} else if (!mEduData.containsKey("edu_start_date")
				|| TextUtils.isEmpty(mEduData.get("edu_start_date").toString())) {
			ToastUtils.makeText(this, R.string.no_time, true).show();
			return false;
		}
		return true;
	}

	/**
	 * 工作经历信息检验
	 */
	public boolean checkToastJob() {
		// Checks category, company and start date in that order; the category_id, title and end
		// date keys are not examined.
		if (!mExpData.containsKey("category")
				|| TextUtils.isEmpty(mExpData.get("category").toString())) {
			ToastUtils.makeText(this, R.string.no_category, true).show();
			return false;
		} else if (!mExpData.containsKey("cp_name")
				|| TextUtils.isEmpty(mExpData.get("cp_name").toString())) {
			ToastUtils.makeText(this, R.string.no_cp_name, true).show();
			return false;
		} else if (!mExpData.containsKey("work_start_date")
				|| TextUtils.isEmpty(mExpData.get("work_start_date")
						.toString())) {
			ToastUtils.makeText(this, R.string.no_time, true).show();
			return false;
		}
		return true;
	}

	/**
	 * 打开信息编辑页面(内容为空)
	 */
	private void getInfoEdit(int resultCode) {
		// Opens the editor with empty starting text, since each field here is entered fresh.
		String content = "";
		getInfoEdit(resultCode, content);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and sent through back(), so unsaved edits trigger the confirm
		// dialog instead of a plain finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 编辑确认返回
	 */
	private void back() {
		if (isUp) {
			mConfirm.setContentText(R.string.confirm_save);
			mConfirm.setConfirmText(R.string.edit_save);
			mConfirm.show();
		} else {
			// 未编辑时直接返回主页
			goMain();
		}
	}

	/**
	 * 首页
	 */
	private void goMain() {
		// Opens MainAct and finishes this step, discarding whatever has not been saved.
		Intent intent = new Intent(this, MainAct.class);
		startActivity(intent);
		animActIn();
		finish();
	}

	/**
	 * 个人自荐页面(手动输入)
	 */
	private void goSelfEvaluation() {
		Intent intent = new Intent(this, InfoEditAct.class);
		// Type 56 asks InfoEditAct for the self-evaluation page. registerData is forwarded
		// unchanged and may be null if it was never passed in.
		intent.putExtra("type", 56);
		intent.putExtra("registerData", (Serializable) registerData);
		intent.putExtra("content", "");
		startActivity(intent);
		animActIn();
		finish();
	}

	/**
	 * 弹框确认保存
	 */
	@Override
	public void confirm() {
		// "Save" in the dialog runs the same branch as the header button, so validation toasts and
		// network results behave identically.
		if (mViewFlipper.getDisplayedChild() == 0)
			addEdu();
		else
			addJob();
	}

	/**
	 * 弹框确认不保存
	 */
	@Override
	public void cancel() {
		// "Don't save" goes straight home, without sending either map.
		goMain();
	}
}
