/*
 * Adds, edits or deletes a single work-experience entry, with the mode chosen by the type extra:
 * 90 add, 91 edit, 45 registration step. Taps on the fields open other screens, and
 * onActivityResult copies what they return into mDataMap, which is the request body. save() sends
 * mDataMap to ResumeService.addJob or updateJob depending on type. setResult() then hands the map
 * back to the caller, or in step 45 moves on to InfoEditAct with registerData. A shared
 * ConfirmDialog serves both the unsaved-changes prompt and the delete prompt, and flag records
 * which of the two is open.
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
import com.valtavo.hc.zhipin.act.InfoEditAct;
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

public class WorkerExperienceEditAct extends BaseAct implements View.OnClickListener, ConfirmDialog.OnConfirmDialogListener {
    private ImageView mBaseBack, iv_progressbar;
    private EditView mTitle, mCompany, mTime, mCategory;
    /**
     * mDataMap is replaced by the caller's "map" extra in modes 90 and 91; registerData is only
     * filled and forwarded in mode 45.
     */
    private Map<String, Object> mDataMap, registerData;
    private TextView mBaseTitle, mHeaderSave, mDel,work_experience_title;
    /**
     * type is also reused as the result code; flag is 1 for the save prompt and 2 for the delete
     * prompt.
     */
    private int type, flag, rs_id;
    private ConfirmDialog mConfirm;
    /**
     * Set by any returned result; when true, back() asks to save instead of leaving.
     */
    private boolean isUp;
    private StringBuffer mSb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worker_resume_experience);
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

    @SuppressWarnings("unchecked")
    private void init() {
        mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
        mSb = new StringBuffer();
        mBaseBack = (ImageView) findViewById(R.id.header_back);
        mHeaderSave = (TextView) findViewById(R.id.header_save);
        mBaseTitle = (TextView) findViewById(R.id.header_title);
        mDel = (TextView) findViewById(R.id.resume_experience_del);
        mCategory = (EditView) findViewById(R.id.resume_experience_category);
        mTitle = (EditView) findViewById(R.id.resume_experience_title);
        mCompany = (EditView) findViewById(R.id.resume_experience_company);
        mTime = (EditView) findViewById(R.id.resume_experience_time);

        work_experience_title = (TextView) findViewById(R.id.work_experience_title);
        iv_progressbar = (ImageView) findViewById(R.id.iv_progressbar);

        mBaseBack.setOnClickListener(this);
        mHeaderSave.setOnClickListener(this);
        mHeaderSave.setText("保存");
        mDel.setOnClickListener(this);
        mCategory.setOnClickListener(this);
        mTitle.setOnClickListener(this);
        mCompany.setOnClickListener(this);
        mTime.setOnClickListener(this);
        mConfirm.setOnConfirmDialogListener(this);

        mDataMap = new HashMap<String, Object>();
        registerData = new HashMap<String, Object>();

        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        if (type == 90) {
            mBaseTitle.setText(R.string.experience_add);

            // The caller's map becomes the request body, so keys it already holds, such as rs_id,
            // are sent unchanged.
            mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");

        } else if (type == 91) {
            mBaseTitle.setText(R.string.experience_edit);

            mDataMap = (Map<String, Object>) intent.getSerializableExtra("map");

            // Delete is shown only when the caller reports more than one entry; a missing size
            // reads -1 and keeps it hidden.
            int size = intent.getIntExtra("size", -1);

            if (size > 1) {
                mDel.setVisibility(View.VISIBLE);
            }

            // Needs cp_name, title, work_start_date and work_end_date in the passed map;
            // toString() on an absent key would throw.
            setJobInfo();
        } else if (type == 45) {
            mBaseTitle.setText("");
            mHeaderSave.setText("下一步");
            
            work_experience_title.setVisibility(View.VISIBLE);
            iv_progressbar.setVisibility(View.VISIBLE);
            // Registration mode starts from the empty map, so rs_id is its first key, stored as a
            // string with -1 if missing.
            rs_id = intent.getIntExtra("rs_id", -1);
            mDataMap.put("rs_id", rs_id+"");
            registerData = (Map<String, Object>) intent.getSerializableExtra("registerData");

        }
        // Repeated after each result so the save label stays white.
        mHeaderSave.setTextColor(getResources().getColor(R.color.white));
    }

    private void addJob() {
        if (checkToast()) {
            showPrompt(R.string.ing_save);
            ResumeService.addJob(mDataMap, new ThreadHandler.OnThreadHandlerListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void success(Object obj) {
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (httpSuccess(map)) {
                        dismissPrompt();
                        Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                        // The response must hold data.id; storing it lets the caller receive the
                        // new entry with its server id.
                        mDataMap.put("id", dataMap.get("id").toString());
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

    private void updateJob() {
        if (checkToast()) {
            showPrompt(R.string.ing_save);
            ResumeService.updateJob(mDataMap, new ThreadHandler.OnThreadHandlerListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void success(Object obj) {
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (httpSuccess(map)) {
                        dismissPrompt();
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

    private void del() {
        // The id may be a number or a string, since it is parsed from toString(); a value of zero
        // or less skips the request entirely.
        int id = Integer.parseInt(mDataMap.get("id").toString());
        if (id > 0) {
            showPrompt(R.string.ing_del);
            ResumeService.delJob(id, new ThreadHandler.OnThreadHandlerListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void success(Object obj) {
                    dismissPrompt();
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (httpSuccess(map)) {
                        // Result code 96 tells the caller the entry was deleted; no map is
                        // attached.
                        setResult(96);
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

    private void setJobInfo() {
        mCompany.setText(mDataMap.get("cp_name").toString());
        mCategory.setText(mDataMap.get("title").toString());
        mSb.setLength(0);
        mSb.append(mDataMap.get("work_start_date").toString()).append(" ~ ").append(mDataMap.get("work_end_date").toString());

        mTime.setText(mSb.toString());
    }

    private void setResult() {
        // Step 45 moves on to InfoEditAct with type 56 and empty content; the other modes return
        // the map under result code 90 or 91, matching the mode.
        if (type == 45) {
            Intent intent = new Intent(this, InfoEditAct.class);
            intent.putExtra("type", 56);
            intent.putExtra("registerData", (Serializable) registerData);
            intent.putExtra("content", "");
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
     * Runs the same three checks as checkToast, without toasts.
     */
    public boolean check() {
        if (mDataMap.containsKey("category") == false || TextUtils.isEmpty(mDataMap.get("category").toString())) {
            return false;
        }

        if (mDataMap.containsKey("cp_name") == false || TextUtils.isEmpty(mDataMap.get("cp_name").toString())) {
            return false;
        }

        if (mDataMap.containsKey("work_start_date") == false || TextUtils.isEmpty(mDataMap.get("work_start_date").toString())) {
            return false;
        }

        return true;
    }

    /**
     * Checks category, cp_name, then work_start_date and toasts the first one missing. category is
     * filled only by result 92, so an entry whose map lacks it fails here until a category is
     * picked.
     */
    public boolean checkToast() {
        if (mDataMap.containsKey("category") == false || TextUtils.isEmpty(mDataMap.get("category").toString())) {
            ToastUtils.makeText(this, R.string.no_category, true).show();
            return false;
        }

        if (mDataMap.containsKey("cp_name") == false || TextUtils.isEmpty(mDataMap.get("cp_name").toString())) {
            ToastUtils.makeText(this, R.string.no_cp_name, true).show();
            return false;
        }

        if (mDataMap.containsKey("work_start_date") == false || TextUtils.isEmpty(mDataMap.get("work_start_date").toString())) {
            ToastUtils.makeText(this, R.string.no_time, true).show();
            return false;
        }
        return true;
    }

    /**
     * Prefills the editor with the current title (93) or company (94); any other type opens
     * nothing.
     */
    private void getInfoEdit(int type) {
        String content = "";
        if (type == 93) {
            if (mDataMap.containsKey("title")) {
                content = mDataMap.get("title").toString();
            }
            getInfoEdit(type, content);
        } else if (type == 94) {
            if (mDataMap.containsKey("cp_name")) {
                content = mDataMap.get("cp_name").toString();
            }
            if (mDataMap.containsKey("is_invisible")) {
                // is_invisible may hold an Integer from onActivityResult or a value from the
                // caller's map, so it goes through toString() before parsing.
                getInfoEdit(type, content, Integer.parseInt(mDataMap.get("is_invisible").toString()));
            } else {
                getInfoEdit(type, content);
            }
        }
    }

    private void save() {
        // Step 45 also creates a new record; any other type makes save a no-op.
        if (type == 90) {
            addJob();
        } else if (type == 91) {
            updateJob();
        } else if (type == 45) {
            addJob();
        }

    }

    private void back() {
        if (isUp) {
            // Marks the open dialog as the save prompt so confirm() saves and cancel() leaves.
            flag = 1;
            // mConfirm是初始化的自定义对话框
            mConfirm.setContentText(R.string.confirm_save);
            mConfirm.setConfirmText(R.string.edit_save);
            mConfirm.show();
        } else {
            // Registration mode has no caller to return to, so leaving goes to MainAct.
            if (type == 45) {
                Intent intent = new Intent(this, MainAct.class);
                startActivity(intent);
                animActIn();
                finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            String start, end;
            switch (resultCode) {
                case 92:
                    isUp = true;
                    mSb.setLength(0);
                    // A category pick writes the same returned string into all five keys, title
                    // included, so it also overwrites a title set through 93.
                    mDataMap.put("category_id", data.getStringExtra("result"));
                    mDataMap.put("sub_category_id", data.getStringExtra("result"));
                    mDataMap.put("category", data.getStringExtra("result"));
                    mDataMap.put("sub_category", data.getStringExtra("result"));
                    mDataMap.put("title", data.getStringExtra("result"));
                    mCategory.setText(mDataMap.get("title").toString());
                    break;

                case 93:
                    isUp = true;
                    mDataMap.put("title", data.getStringExtra("result"));
                    mTitle.setText(mDataMap.get("title").toString());
                    break;

                case 94:
                    isUp = true;
                    // is_invisible is stored as 1 or 0 from the returned visible flag.
                    mDataMap.put("cp_name", data.getStringExtra("result"));
                    boolean isVisible = data.getBooleanExtra("visible", false);
                    if (isVisible) {
                        mDataMap.put("is_invisible", 1);
                    } else {
                        mDataMap.put("is_invisible", 0);
                    }
                    mCompany.setText(mDataMap.get("cp_name").toString());
                    break;

                case 95:
                    isUp = true;
                    start = data.getStringExtra("start");
                    end = data.getStringExtra("end");
                    mDataMap.put("work_start_date", start);
                    mDataMap.put("work_end_date", end);
                    mSb.setLength(0);
                    // For start "A" and end "B" the field shows "A ~ B"; the request uses the two
                    // separate keys.
                    mSb.append(start).append(" ~ ").append(end);
                    mTime.setText(mSb.toString());
                    break;

                default:
                    break;
            }

            mHeaderSave.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                back();
                break;
            case R.id.header_save:
                save();
                break;
            case R.id.resume_experience_category:
                // The category editor is prefilled with the current title, not the category key.
                String title = "";
                if (mDataMap.containsKey("title")) {
                    title = mDataMap.get("title").toString();
                }
                getInfoEdit(92, title);
                break;
            case R.id.resume_experience_title:
                getInfoEdit(93);
                break;
            case R.id.resume_experience_company:
                getInfoEdit(94);
                break;
            case R.id.resume_experience_time:
                Intent intent = new Intent(this, TimeAct.class);
                intent.putExtra("type", 95);
                startActivityForResult(intent, 0);
                animActAlphaIn();
                break;
            case R.id.resume_experience_del:
                // Marks the open dialog as the delete prompt; confirm() then deletes.
                flag = 2;
                // mConfirm是初始化的自定义对话框
                mConfirm.setContentText(R.string.confirm_del);
                mConfirm.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the ones in setResult and del, plays animActTranslateOut.
        animActTranslateOut();
    }

    @Override
    public void confirm() {
        // Dispatches on which prompt is open; any other flag value does nothing.
        if (flag == 1) {
            save();
        } else if (flag == 2) {
            del();
        }
    }

    @Override
    public void cancel() {
        // Declining a delete only closes the dialog and keeps the screen open; flag stays 2 until
        // back() sets it to 1.
        if (flag == 2) {// 取消删除
            return;
        }
        if (type == 45) {
            Intent intent = new Intent(this, MainAct.class);
            startActivity(intent);
            animActIn();
            finish();
        } else {
            finish();
        }
    }
}
