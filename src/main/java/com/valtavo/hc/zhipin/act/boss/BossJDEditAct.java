/*
 * Lets a boss user create or edit a job posting by editing one shared field map, mMap, which
 * arrives in the launching intent under "map" and is also the data sent back to the caller.
 * Tapping a row opens a picker, and onActivityResult writes the picked values into mMap and
 * updates that row. Saving runs checkData, then calls either JDService.create or JDService.edit
 * depending on the intent's "type" extra. A successful edit returns the map and closes the screen.
 * A successful create stores the new id and opens a share screen.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.dialog.OkOrCancelDialog;
import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.EditJobView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

public class BossJDEditAct extends BaseAct implements
        View.OnClickListener, ConfirmDialog.OnConfirmDialogListener {

    private ImageView mBaseBack;
    private TextView mBaseTitle;
    private TextView mSave;

    private EditJobView mJobCls;
    private EditJobView mJobName;
    private EditJobView mSalary;
    private EditJobView mYear;
    private EditJobView mEducation;
    private EditJobView mCity;
    private EditJobView mJobRequire;

    private ConfirmDialog mConfirm;
    /**
     * Set by any field change in onActivityResult; when true, leaving through back or the header
     * arrow asks for confirmation instead of closing.
     */
    private boolean isUp;

    /**
     * Job record shared by every step: filled from the intent, changed by picker results, checked
     * by checkData, sent to the service and returned through setResult.
     */
    private Map<String, Object> mMap;
    /**
     * 40 means a new job and 41 means editing an existing one; the same value is used as the
     * result code passed to setResult.
     */
    private int type;

    // 提交JD时上传的字段
    private String[] mColumns = {
            "id", "category_id", "sub_category_id", "title",
            "salary_id", "work_year_id", "education_id",
            "work_content", "city_id", "province_id"};

    private Map<String, Object> mUserMap;
    private OkOrCancelDialog mDialog;

    /**
     * One reused buffer for building the three share strings; it is cleared with setLength(0)
     * before each one.
     */
    private StringBuffer mSb;
    private SharedPreferences mSharedPreferences;
    /**
     * Read from the launching intent and saved to preferences only after a job is created
     * successfully.
     */
    private boolean isGoRs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boss_edit_public_job);
        closeSwipeBack();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The profile is reloaded on every resume, so returning from BossUserInfoAct checks the
        // completeness flag again.
        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);
        // The prompt appears only when "is_fill_boss" is present and is not 1; if the key is
        // missing, the user is not prompted.
        if (mUserMap.containsKey("is_fill_boss")
                && 1 != Integer.parseInt(mUserMap.get("is_fill_boss")
                .toString())) {
            showDialog();
        }
    }

    private void showDialog() {
        mDialog.setTitle("基本信息尚不完整，前去完善");
        mDialog.setOkStr("完善");
        mDialog.setOnOkListener(view -> {
            mDialog.dismiss();
            startActivity(new Intent(BossJDEditAct.this, BossUserInfoAct.class));
        });
        mDialog.setOnCancelListener((View.OnClickListener) view -> {
            mDialog.dismiss();
            finish();
        });
        // Not cancelable, so the user must either go and complete the profile or leave this screen
        // through the cancel button.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        mSharedPreferences = getSharedPreferences("boosTourist", MODE_PRIVATE);
        isGoRs = getIntent().getBooleanExtra("isGoRs", false);

        mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
        mDialog = new OkOrCancelDialog(this, false);
        mSb = new StringBuffer();

        mBaseBack = (ImageView) findViewById(R.id.header_back);
        mBaseTitle = (TextView) findViewById(R.id.header_title);
        mSave = (TextView) findViewById(R.id.boss_edit_bottom);

        mJobCls = (EditJobView) findViewById(R.id.boss_edit_cls);
        mJobName = (EditJobView) findViewById(R.id.boss_edit_job_name);
        mSalary = (EditJobView) findViewById(R.id.boss_edit_salary);
        mYear = (EditJobView) findViewById(R.id.boss_edit_year);
        mEducation = (EditJobView) findViewById(R.id.boss_edit_education);
        mCity = (EditJobView) findViewById(R.id.boss_edit_city);
        mJobRequire = (EditJobView) findViewById(R.id.boss_edit_job_require);

        mBaseBack.setOnClickListener(this);

        mJobCls.setOnClickListener(this);
        mJobName.setOnClickListener(this);
        mSalary.setOnClickListener(this);
        mYear.setOnClickListener(this);
        mEducation.setOnClickListener(this);
        mCity.setOnClickListener(this);
        mJobRequire.setOnClickListener(this);

        mSave.setOnClickListener(this);

        mConfirm.setOnConfirmDialogListener(this);
        mConfirm.setContentText(R.string.confirm_save);
        mConfirm.setConfirmText(R.string.edit_save);

        setInfo();
    }

    private void setInfo() {
        Intent intent = getIntent();
        mMap = (Map<String, Object>) intent.getSerializableExtra("map");
        // The "cp" and "user" entries are removed so they are neither submitted nor returned in
        // the result map.
        if (mMap.containsKey("cp")) {
            mMap.remove("cp");
        }
        if (mMap.containsKey("user")) {
            mMap.remove("user");
        }
        type = intent.getIntExtra("type", -1);
        if (type == 40) {
            mBaseTitle.setText(R.string.public_new_job);
        } else if (type == 41) {
            mBaseTitle.setText(R.string.public_job_edit);
            // When editing, the category row and the job name row both show the stored title.
            mJobCls.setText(mMap.get("title").toString());
            mJobName.setText(mMap.get("title").toString());
            mSalary.setText(mMap.get("salary").toString());
            mYear.setText(mMap.get("work_year").toString());
            mEducation.setText(mMap.get("education").toString());
            mCity.setText(mMap.get("city").toString());
            String require = mMap.get("work_content").toString();
            // Only a fixed marker string is shown, never the requirement text; an empty
            // requirement leaves the row as it was.
            if (!TextUtils.isEmpty(require)) {
                mJobRequire.setText(R.string.job_is_writed);
            }
        }
    }

    private void save() {
        // The progress prompt is shown only after validation passes; each service callback later
        // dismisses it.
        if (checkData()) {
            showPrompt(R.string.ing_save);
            if (type == 41) {
                edit();
            } else if (type == 40) {
                create();
            }
        }
    }

    private void create() {
        // Both create and edit pass the full mMap together with mColumns, the list of fields named
        // for upload.
        Map<String, Object> map = checkUpdateInfo(mMap, mColumns);
        JDService.create(map, new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object result) {
                Log.e("----", "success: " + result.toString());
                dismissPrompt();
                Map<String, Object> map = (Map<String, Object>) result;
                if (httpSuccess(map)) {

                    // The isGoRs flag from the intent is kept in the "boosTourist" preferences
                    // once a job actually exists.
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("isGoRs", isGoRs);
                    editor.apply();

                    Map<String, Object> dataMap = (Map<String, Object>) map
                            .get("data");
                    // The server-assigned id is stored as a string in mMap so that the returned
                    // map and the share URL both carry it.
                    mMap.put("id", dataMap.get("id").toString());
                    Intent data = new Intent();
                    data.putExtra("map", (Serializable) mMap);
                    setResult(type, data);
                    // Unlike edit, a successful create does not close this screen; it opens the
                    // success screen with request code 0, and that screen can close this one by
                    // returning result code 47.
                    goJDSuccess();
                }
            }

            @Override
            public void failure() {
                Log.e("----", "failure: ");
                dismissPrompt();
                httpFailure();
            }
        });
    }

    private void goJDSuccess() {
        Share share = new Share();
        share.setCircle(true);
        Map<String, Object> userMap = UserInfoMapUtils.getInstance()
                .getUserMap();
        // The title is built as company sub-name, user name, then the job title. For example, "A"
        // + "B" + title "Dev" gives "AB，正在寻找Dev岗位".
        mSb.setLength(0);
        mSb.append(userMap.get("cp_sub_name").toString())
                .append(userMap.get("name").toString())
                .append("，正在寻找")
                .append(mMap.get("title").toString())
                .append("岗位");
        share.setTitle(mSb.toString());
        mSb.setLength(0);
        mSb.append("我是")
                .append(userMap.get("cp_sub_name").toString())
                .append(userMap.get("name"))
                .append("，邀请你加入")
                .append("\n求自荐、求转发");
        share.setDescription(mSb.toString());
        mSb.setLength(0);
        // The share link is the fixed service path followed by the new job's id as a query
        // parameter.
        mSb.append("https://api.jobshare.example/v1/")
                .append("share/jd?id=")
                .append(mMap.get("id").toString());
        share.setUrl(mSb.toString());
        Intent intent = new Intent(BossJDEditAct.this,
                BossJDCreateSuccessAct.class);
        intent.putExtra("share", share);
        startActivityForResult(intent, 0);
        animActIn();
    }

    private void edit() {
        Map<String, Object> map = checkUpdateInfo(mMap, mColumns);
        JDService.edit(map, new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object result) {
                dismissPrompt();
                Map<String, Object> map = (Map<String, Object>) result;
                if (httpSuccess(map)) {
                    Intent data = new Intent();
                    data.putExtra("map", (Serializable) mMap);
                    setResult(type, data);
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

    /**
     * Fields are checked in a fixed order: category, salary, work_year, education, city,
     * work_content. Only the first missing or empty field triggers a toast, so at most one message
     * appears per attempt. The category check uses the display name "category", not "category_id".
     */
    public boolean checkData() {
        boolean usable = true;
        if (!mMap.containsKey("category")
                || TextUtils.isEmpty(mMap.get("category").toString())) {
            usable = false;
            ToastUtils.makeText(BossJDEditAct.this, R.string.no_category, true)
                    .show();
        } else if (!mMap.containsKey("salary")
                || TextUtils.isEmpty(mMap.get("salary").toString())) {
            usable = false;
            ToastUtils.makeText(BossJDEditAct.this, R.string.no_salary, true)
                    .show();
        } else if (!mMap.containsKey("work_year")
                || TextUtils.isEmpty(mMap.get("work_year").toString())) {
            usable = false;
            ToastUtils.makeText(BossJDEditAct.this, R.string.no_work_year, true)
                    .show();
        } else if (!mMap.containsKey("education")
                || TextUtils.isEmpty(mMap.get("education").toString())) {
            usable = false;
            ToastUtils.makeText(BossJDEditAct.this, R.string.no_education, true)
                    .show();
        } else if (!mMap.containsKey("city")
                || TextUtils.isEmpty(mMap.get("city").toString())) {
            usable = false;
            ToastUtils.makeText(BossJDEditAct.this, R.string.no_city, true)
                    .show();
        } else if (!mMap.containsKey("work_content")
                || TextUtils.isEmpty(mMap.get("work_content").toString())) {
            usable = false;
            ToastUtils.makeText(BossJDEditAct.this, R.string.no_work_content, true)
                    .show();
        }
        // After a successful check, missing counters default to 0 so the returned map always
        // contains both of them; existing values are left unchanged.
        if (usable) {
            if (!mMap.containsKey("browser_num")) {
                mMap.put("browser_num", 0);
            }
            if (!mMap.containsKey("favorite_num")) {
                mMap.put("favorite_num", 0);
            }
        }
        return usable;
    }


    /**
     * Type 2 prefills the editor with the current title; any other type (in practice 6) prefills
     * it with work_content. An empty string is used when the key is absent.
     */
    private void getInfoEdit(int type) {
        String content = "";
        if (type == 2) {
            if (mMap.containsKey("title")) {
                content = mMap.get("title").toString();
            }
        } else {
            if (mMap.containsKey("work_content")) {
                content = mMap.get("work_content").toString();
            }
        }
        getInfoEdit(type, content);
    }

    private void isUpdate() {
        if (isUp) {
            mConfirm.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        // Each row passes a number to a BaseAct launcher, and onActivityResult handles that same
        // number as the result code under request code 0: 1 category, 2 job name, 3 salary, 4 work
        // year, 5 education, 6 requirement, 7 city.
        switch (v.getId()) {
            case R.id.boss_edit_cls:
                String title = "";
                if (mMap.containsKey("title")) {
                    title = mMap.get("title").toString();
                }
                getCategoryInfo(1, title);
                break;
            case R.id.boss_edit_job_name:
                getInfoEdit(2);
                break;
            case R.id.boss_edit_salary:
                getInfoList(3);
                break;
            case R.id.boss_edit_year:
                getInfoList(4);
                break;
            case R.id.boss_edit_education:
                getInfoList(5);
                break;
            case R.id.boss_edit_city:
                // The city picker always starts with an empty preset, whereas the category picker
                // is given the current title.
                getCityInfo(7, "");
                break;
            case R.id.boss_edit_job_require:
                getInfoEdit(6);
                break;
            case R.id.boss_edit_bottom:
                save();
                break;
            case R.id.header_back:
                isUpdate();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // cls
        if (requestCode == 0 && resultCode == 1) {
            isUp = true;
            // The category result sets the parent and child names and ids, and also replaces the
            // title with the picker's "result" value.
            mMap.put("category", data.getStringExtra("pName"));
            mMap.put("sub_category", data.getStringExtra("cName"));
            mMap.put("category_id", data.getStringExtra("pId"));
            mMap.put("sub_category_id", data.getStringExtra("cId"));
            mMap.put("title", data.getStringExtra("result"));
            mJobCls.setText(mMap.get("title").toString());

            // job_name
        } else if (requestCode == 0 && resultCode == 2) {
            isUp = true;
            mMap.put("title", data.getStringExtra("result"));
            mJobName.setText(mMap.get("title").toString());

            // salary
        } else if (requestCode == 0 && resultCode == 3) {
            isUp = true;
            mMap.put("salary", data.getStringExtra("result"));
            mMap.put("salary_id", data.getStringExtra("id"));
            mSalary.setText(mMap.get("salary").toString());

            // work_year
        } else if (requestCode == 0 && resultCode == 4) {
            isUp = true;
            mMap.put("work_year", data.getStringExtra("result"));
            mMap.put("work_year_id", data.getStringExtra("id"));
            mYear.setText(mMap.get("work_year").toString());

            // education
        } else if (requestCode == 0 && resultCode == 5) {
            isUp = true;
            mMap.put("education", data.getStringExtra("result"));
            mMap.put("education_id", data.getStringExtra("id"));
            mEducation.setText(mMap.get("education").toString());

            // job_require
        } else if (requestCode == 0 && resultCode == 6) {
            isUp = true;
            String result = data.getStringExtra("result");
            mMap.put("work_content", result);
            // An empty requirement clears the row; otherwise the row shows the fixed "written"
            // marker and the full text stays only in mMap.
            if (TextUtils.isEmpty(result)) {
                mJobRequire.setText(result);
            } else {
                mJobRequire.setText(getResources().getString(R.string.job_is_writed));
            }

            // city
        } else if (requestCode == 0 && resultCode == 7) {
            isUp = true;
            // Both the province and city names and ids are stored, but the row displays only the
            // city name.
            mMap.put("province", data.getStringExtra("pName"));
            mMap.put("city", data.getStringExtra("cName"));
            mMap.put("province_id", data.getStringExtra("pId"));
            mMap.put("city_id", data.getStringExtra("cId"));
            mCity.setText(mMap.get("city").toString());
        } else if (requestCode == 0 && resultCode == 47) {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the header arrow, so unsaved changes
        // trigger the confirm dialog instead of closing right away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isUpdate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every close path, including dialog cancels and the result-47 return, goes through here
        // and so plays the exit animation.
        super.finish();
        animActOut();
    }

    @Override
    public void confirm() {
        // Confirming the unsaved-changes dialog saves instead of leaving, so validation may still
        // stop the user on this screen.
        save();
    }

    @Override
    public void cancel() {
        // Cancelling the unsaved-changes dialog closes the screen and discards the changes.
        finish();
    }
}
