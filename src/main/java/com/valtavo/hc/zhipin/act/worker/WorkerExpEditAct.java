/*
 * Collects one work or practice experience entry for the resume identified by the rs_id extra and
 * saves it with ResumeService.addJob. The company, title and shield checkbox are read from the
 * form when saving. The date range comes back from TimeAct through onActivityResult. mExpData is
 * the one request map that both the form and those results write into. After a successful save the
 * screen either relaunches itself for another entry or moves to MainAct. Leaving with input
 * prompts through ConfirmDialog, whose confirm saves and whose cancel goes to MainAct.
 */
package com.valtavo.hc.zhipin.act.worker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class WorkerExpEditAct extends BaseAct implements View.OnClickListener, ConfirmDialog.OnConfirmDialogListener {
    private TextView header_save, header_back_tips, mTimeExp, mTitle, tv_add_other;
    private EditText mCompany, mCategory;
    private CheckBox cb_shield;
    /**
     * Set by a returned result, or by back() when the category field has text; it makes back() ask
     * before leaving.
     */
    private boolean isUp;
    /**
     * Request body for addJob: rs_id as a string, then title, cp_name, is_invisible and the two
     * work dates as they get filled in.
     */
    private Map<String, Object> mExpData;
    private int rs_id;
    private ConfirmDialog mConfirm;
    /**
     * isFromJd only picks the left header label and is forwarded on add-another; isYjs selects the
     * practice strings; isShield mirrors the checkbox.
     */
    private boolean isFromJd, isShield, isYjs;
    private ImageView mBaseBack;
    private StringBuffer mSb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_exp_edit);
        closeSwipeBack();
        // Umeng analytics setup, paired with the onResume/onPause calls below that bracket each
        // visit.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(true);
        initViews();
        initEvents();
    }

    private void initViews() {
        mExpData = new HashMap<String, Object>();
        mSb = new StringBuffer();

        mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);

        cb_shield = (CheckBox) findViewById(R.id.cb_shield);
        cb_shield.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShield = isChecked;
            }
        });

        header_save = (TextView) findViewById(R.id.header_save);
        header_save.setText("保存");

        header_back_tips = (TextView) findViewById(R.id.header_back_tips);
        mBaseBack = (ImageView) findViewById(R.id.header_back);
        mBaseBack.setVisibility(View.GONE);

        mCompany = (EditText) findViewById(R.id.et_resume_experience_company);
        mCategory = (EditText) findViewById(R.id.et_resume_experience_category);
        mTimeExp = (TextView) findViewById(R.id.tv_resume_experience_time);

        mTitle = (TextView) findViewById(R.id.worker_resume_title);
        tv_add_other = (TextView) findViewById(R.id.tv_add_other);
        tv_add_other.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing extra becomes -1 and is stored as the string "-1".
        rs_id = intent.getIntExtra("rs_id", -1);
        mExpData.put("rs_id", rs_id+"");

        isYjs = intent.getBooleanExtra("isYjs", false);
        boolean isOther = intent.getBooleanExtra("isOther", false);
        // Only the non-practice "other" case shows the back arrow; otherwise it stays GONE as set
        // above, and the add-other label changes only in practice mode.
        if (isOther) {
            if (isYjs) {
                mTitle.setText(R.string.step_5_title_practice_other);
                tv_add_other.setText(R.string.step_5_practice_add_other);
            } else {
                mTitle.setText(R.string.step_5_title_other);
                mBaseBack.setVisibility(View.VISIBLE);
            }
        } else {
            if (isYjs) {
                mTitle.setText(R.string.step_5_title_practice);
                tv_add_other.setText(R.string.step_5_practice_add_other);
            }
        }

        isFromJd = intent.getBooleanExtra("isFromJd", false);
        // Only the label differs; both labels route to back() through onClick.
        if (isFromJd) {
            header_back_tips.setText("跳过");
        } else {
            header_back_tips.setText("取消");
        }
    }

    private void initEvents() {
        header_save.setOnClickListener(this);
        header_back_tips.setOnClickListener(this);
        mBaseBack.setOnClickListener(this);
        mCompany.setOnClickListener(this);
        mTimeExp.setOnClickListener(this);
        mConfirm.setOnConfirmDialogListener(this);
    }

    /**
     * @param isAdd
     * true:添加其他  false：保存
     */
    private void addJob(final boolean isAdd) {
        // Validation also copies the text fields into mExpData, so it must run before the request
        // is built.
        if (checkToastJob()) {
            showPrompt(R.string.ing_save);
            ResumeService.addJob(mExpData, new ThreadHandler.OnThreadHandlerListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void success(Object obj) {
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (httpSuccess(map)) {
                        dismissPrompt();
                        // Add-another starts a fresh instance with isOther true and the same
                        // rs_id, isYjs and isFromJd, then finishes this one, so each entry is
                        // saved as its own record.
                        if (isAdd) {
                            Intent intent = new Intent(WorkerExpEditAct.this, WorkerExpEditAct.class);
                            intent.putExtra("rs_id", rs_id);
                            intent.putExtra("isOther", true);
                            intent.putExtra("isYjs", isYjs);
                            intent.putExtra("isFromJd", isFromJd);
                            startActivity(intent);
                            finish();
                            animActIn();
                        } else {
                            goMain();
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
     * Copies the trimmed category and company text and the checkbox into mExpData, replacing any
     * cp_name or is_invisible put there by a result. It then checks start date, company and title
     * in that order and toasts only the first gap; e.g. an empty company with no time picked shows
     * just no_time.
     */
    public boolean checkToastJob() {
        mExpData.put("title", mCategory.getText().toString().trim());
        mExpData.put("cp_name", mCompany.getText().toString().trim());
        if(isShield){
            mExpData.put("is_invisible", 1);
        } else {
            mExpData.put("is_invisible", 0);
        }
        if (mExpData.containsKey("work_start_date") == false || TextUtils.isEmpty(mExpData.get("work_start_date").toString())) {
            ToastUtils.makeText(this, R.string.no_time, true).show();
            return false;
        }
        if (mExpData.containsKey("cp_name") == false || TextUtils.isEmpty(mExpData.get("cp_name").toString())) {
            ToastUtils.makeText(this, R.string.no_cp_name, true).show();
            return false;
        }
        if (mExpData.containsKey("title") == false || TextUtils.isEmpty(mExpData.get("title").toString())) {
            ToastUtils.makeText(this, R.string.no_category, true).show();
            return false;
        }
        return true;
    }

    private void back() {
        // An empty category does not clear isUp, so a date chosen earlier still triggers the
        // prompt.
        if (!mCategory.getText().toString().trim().isEmpty()) {
            isUp = true;
        }
        // mConfirm是初始化的自定义对话框
        if (isUp) {
            mConfirm.setContentText(R.string.confirm_save);
            mConfirm.setConfirmText(R.string.edit_save);
            mConfirm.show();
        } else {
            goMain();
        }
    }

    private void goMain() {
        // Shared exit used by a plain save, the dialog's cancel and back() with nothing entered.
        Intent intent = new Intent(this, MainAct.class);
        startActivity(intent);
        animActIn();
        finish();
    }

    @Override
    public void finish() {
        // Runs on every finish path, including goMain and add-another, so each exit plays
        // animActOut.
        super.finish();
        animActOut();
    }


    private void getInfoEdit(int type) {
        String content = "";
        getInfoEdit(type, content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
            case R.id.header_back_tips:
                back();
                break;
            case R.id.header_save:
                addJob(false);
                break;
            case R.id.tv_add_other:
                addJob(true);
                break;
            case R.id.tv_resume_experience_time://工作时间
                Intent intent = new Intent(this, TimeAct.class);
                // TimeAct gets type 95 under request code 0; its result code 95 returns start and
                // end to onActivityResult.
                intent.putExtra("type", 95);
                startActivityForResult(intent, 0);
                animActAlphaIn();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes name the kind of value returned: 94 carries a company name plus a visible
        // flag, 95 a start/end pair.
        if (requestCode == 0) {
            String start, end;
            switch (resultCode) {
                case 94://获取公司名称
                    isUp = true;
                    mExpData.put("cp_name", data.getStringExtra("result"));
                    boolean isVisible = data.getBooleanExtra("visible", false);
                    if(isVisible){
                        mExpData.put("is_invisible", 1);
                    } else {
                        mExpData.put("is_invisible", 0);
                    }
                    mCompany.setText(mExpData.get("cp_name").toString());
                    break;
                case 95://获取工作时间
                    isUp = true;
                    start = data.getStringExtra("start");
                    end = data.getStringExtra("end");
                    mExpData.put("work_start_date", start);
                    mExpData.put("work_end_date", end);
                    mSb.setLength(0);
                    // For start "A" and end "B" the field shows "A ~ B"; only the two separate
                    // keys go into the request.
                    mSb.append(start).append(" ~ ").append(end);
                    mTimeExp.setText(mSb.toString());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key calls back() and is consumed; every other key gets the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_DEL)) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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
        // Confirm saves without add-another, so success leads to MainAct, while a failed check
        // keeps the screen with its toast.
        addJob(false);
    }

    @Override
    public void cancel() {
        // Cancel drops the input and goes to MainAct.
        goMain();
    }
}
