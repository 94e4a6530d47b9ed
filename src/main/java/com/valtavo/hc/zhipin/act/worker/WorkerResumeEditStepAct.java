/*
 * Runs a three-page resume wizard inside a ViewFlipper. Page 0 takes name and gender, page 1 takes
 * education, work years and job state, and page 2 takes category, city, salary and tags. Two maps
 * are shared by every step: mUserMap holds cached user info, and mDataMap holds the registration
 * data from the launching intent with that info merged in. Pickers started from onClick report
 * back through onActivityResult, which writes into these maps and relabels the fields. The next
 * button runs check() on the current page before moving on, and on the last page saveInfo() stores
 * the merged map and passes both maps to InfoEditAct.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.InfoEditAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.TagAct;
import com.valtavo.hc.zhipin.dialog.ContinueResumeDialog;
import com.valtavo.hc.zhipin.util.JsonUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
 * 创建简历
 */

public class WorkerResumeEditStepAct extends BaseAct implements View.OnClickListener {

	/**
	 * Number of wizard pages; the next button treats child index SIZE - 1, that is 2, as the last
	 * page.
	 */
	static final int SIZE = 3;

	// 个人信息
	private EditText mName;
	private TextView mGender;
	private TextView mPhone;
	private TextView mEdu;
	private TextView mYears;
	private TextView mState;

	// 求职信息
	private TextView mCategory;
	private TextView mCity;
	private TextView mSalary;
	private TextView mTag;

	/**
	 * User info loaded in initEvents; check() reads name, sex and highest_edu from it, and
	 * saveInfo() writes it to preferences under "user_info".
	 */
	private Map<String, Object> mUserMap;
	/**
	 * Registration data from the "map" extra with mUserMap merged in; holds the values chosen in
	 * the pickers and is passed to InfoEditAct as "registerData".
	 */
	private Map<String, Object> mDataMap;

	private ImageView header_back;
	private TextView header_back_tips;
	private TextView header_save;
	private TextView title;
	private ImageView step;

	/**
	 * Reused buffer for the tag-count label, cleared with setLength(0) before each use.
	 */
	private StringBuffer mStr;
	private List<Map<String, Object>> mTags;

	/**
	 * Read from the "isTourist" extra; it picks "取消" or "跳过" as the leave label and decides
	 * whether leaving from the first page opens MainAct.
	 */
	private boolean isTourist;
	private int resumeId;

	private ViewFlipper mViewFlipper;

	private boolean isUp;
	private boolean isFromJd;

	/**
	 * Launch mode from the "type" extra, -1 when absent; 80 and 81 prefill the fields from user
	 * info, and in onClick the value decides where the tag list comes from.
	 */
	private int type;
	private int createType;

	/**
	 * Set once TagAct has returned; from then on the tag list handed to TagAct is parsed from the
	 * JSON string in mDataMap.
	 */
	private boolean isBackFromTag;

	/**
	 * Forward action: validates the current page, then either moves one page on or, on the last
	 * page, saves and hands off to InfoEditAct.
	 */
	private View.OnClickListener nextOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent;
			// Left-slide animations are set before check(); if check() fails, nothing moves and a
			// toast names the missing field.
			mViewFlipper.setInAnimation(WorkerResumeEditStepAct.this,
					R.anim.push_left_in);
			mViewFlipper.setOutAnimation(WorkerResumeEditStepAct.this,
					R.anim.push_left_out);
			if (check()) {
				if (mViewFlipper.getDisplayedChild() == (SIZE - 1)) {
					// saveInfo() runs before the intent is built so the stored preferences match
					// the maps sent on; finish() then removes the wizard from the back stack.
					saveInfo();
					intent = new Intent(WorkerResumeEditStepAct.this,
							InfoEditAct.class);
					intent.putExtra("type", 36);
					intent.putExtra("registerData",
							(Serializable) mDataMap);
					intent.putExtra("mUserMap", (Serializable) mUserMap);
					intent.putExtra("content", "");
					intent.putExtra("isFromJd", isFromJd);
					// The "id" extra of this activity's own intent is forwarded only when the
					// wizard was opened with isFromJd set.
					if (isFromJd) {
						intent.putExtra("id", getIntent().getStringExtra("id"));
					}
					startActivity(intent);
					animActIn();
					finish();
				} else {
					// On page 0 or 1 the flipper moves one child forward, then colours and header
					// texts are refreshed for the new page.
					mViewFlipper.showNext();
					freshColor();
					freshTitle();
				}
			}

		}
	};

	/**
	 * Backward action with right-slide animations; page 0 has no previous child, so it opens the
	 * leave dialog instead. onKeyDown repeats the same logic for the back key.
	 */
	private View.OnClickListener preOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			mViewFlipper.setInAnimation(WorkerResumeEditStepAct.this,
					R.anim.push_right_in);
			mViewFlipper.setOutAnimation(WorkerResumeEditStepAct.this,
					R.anim.push_right_out);

			if (mViewFlipper.getDisplayedChild() == 0) {
				showDialog();
			} else {
				mViewFlipper.showPrevious();
				freshColor();
				freshTitle();
			}
		}
	};

	/**
	 * Asks whether to stop. The negative button saves what was entered, opens MainAct only for
	 * non-tourists and closes the wizard in both cases. The positive button only dismisses, so the
	 * user stays on page 0.
	 */
	private void showDialog() {
		final ContinueResumeDialog dialog = new ContinueResumeDialog(
				WorkerResumeEditStepAct.this);
		dialog.setTitle("完善简历解锁更多求职姿势，真的不继续了么~");
		if (isTourist) {
			dialog.setNegativeStr("取消");
		} else {
			dialog.setNegativeStr("跳过");
		}
		dialog.setpositiveStr("继续");
		dialog.setOnNegativeListener(v -> {
			dialog.dismiss();
			saveInfo();
			if (!isTourist) {
				Intent intent = new Intent(WorkerResumeEditStepAct.this, MainAct.class);
				startActivity(intent);
				animActIn();
			}
			finish();
		});
		dialog.setOnPositiveListener(v -> dialog.dismiss());
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as preOnclickListener and returns true, so the
		// default back handling never finishes the activity here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mViewFlipper.setInAnimation(WorkerResumeEditStepAct.this,
					R.anim.push_right_in);
			mViewFlipper.setOutAnimation(WorkerResumeEditStepAct.this,
					R.anim.push_right_out);

			if (mViewFlipper.getDisplayedChild() == 0) {
				showDialog();
			} else {
				mViewFlipper.showPrevious();
				freshColor();
				freshTitle();
			}
			return true;
		}
		// Every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_resume_edit_step);
		closeSwipeBack();
		// Enables MobclickAgent debug output and activity duration tracking; onResume and onPause
		// report the matching lifecycle events.
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(true);
		// initViews must run before initEvents, which attaches listeners to the views it finds and
		// fills them.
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
		mStr = new StringBuffer();
		mViewFlipper = (ViewFlipper) findViewById(R.id.worker_resume_viewflipper);
		// The wizard always starts on page 0, whose labels already match what freshTitle sets for
		// it.
		mViewFlipper.setDisplayedChild(0);
		header_save = (TextView) findViewById(R.id.header_save);
		header_save.setText("下一步");
		header_save.setOnClickListener(nextOnclickListener);
		header_back = (ImageView) findViewById(R.id.header_back);
		// The back icon stays hidden; backward navigation runs through the text label
		// header_back_tips, which gets the same listener.
		header_back.setVisibility(View.GONE);
		header_back.setOnClickListener(preOnclickListener);
		header_back_tips = (TextView) findViewById(R.id.header_back_tips);
		header_back_tips.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
				R.color.black_light));
		header_back_tips.setOnClickListener(preOnclickListener);
		title = (TextView) findViewById(R.id.worker_resume_title);
		step = (ImageView) findViewById(R.id.worker_resume_step);
		mName = (EditText) this.findViewById(R.id.et_resume_edit_user_name);
		mGender = (TextView) findViewById(R.id.resume_edit_user_gender);
		mPhone = (TextView) findViewById(R.id.resume_edit_user_phone);
		mEdu = (TextView) findViewById(R.id.resume_edit_user_edu);
		mYears = (TextView) findViewById(R.id.resume_edit_user_years);
		mState = (TextView) findViewById(R.id.resume_edit_user_state);
		mCategory = (TextView) findViewById(R.id.resume_edit_user_category);
		mCity = (TextView) findViewById(R.id.resume_edit_user_city);
		mSalary = (TextView) findViewById(R.id.resume_edit_user_salary);
		mTag = (TextView) findViewById(R.id.resume_edit_user_tag);
	}

	@SuppressWarnings("unchecked")
	private void initEvents() {
		mName.setOnClickListener(this);
		mGender.setOnClickListener(this);
		mEdu.setOnClickListener(this);
		mYears.setOnClickListener(this);
		mState.setOnClickListener(this);
		mCategory.setOnClickListener(this);
		mCity.setOnClickListener(this);
		mSalary.setOnClickListener(this);
		mTag.setOnClickListener(this);
		// mName also gets this activity as click listener, but onClick has no case for its id, so
		// text entry is read from the EditText directly.
		mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);
		Intent intent = this.getIntent();
		// The launching intent must carry a Serializable "map" extra. putAll then copies every
		// user-info entry over it, so for a key present in both the user-info value wins.
		mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");
		mDataMap.putAll(mUserMap);
		isTourist = intent.getBooleanExtra("isTourist", false);
		isFromJd = intent.getBooleanExtra("isFromJd", false);
		if (isTourist) {
			header_back_tips.setText("取消");
		} else {
			header_back_tips.setText("跳过");
		}
		// Only types 80 and 81 prefill; any other type leaves the fields as laid out.
		type = intent.getIntExtra("type", -1);
		if (type == 80) {
			setResumeInfo();
		} else if (type == 81) {
			// For type 81, mDataMap must hold an "id" whose text is a whole number; a missing key
			// or a non-number throws here.
			resumeId = Integer.parseInt(mDataMap.get("id").toString());
			setResumeInfo();
		}
	}

	/**
	 * 初始化信息
	 */
	private void setResumeInfo() {
		// Copies each non-empty user-info field onto its view and into mDataMap, so check() finds
		// these values without the user reopening the pickers.
		Map<String, Object> userMap = mUserMap;
		// 初始信息
		if (userMap.containsKey("name") && !TextUtils.isEmpty(userMap.get("name").toString())) {
			mName.setText(userMap.get("name").toString());
		}
		if (userMap.containsKey("sex") && !TextUtils.isEmpty(userMap.get("sex").toString())) {
			mGender.setText(userMap.get("sex").toString());
		}
		if (userMap.containsKey("mobile") && !TextUtils.isEmpty(userMap.get("mobile").toString())) {
			mPhone.setText(userMap.get("mobile").toString());
		}
		if (mUserMap.containsKey("highest_edu") && !TextUtils.isEmpty(mUserMap.get("highest_edu").toString())) {
			mDataMap.put("highest_edu", mUserMap.get("highest_edu"));
			mEdu.setText(userMap.get("highest_edu").toString());
		}
		if (mUserMap.containsKey("work_year") && !TextUtils.isEmpty(mUserMap.get("work_year").toString())) {
			mDataMap.put("work_year", mUserMap.get("work_year"));
			mYears.setText(mUserMap.get("work_year").toString());
		}
		if (mUserMap.containsKey("work_state") && !TextUtils.isEmpty(mUserMap.get("work_state").toString())) {
			mDataMap.put("work_state", mUserMap.get("work_state"));
			// work_state must be numeric here: 0 shows working, 1 shows quit, and any other
			// number, for example 2, shows freshGraduate.
			int state = Integer.parseInt(mUserMap.get("work_state").toString());
			if (state == 0) {
				mState.setText(R.string.working);
			} else if (state == 1) {
				mState.setText(R.string.quit);
			} else {
				mState.setText(R.string.freshGraduate);
			}
		}

		// Category is shown only when both category and title are non-empty, as "title |
		// category"; for example, title "Cook" with category "Catering" gives "Cook | Catering".
		if ((mUserMap.containsKey("category")
				&& !TextUtils.isEmpty(mUserMap.get("category").toString()))
				&& (mUserMap.containsKey("title") && !TextUtils.isEmpty(mUserMap.get("title").toString()))) {
			mDataMap.put("category", mUserMap.get("category"));
			mDataMap.put("title", mUserMap.get("title"));
			StringBuffer txt = new StringBuffer();
			txt.append(mUserMap.get("title").toString()).append(" | ").append(mUserMap.get("category"));
			mCategory.setText(txt.toString());
		}
		if (mUserMap.containsKey("city") && !TextUtils.isEmpty(mUserMap.get("city").toString())) {
			mDataMap.put("city", mUserMap.get("city"));
			mCity.setText(mUserMap.get("city").toString());
		}
		if (mUserMap.containsKey("salary") && !TextUtils.isEmpty(mUserMap.get("salary").toString())) {
			mDataMap.put("salary", mUserMap.get("salary"));
			mSalary.setText(mUserMap.get("salary").toString());
		}
		if (mUserMap.containsKey("tag_user")
				&& !TextUtils.isEmpty(mUserMap.get("tag_user").toString())) {
			try {
				// tag_user is a JSON array string. With three entries the label becomes "3"
				// followed by the tag_num text and turns blue. An empty array leaves the label as
				// it is, and a parse error is printed and skipped.
				mTags = JsonUtils.getJsonList(mUserMap.get("tag_user").toString());
				if (mTags.size() > 0) {
					mDataMap.put("tag_user", mUserMap.get("tag_user"));
					mStr.setLength(0);
					mStr.append(mTags.size()).append(getResources().getString(R.string.tag_num));
					mTag.setText(mStr.toString());
					mTag.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
							R.color.blue));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		freshColor();

	}

	/**
	 * Resets every field label to blue, then greys the labels on the current page whose values are
	 * still missing, using the same maps and keys that check() reads. mTag is not in the reset, so
	 * its colour only changes where tags are set or cleared. A missing name on page 0 does not
	 * grey mName.
	 */
	private void freshColor() {
		mName.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this, R.color.blue));
		mGender.setTextColor(ResourcesCompat.getColor(getResources(),R.color.blue, null));
		mPhone.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this, R.color.blue));
		mEdu.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this, R.color.blue));
		mYears.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this, R.color.blue));
		mState.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this, R.color.blue));
		mCategory.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this, R.color.blue));
		mCity.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this, R.color.blue));
		mSalary.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this, R.color.blue));
		header_save.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this, R.color.white));
		boolean touch = true;
		if (mViewFlipper.getDisplayedChild() == 0) {
			if (!mUserMap.containsKey("name") || TextUtils.isEmpty(mUserMap.get("name").toString())) {
				touch = false;
			}
			if (!mUserMap.containsKey("sex") || TextUtils.isEmpty(mUserMap.get("sex").toString())) {
				mGender.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
						R.color.black_light));
				touch = false;
			}
		} else if (mViewFlipper.getDisplayedChild() == 1) {
			if (!mUserMap.containsKey("highest_edu")
					|| TextUtils.isEmpty(mUserMap.get("highest_edu").toString())
					|| mUserMap.get("highest_edu").toString().equalsIgnoreCase("学历未填")) {
				mEdu.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
						R.color.black_light));
				touch = false;
			}
			if (!mDataMap.containsKey("work_year")
					|| TextUtils.isEmpty(mDataMap.get("work_year").toString())) {
				mYears.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
						R.color.black_light));
				touch = false;
			}
			if (!mDataMap.containsKey("work_state")
					|| TextUtils.isEmpty(mDataMap.get("work_state").toString())) {
				mState.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
						R.color.black_light));
				touch = false;
			}
		} else if (mViewFlipper.getDisplayedChild() == 2) {
			if (!mDataMap.containsKey("category")
					|| TextUtils.isEmpty(mDataMap.get("category").toString())) {
				mCategory.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
						R.color.black_light));
				touch = false;
			}
			if (!mDataMap.containsKey("city")
					|| TextUtils.isEmpty(mDataMap.get("city").toString())) {
				mCity.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
						R.color.black_light));
				touch = false;
			}
			if (!mDataMap.containsKey("salary")
					|| TextUtils.isEmpty(mDataMap.get("salary").toString())) {
				mSalary.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
						R.color.black_light));
				touch = false;
			}
			if (!mDataMap.containsKey("tag_user")
					|| TextUtils.isEmpty(mDataMap.get("tag_user").toString())) {
				mTag.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
						R.color.black_light));
				touch = false;
			}
		}
		if (!touch) {
			header_save.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
					R.color.white));
		}
	}

	/**
	 * Sets the step title and progress image for the shown page. Page 1 makes header_back_tips
	 * visible, and page 0 restores the tourist-dependent leave label in place of "上一步".
	 */
	private void freshTitle() {
		if (mViewFlipper.getDisplayedChild() == 0) {
			title.setText(R.string.step_1_title);
			step.setImageResource(R.drawable.progressbar_step_1);
			header_save.setText("下一步");
			if (isTourist) {
				header_back_tips.setText("取消");
			} else {
				header_back_tips.setText("跳过");
			}

		} else if (mViewFlipper.getDisplayedChild() == 1) {
			title.setText(R.string.step_2_title);
			step.setImageResource(R.drawable.progressbar_step_2);
			header_save.setText("下一步");
			header_back_tips.setText("上一步");
			header_back_tips.setVisibility(View.VISIBLE);
		} else {
			title.setText(R.string.step_3_title);
			step.setImageResource(R.drawable.progressbar_step_3);
			header_save.setText("下一步");
			header_back_tips.setText("上一步");
		}
	}

	/**
	 * Modal dialog that back and outside touches cannot dismiss. Its OK button returns the launch
	 * type as the result code and closes the wizard.
	 */
	private void showCompleteDialog() {
		Dialog dialog = new Dialog(WorkerResumeEditStepAct.this,
				R.style.chat_dialog);
		dialog.setContentView(R.layout.edit_save_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button ok = (Button) dialog.findViewById(R.id.btn_ok);
		ok.setOnClickListener(view -> {
			dialog.dismiss();
			setResult(type);
			finish();
		});
		dialog.show();
	}

	private void getInfoEdit(int type) {
		String content = "";
		// Only type 70 starts from the stored name, or "" if no name is stored; every other type
		// passes empty content to getInfoEditDialog.
		if (type == 70) {
			if (mUserMap.containsKey("name")) {
				content = mUserMap.get("name").toString();
			}
		}
		getInfoEditDialog(type, content);

	}

	private void saveInfo() {
		// The trimmed name is written only when non-empty, so a blank field never erases a stored
		// name.
		if (!mName.getText().toString().trim().isEmpty()) {
			mUserMap.put("name", mName.getText().toString().trim());
			mDataMap.put("name", mName.getText().toString().trim());
		}
		// Merging mDataMap into mUserMap lets picker choices overwrite older user info before the
		// whole map is written to the "user_info" preferences.
		mUserMap.putAll(mDataMap);
		mUserMap.put("isTourist", true);
		SharedPreferencesUtils.write(mUserMap, WorkerResumeEditStepAct.this, "user_info");
	}

	/**
	 * 判断内容是否为空
	 */
	private boolean check() {
		// Validates only the current page, field by field in a fixed order, and toasts just the
		// first missing field; on success it sets is_fill_user to 1 in mUserMap. Page 0 first
		// copies the typed name into mUserMap so it counts. Name, sex and highest_edu are read
		// from mUserMap, and every other field from mDataMap.
		if (mViewFlipper.getDisplayedChild() == 0) {
			if (!mName.getText().toString().trim().isEmpty()) {
				isUp = true;
				mUserMap.put("name", mName.getText().toString().trim());
			}
			if (!mUserMap.containsKey("name")
					|| TextUtils.isEmpty(mUserMap.get("name").toString().trim())) {
				ToastUtils
						.makeText(WorkerResumeEditStepAct.this, R.string.no_name,
								true).show();
				return false;
			} else {
				if (!mUserMap.containsKey("sex")
						|| TextUtils.isEmpty(mUserMap.get("sex").toString())) {
					ToastUtils.makeText(WorkerResumeEditStepAct.this,
							R.string.no_sex, true).show();
					return false;
				} else {
					mUserMap.put("is_fill_user",1);
					return true;
				}
			}
		} else if (mViewFlipper.getDisplayedChild() == 1) {
			if (!mUserMap.containsKey("highest_edu")
					|| TextUtils.isEmpty(mUserMap.get("highest_edu").toString())) {
				ToastUtils.makeText(WorkerResumeEditStepAct.this,
						R.string.no_education_, true).show();
				return false;
			} else {
				if (!mDataMap.containsKey("work_year")
						|| TextUtils.isEmpty(mDataMap.get("work_year").toString())) {
					ToastUtils.makeText(WorkerResumeEditStepAct.this,
							R.string.no_work_year_, true).show();
					return false;
				} else {
					if (!mDataMap.containsKey("work_state")
							|| TextUtils.isEmpty(mDataMap.get("work_state").toString())) {
						ToastUtils.makeText(WorkerResumeEditStepAct.this,
								R.string.no_state, true).show();
						return false;
					} else {
						mUserMap.put("is_fill_user",1);
						return true;
					}
				}
			}
		} else if (mViewFlipper.getDisplayedChild() == 2) {
			if (!mDataMap.containsKey("category")
					|| TextUtils.isEmpty(mDataMap.get("category").toString())) {
				ToastUtils.makeText(WorkerResumeEditStepAct.this,
						R.string.no_category, true).show();
				return false;
			} else {
				if (!mDataMap.containsKey("city")
						|| TextUtils.isEmpty(mDataMap.get("city").toString())) {
					ToastUtils.makeText(WorkerResumeEditStepAct.this,
							R.string.no_city, true).show();
					return false;
				} else {
					if (!mDataMap.containsKey("salary")
							|| TextUtils.isEmpty(mDataMap.get("salary").toString())) {
						ToastUtils.makeText(WorkerResumeEditStepAct.this,
								R.string.no_salary, true).show();
						return false;
					} else {
						if (!mDataMap.containsKey("tag_user")
								|| TextUtils.isEmpty(mDataMap.get("tag_user").toString())) {
							ToastUtils.makeText(WorkerResumeEditStepAct.this,
									R.string.no_tag, true).show();
							return false;
						} else {
							mUserMap.put("is_fill_user",1);

							return true;
						}
					}
				}
			}
		} else {
			// Any page index other than 0, 1 or 2 passes without checks.
			mUserMap.put("is_fill_user",1);
			return true;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View view) {
		// Each picker is started with a code that onActivityResult later receives as the result
		// code: 71 gender, 82 category, 84 state, 85 years, 86 city, 87 salary, 105 education.
		int rid = view.getId();
		switch (rid) {
			case R.id.resume_edit_user_gender:
				getInfoWheel(71);
				break;
			case R.id.resume_edit_user_category:
				String title = "";
				// Passes the stored title, or "" when none is stored, to the category picker.
				if (mDataMap.containsKey("title")) {
					title = mDataMap.get("title").toString();
				}
				getCategoryInfo(82, title);
				break;
			case R.id.resume_edit_user_tag:
				List<Map<String, Object>> tagList = new ArrayList<>();
				// After TagAct has returned, or for tourists, tag_user is a JSON string and is
				// parsed. Otherwise type 80 starts with an empty list, type 81 uses the stored
				// value directly as a list, and any other type keeps the empty list.
				if (isBackFromTag || isTourist) {
					try {
						if (mDataMap.containsKey("tag_user")
								&& !TextUtils.isEmpty(mDataMap.get("tag_user").toString())) {
							tagList = JsonUtils.getJsonList(mDataMap.get(
									"tag_user").toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (type == 80) {
						tagList = new ArrayList<>();
					} else if (type == 81) {
						tagList = (List<Map<String, Object>>) mDataMap.get("tag_user");
					}
				}

				// A null list, as when type 81 has no tag_user, means TagAct is not opened.
				if (tagList != null) {
					Intent intent = new Intent(this, TagAct.class);
					intent.putExtra("tags", (Serializable) tagList);
					// Request code 0; TagAct's answer arrives in onActivityResult with result code
					// 18.
					startActivityForResult(intent, 0);
					animActTranslateIn();
				}
				break;
			case R.id.resume_edit_user_salary:
				getInfoList(87);
				break;
			case R.id.resume_edit_user_city:
				getCityInfo(86, "");
				break;
			case R.id.resume_edit_user_edu:
				getInfoList(105);
				break;
			case R.id.resume_edit_user_years:
				getInfoList(85);
				break;
			case R.id.resume_edit_user_state:
				getInfoList(84);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled, and the pickers are told apart by resultCode.
		if (requestCode == 0) {
			if (resultCode == 82) {
				isUp = true;
				// The category result stores parent and child ids and names plus the combined
				// title, and the title becomes the label.
				mDataMap.put("category_id", data.getStringExtra("pId"));
				mDataMap.put("category", data.getStringExtra("pName"));
				mDataMap.put("sub_category_id", data.getStringExtra("cId"));
				mDataMap.put("sub_category", data.getStringExtra("cName"));
				mDataMap.put("title", data.getStringExtra("result"));
				mCategory.setText(mDataMap.get("title").toString());
			} else if (resultCode == 84) {
				isUp = true;
				// Work state is stored as its id string while the label shows the text;
				// setResumeInfo later parses this key as an int.
				mDataMap.put("work_state", data.getStringExtra("id").toString());
				mState.setText(data.getStringExtra("result"));
			} else if (resultCode == 85) {
				isUp = true;
				mDataMap.put("work_year_id", data.getStringExtra("id"));
				mDataMap.put("work_year", data.getStringExtra("result"));
				mYears.setText(mDataMap.get("work_year").toString());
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
				// The flag is also put into mDataMap, so it travels with registerData and is saved
				// by saveInfo.
				isBackFromTag = true;
				String result = data.getStringExtra("result");
				int num = data.getIntExtra("num", 0);
				mDataMap.put("tag_user", result);
				mDataMap.put("isBackFromTag", isBackFromTag);
				// A count of 0 puts the placeholder back and clears tag_user, so check() asks
				// for tags again.
				if (num > 0) {
					mStr.setLength(0);
					mStr.append(num).append(getResources().getString(R.string.tag_num));
					mTag.setText(mStr.toString());
					mTag.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
							R.color.blue));
				} else {
					mDataMap.put("tag_user", "");
					mTag.setText("请选择");
					mTag.setTextColor(ContextCompat.getColor(WorkerResumeEditStepAct.this,
							R.color.black_light));
				}
			} else if (resultCode == 71) {
				isUp = true;
				// Gender goes into both maps because check() and freshColor read sex from
				// mUserMap.
				mUserMap.put("sex", data.getStringExtra("result"));
				mDataMap.put("sex", data.getStringExtra("result"));
				mGender.setText(mUserMap.get("sex").toString());
			} else if (resultCode == 105) {
				isUp = true;
				// Education is written to both maps for the same reason: check() and freshColor
				// read highest_edu from mUserMap.
				mUserMap.put("highest_edu", data.getStringExtra("result"));
				mDataMap.put("highest_edu", data.getStringExtra("result"));
				mEdu.setText(mUserMap.get("highest_edu").toString());
			}

			// Colours are refreshed after every result on request code 0, including result codes
			// that match no branch.
			freshColor();
		}
	}
}
