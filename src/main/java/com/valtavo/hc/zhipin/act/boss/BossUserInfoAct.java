/*
 * Shows an employer user's personal and company profile on a two-page ViewFlipper and saves edits
 * back to the server. onCreate reads the intent extras, and init binds the views and ends with
 * getUserInfo, which fills mDataMap; initUserInfo then populates the fields and snapshots them in
 * mSbOld. Field editors, pickers and image screens are all started with REQUEST_CODE, and
 * onActivityResult writes their results into mDataMap, keyed by resultCode; uploaded images come
 * back through getResult. updateUserInfo validates, sends the mColumns keys and either launches a
 * ZXing scan for web login or caches the user and finishes. Back navigation goes through setBack,
 * which pages back or compares snapshots and may show the save dialog.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.ImagesAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.PermissionsActivity;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.TagAct;
import com.valtavo.hc.zhipin.act.WebScanLoginAct;
import com.valtavo.hc.zhipin.act.worker.LocationActivity;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.service.ResumeService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.AvatarUtils;
import com.valtavo.hc.zhipin.util.FileCameraUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.JsonUtils;
import com.valtavo.hc.zhipin.util.PermissionsChecker;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.EditJobView2;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.valtavo.hc.zhipin.view.PersonalAvatarView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.liu.chat.entity.User;
import com.liu.chat.service.IMClientService;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Registers itself in init as the click, reload, image upload and confirm-dialog listener, so each
 * callback below is reached through this single instance.
 */
public class BossUserInfoAct extends BaseAct implements View.OnClickListener, LoadingView.OnErrorReloadListener, AvatarUtils.OnUploadImageListener, ConfirmDialog.OnConfirmDialogListener {

    private EditText mName;
    private EditText mPosition;
    private EditText mCompanyEmail;
    private EditText mCompany;
    private EditText mCompanyName2;
    private EditText mCompanySimple;
    private EditJobView2 mCompanySize;
    private EditJobView2 mCompanyStage;
    private EditJobView2 mCompanyAddress;
    private EditJobView2 mCompanyIntro;
    private EditJobView2 mCompanyTag;
    private PersonalAvatarView mAvatar;
    private ImageView mLogo;
    private LinearLayout mLlLogo;
    private LoadingView mLoading;
    private Button mSave;
    private Button mNext;
    private ViewFlipper mViewFlipper;
    private TextView mBaseTitle;
    private ImageView mBaseBack;
    /**
     * Keys handed to checkUpdateInfo when saving; mDataMap also holds cp_size and is_auth, which
     * are not in this list and are therefore not sent.
     */
    private String[] mColumns = new String[]{
            "avatar", "name", "title", "cp_sub_name", "cp_size_id", "cp_dvlp", "cp_name", "cp_logo", "cp_address",
            "cp_lat", "cp_lon", "cp_intr", "tag_boss", "is_fill_boss", "email"
    };
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Cached user info from UserInfoMapUtils; after a save it absorbs mDataMap and is written back
     * to shared preferences under "user_info".
     */
    private Map<String, Object> mUserMap;
    /**
     * The server's "data" map, set only when getUserInfo gets ret 0; the click and result handlers
     * read and write it, so they assume the load has finished.
     */
    private Map<String, Object> mDataMap;
    /**
     * One-element list reused for each upload; it is cleared before every add so uploadImg always
     * receives exactly the newest bitmap.
     */
    private List<Bitmap> mBitmaps;
    private AvatarUtils mUtils;
    /**
     * Tag list as loaded from the server; once TagAct answers, mDataMap's tag_boss holds a string
     * instead and this list is no longer what gets sent.
     */
    private List<Map<String, Object>> mTags;
    private ConfirmDialog mConfirm;
    /**
     * Scratch buffer for the tag count label, reset with setLength(0) before each use.
     */
    private StringBuffer mSb;
    /**
     * Name, position, email, company name and short name concatenated right after loading;
     * isUpdate compares it with mSbNew to detect unsaved text edits.
     */
    private StringBuffer mSbOld;
    private StringBuffer mSbNew;
    /**
     * Set just before ImagesAct opens so getResult knows whether the uploaded URL becomes cp_logo
     * or avatar.
     */
    private boolean isLogo;
    /**
     * True while the second (company) page is shown after Next; it decides what back does and
     * which company name field checkData reads.
     */
    private boolean isCompanyInfo;
    /**
     * Set by any returned edit or finished upload and never cleared here, so once true, leaving
     * always asks whether to save.
     */
    private boolean isUp;
    /**
     * Comes from the intro editor's result; while true and isGoBack is false, a save skips
     * checkData and ends in a QR scan instead of finishing.
     */
    private boolean isCamera;
    private Uri uri;
    private boolean isTakePic;
    /**
     * Set to true right before the scan starts, so a later save in the same screen takes the
     * normal caching path.
     */
    private boolean isGoBack;
    /**
     * Once TagAct has answered, tag_boss holds TagAct's string, so updateUserInfo leaves it
     * unconverted and the tag click parses it as JSON.
     */
    private boolean isBackFromTag;
    private boolean isNewUser;
    private boolean isFormSelect;
    /**
     * Intent extra; 161 opens directly on the company page and also makes checkData and isUpdate
     * use the second-page company name.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boss_personal_info);
        closeSwipeBack();
        // Turns on the analytics agent's debug mode and per-activity duration tracking; onResume
        // and onPause report the matching lifecycle events.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(true);
        isNewUser = getIntent().getBooleanExtra("isNewUser", false);
        isFormSelect = getIntent().getBooleanExtra("isFormSelect", false);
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
     * Binds every view and listener before its last step, getUserInfo, since the load callbacks
     * write into these views.
     */
    private void init() {
        mPermissionsChecker = new PermissionsChecker(this);
        type = getIntent().getIntExtra("type", 0);
        mSb = new StringBuffer();
        mSbNew = new StringBuffer();
        mSbOld = new StringBuffer();
        mConfirm = new ConfirmDialog(BossUserInfoAct.this, R.style.prompt_dialog);
        mUtils = new AvatarUtils(BossUserInfoAct.this);
        mBitmaps = new ArrayList<Bitmap>();
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
        mBaseBack = (ImageView) findViewById(R.id.header_back);
        mLogo = (ImageView) findViewById(R.id.iv_company_logo);
        mLlLogo = (LinearLayout) findViewById(R.id.ll_company_logo);
        mBaseTitle = (TextView) findViewById(R.id.header_title);
        mSave = (Button) findViewById(R.id.boss_personal_info_bottom);
        mNext = (Button) findViewById(R.id.boss_personal_info_next);
        mAvatar = (PersonalAvatarView) findViewById(R.id.boss_personal_info_avatar);
        mLoading = (LoadingView) findViewById(R.id.boss_personal_info_loading);
        mName = (EditText) findViewById(R.id.et_name);
        mPosition = (EditText) findViewById(R.id.et_position);
        mCompanyEmail = (EditText) findViewById(R.id.et_company_email);
        mCompany = (EditText) findViewById(R.id.et_company_name);
        mCompanyName2 = (EditText) findViewById(R.id.et_company_name2);
        mCompanySimple = (EditText) findViewById(R.id.et_company_simple_name);
        // Moves each cursor to the end of any layout-provided text; initUserInfo repeats this once
        // the real values are set.
        mName.setSelection(mName.getText().length());
        mPosition.setSelection(mPosition.getText().length());
        mCompanyEmail.setSelection(mCompanyEmail.getText().length());
        mCompany.setSelection(mCompany.getText().length());
        mCompanyName2.setSelection(mCompanyName2.getText().length());
        mCompanySimple.setSelection(mCompanySimple.getText().length());
        // Each text field switches its alignment between the empty and filled states as the user
        // types.
        setTextChangedListener(mName);
        setTextChangedListener(mPosition);
        setTextChangedListener(mCompanyEmail);
        setTextChangedListener(mCompany);
        setTextChangedListener(mCompanyName2);
        setTextChangedListener(mCompanySimple);
        mCompanySize = (EditJobView2) findViewById(R.id.boss_personal_info_company_size);
        mCompanyStage = (EditJobView2) findViewById(R.id.boss_personal_info_company_stage);
        mCompanyAddress = (EditJobView2) findViewById(R.id.boss_personal_info_company_address);
        mCompanyIntro = (EditJobView2) findViewById(R.id.boss_personal_info_company_intro);
        mCompanyTag = (EditJobView2) findViewById(R.id.boss_personal_info_company_tag);
        mCompanyEmail.setOnClickListener(this);
        mBaseBack.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mName.setOnClickListener(this);
        mPosition.setOnClickListener(this);
        mCompanySimple.setOnClickListener(this);
        mCompanySize.setOnClickListener(this);
        mCompanyStage.setOnClickListener(this);
        mCompany.setOnClickListener(this);
        mCompanyName2.setOnClickListener(this);
        mCompanyAddress.setOnClickListener(this);
        mCompanyIntro.setOnClickListener(this);
        mCompanyTag.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mLlLogo.setOnClickListener(this);
        mUtils.setOnUploadImageListener(this);
        mLoading.setOnErrorReloadListener(this);
        mConfirm.setOnConfirmDialogListener(this);
        // This dialog is the save prompt that isUpdate shows; its buttons lead to confirm() and
        // cancel() below.
        mConfirm.setConfirmText(R.string.edit_save);
        mConfirm.setContentText(R.string.confirm_save);
        // 161: open directly on the company info page
        if (type == 161) {
            mViewFlipper.setDisplayedChild(1);
            mBaseTitle.setText(R.string.company_info);
        } else {
            mBaseTitle.setText(R.string.self_info_);
        }
        getUserInfo();
    }

    /**
     * Only afterTextChanged acts: an empty field is start-aligned with RTL direction, a filled one
     * end-aligned with LTR, so typing the first character moves the text to the end side and
     * clearing it moves it back.
     */
    private void setTextChangedListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    editText.setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    editText.setTextDirection(View.TEXT_DIRECTION_LTR);
                }

            }
        });
    }

    /**
     * Read and written by the camera save path in updateUserInfo and onActivityResult.
     */
    public boolean isGoBack() {
        return isGoBack;
    }

    public void setGoBack(boolean isGoBack) {
        this.isGoBack = isGoBack;
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The loading view stays visible until the request answers; on failure it switches to its
        // error state, and reload() calls this method again.
        mLoading.setVisibility(View.VISIBLE);
        // The uid is taken from cached user info and parsed as an int; a missing or non-numeric
        // uid throws before any request is made.
        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(BossUserInfoAct.this);
        UserService.getUserInfo(Integer.parseInt(mUserMap.get("uid").toString()),
                new ThreadHandler.OnThreadHandlerListener() {
                    @Override
                    public void success(Object obj) {
                        mLoading.setVisibility(View.GONE);
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) obj;
                        int ret = Integer.parseInt(map.get("ret").toString());
                        // A ret of 0 means success. Any other value shows the server's msg, leaves
                        // mDataMap unset and shows the error state so the data can be reloaded.
                        if (ret == 0) {
                            mDataMap = (Map<String, Object>) map.get("data");
                            initUserInfo();
                        } else {
                            ToastUtils.makeText(BossUserInfoAct.this, map.get("msg").toString(), true).show();
                            mLoading.setVisibility(View.VISIBLE);
                            mLoading.loadingDataError();
                        }
                    }

                    @Override
                    public void failure() {
                        mLoading.loadingDataError();
                    }
                });
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        // A nonzero is_auth locks the three company name fields and grays them out; zero leaves
        // them editable, and setCacheUser later opens the audit screen.
        if (Integer.parseInt(mDataMap.get("is_auth").toString()) != 0) {
            mCompany.setEnabled(false);
            mCompany.setTextColor(ContextCompat.getColor(this, R.color.gray_light));
            mCompanyName2.setEnabled(false);
            mCompanyName2.setTextColor(ContextCompat.getColor(this, R.color.gray_light));
            mCompanySimple.setEnabled(false);
            mCompanySimple.setTextColor(ContextCompat.getColor(this, R.color.gray_light));
        }
        // For new users, fixed default avatar and logo URLs replace the server values before
        // display, so these are also what gets saved unless an upload replaces them.
        if (isNewUser) {
            mDataMap.put("avatar", "http://images.example/6426_adfd3d33a902fa5f4500.jpeg");
            mDataMap.put("cp_logo", "http://upload.example/2800_6858050c8af716d4f887.jpeg");
        }
        // Each key read from here on must be present in the server data; a missing one makes
        // toString throw a NullPointerException.
        String uri = mDataMap.get("avatar").toString();
        if (!TextUtils.isEmpty(uri)) {
            ImageLoaderUtils.getInstance().displayAvatar(BossUserInfoAct.this, uri, mAvatar.getAvatar());
        }
        String logoUri = mDataMap.get("cp_logo").toString();
        if (!TextUtils.isEmpty(logoUri)) {
            ImageLoaderUtils.getInstance().displayAvatar2(BossUserInfoAct.this, logoUri, mLogo);
        }
        mName.setText(mDataMap.get("name").toString());
        mPosition.setText(mDataMap.get("title").toString());
        mCompanySimple.setText(mDataMap.get("cp_sub_name").toString());
        mCompanySize.setText(mDataMap.get("cp_size").toString());
        mCompany.setText(mDataMap.get("cp_name").toString());
        // Both company name fields start from cp_name; the Next button and setBack copy the text
        // between them when the page changes.
        mCompanyName2.setText(mDataMap.get("cp_name").toString());
        mCompanyAddress.setText(mDataMap.get("cp_address").toString());
        mCompanyEmail.setText(mDataMap.get("email").toString());
        mSbOld.append(mName.getText()).append(mPosition.getText()).append(mCompanyEmail.getText()).append(mCompany.getText()).append(mCompanySimple.getText());
        mName.setSelection(mDataMap.get("name").toString().length());
        mPosition.setSelection(mDataMap.get("title").toString().length());
        mCompanyEmail.setSelection(mDataMap.get("email").toString().length());
        mCompany.setSelection(mDataMap.get("cp_name").toString().length());
        mCompanyName2.setSelection(mDataMap.get("cp_name").toString().length());
        mCompanySimple.setSelection(mDataMap.get("cp_sub_name").toString().length());
        // tag_boss arrives as a list of maps; three tags give the label "3" followed by the
        // tag_num string, and an empty list leaves the label blank.
        mTags = (List<Map<String, Object>>) mDataMap.get("tag_boss");
        int size = mTags.size();
        if (size > 0) {
            mSb.setLength(0);
            mSb.append(size).append(getResources().getString(R.string.tag_num));
            mCompanyTag.setText(mSb.toString());
        }
        // The intro text is set, then replaced by the job_is_writed marker when non-empty, so the
        // field shows whether an intro exists rather than the intro itself.
        String intro = mDataMap.get("cp_intr").toString();
        mCompanyIntro.setText(intro);
        if (!TextUtils.isEmpty(intro)) {
            mCompanyIntro.setText(R.string.job_is_writed);
        }
    }

    /**
     * 修改用户信息
     */
    private void updateUserInfo() {
        // Because && binds before ||, saving goes ahead either on the camera path from the intro
        // editor, where checkData is skipped entirely, or when checkData passes.
        if (isCamera && !isGoBack() || checkData()) {
            showPrompt(R.string.ing_save);
            // Until TagAct answers, tag_boss is the server list, and getSelectResult converts
            // mTags for the request; afterwards TagAct's string is already in place.
            if (!isBackFromTag) {
                mDataMap.put("tag_boss", getSelectResult(mTags));
            }
            // Restricts the request to the mColumns keys taken from mDataMap.
            Map<String, Object> map = checkUpdateInfo(mDataMap, mColumns);
            UserService.updateUserInfo(map, new ThreadHandler.OnThreadHandlerListener() {
                @Override
                public void success(Object obj) {
                    // The email is pushed to the IM client before httpSuccess is checked, so it
                    // happens whenever the request answers.
                    IMClientService.getInstance().setEmail(mDataMap.get("email").toString());
                    dismissPrompt();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (httpSuccess(map)) {
                        // Camera path: marks isGoBack, then starts a ZXing scan of all code types
                        // with WebScanLoginAct as the capture screen; the scan comes back through
                        // the last branch of onActivityResult, which calls WebLogin.
                        if (isCamera && !isGoBack()) {
                            setGoBack(true);
                            IntentIntegrator integrator = new IntentIntegrator(BossUserInfoAct.this);
                            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                                    .setPrompt("\u5728\u7535\u8111\u6d4f\u89c8\u5668\u4e2d\u6253\u5f00 \n www.web.example/a \n \u5e76\u626b\u63cf\u9875\u9762\u4e2d\u7684\u4e8c\u7ef4\u7801\u767b\u5f55\u7f51\u9875\u7248\u64cd\u4f5c")
                                    .setCaptureActivity(WebScanLoginAct.class)
                                    .initiateScan();
                        } else {
                            // Normal path: caching the user also finishes this activity.
                            setCacheUser();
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
     * Updates the in-memory IM user's avatar and name, merges the edits into the cached user map
     * as role 2 and non-tourist, persists it, broadcasts, sets result 30 and finishes.
     */
    private void setCacheUser() {
        String avatar = mDataMap.get("avatar").toString();
        String name = mDataMap.get("name").toString();
        User user = IMClientService.getInstance().getUser();
        if (user != null) {
            user.setAvatar(avatar);
            user.setName(name);
        }
        // putAll overwrites cached entries with the edited values; cached keys absent from
        // mDataMap keep their old values.
        mUserMap.putAll(mDataMap);
        mUserMap.put("current_role", 2);
        mUserMap.put("isTourist", false);
        SharedPreferencesUtils.write(mUserMap, BossUserInfoAct.this, "user_info");
        sendBroadcast();
        setResult(30);
        // An is_auth of "0" also opens BossInfoAuditAct, passing isFormSelect along, before this
        // activity finishes.
        if (mUserMap.containsKey("is_auth") && ("0".equals(mUserMap.get("is_auth").toString()))) {
            Intent intent = new Intent(BossUserInfoAct.this, BossInfoAuditAct.class);
            intent.putExtra("isFormSelect", isFormSelect);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 检查填写的资料是否完整
     */
    private boolean checkData() {
        // Copies the five text fields into mDataMap as Editable objects, whose toString gives
        // their text, then checks fields in a fixed order and toasts only the first one that
        // fails.
        boolean ret = false;
        mDataMap.put("name", mName.getText());
        mDataMap.put("title", mPosition.getText());
        mDataMap.put("email", mCompanyEmail.getText());
        // The company name comes from the second-page field while that page is shown or was opened
        // with 161; otherwise it comes from the first-page field.
        if (isCompanyInfo || type == 161) {
            mDataMap.put("cp_name", mCompanyName2.getText());
        } else {
            mDataMap.put("cp_name", mCompany.getText());
        }
        mDataMap.put("cp_sub_name", mCompanySimple.getText());
        if (TextUtils.isEmpty(mDataMap.get("name").toString())) {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.no_name, true).show();
        } else if (TextUtils.isEmpty(mDataMap.get("title").toString())) {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.no_position, true).show();
        } else if (TextUtils.isEmpty(mDataMap.get("cp_sub_name").toString())) {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.no_cp_sub_name, true).show();
        } else if (TextUtils.isEmpty(mDataMap.get("cp_size").toString())) {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.no_cp_size, true).show();
        } else if (TextUtils.isEmpty(mDataMap.get("cp_name").toString())) {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.no_cp_name, true).show();
        } else if (TextUtils.isEmpty(mDataMap.get("cp_address").toString())) {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.no_cp_address, true).show();
        } else if (TextUtils.isEmpty(mDataMap.get("cp_intr").toString())) {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.no_cp_intr, true).show();
        } else if (TextUtils.isEmpty(mDataMap.get("email").toString())) {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.no_email, true).show();
        } else if (!mDataMap.get("email").toString().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$")) {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.email_not_ok, true).show();
        } else {
            // Marks the profile as filled; is_fill_boss is among the keys sent with the update.
            mDataMap.put("is_fill_boss", 1);
            ret = true;
        }
        return ret;
    }

    /**
     * Looks up the current value for an edit code, using "" when the key is absent or the code is
     * unknown, and passes it trimmed to the two-argument getInfoEdit. Codes 10, 11, 12, 14, 15, 16
     * and 19 match the resultCode branches in onActivityResult.
     */
    private void getInfoEdit(int type) {
        String data = "";
        if (type == 10) {
            if (mDataMap.containsKey("name")) {
                data = mDataMap.get("name").toString();
            }
        } else if (type == 11) {
            if (mDataMap.containsKey("title")) {
                data = mDataMap.get("title").toString();
            }
        } else if (type == 12) {
            if (mDataMap.containsKey("cp_sub_name")) {
                data = mDataMap.get("cp_sub_name").toString();
            }
        } else if (type == 14) {
            if (mDataMap.containsKey("cp_name")) {
                data = mDataMap.get("cp_name").toString();
            }
        } else if (type == 15) {
            if (mDataMap.containsKey("cp_address")) {
                data = mDataMap.get("cp_address").toString();
            }
        } else if (type == 16) {
            if (mDataMap.containsKey("cp_intr")) {
                data = mDataMap.get("cp_intr").toString();
            }
        } else if (type == 19) {
            if (mDataMap.containsKey("email")) {
                data = mDataMap.get("email").toString();
            }
        }
        getInfoEdit(type, data.trim());
    }

    /**
     * 信息是否修改
     */
    private void isUpdate() {
        // Built in the same order as mSbOld, taking the second-page company name when opened with
        // 161. The dialog opens if the text differs or if isUp was already set by a returned edit
        // or upload.
        mSbNew.append(mName.getText()).append(mPosition.getText()).append(mCompanyEmail.getText()).append(type == 161 ? mCompanyName2.getText() : mCompany.getText()).append(mCompanySimple.getText());
        if (!mSbNew.toString().equals(mSbOld.toString())) {
            isUp = true;
        }
        if (isUp) {
            mConfirm.show();
        } else {
            // Nothing changed: isFormSele may open MainAct as a tourist before this activity
            // finishes.
            isFormSele();
            finish();
        }
    }

    /**
     * Only when the screen was entered with isFormSelect: leaving without saving stores isTourist
     * true in the cached info and opens MainAct.
     */
    private void isFormSele() {
        if (isFormSelect) {
            mUserMap.put("isTourist", true);
            SharedPreferencesUtils.write(mUserMap, BossUserInfoAct.this, "user_info");
            Intent intent = new Intent(BossUserInfoAct.this, MainAct.class);
            startActivity(intent);
            animActIn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every editor, picker, permission and image screen here is started with REQUEST_CODE 0,
        // so within this branch the resultCode selects which field changed.
        if (requestCode == REQUEST_CODE) {
            String result;
            if (resultCode == 10) {
                isUp = true;
                result = data.getStringExtra("result");
                mDataMap.put("name", result);
                mName.setText(result);
            } else if (resultCode == 11) {
                isUp = true;
                result = data.getStringExtra("result");
                mDataMap.put("title", result);
                mPosition.setText(result);
            } else if (resultCode == 19) {
                isUp = true;
                result = data.getStringExtra("result");
                mDataMap.put("email", result);
                mCompanyEmail.setText(result);
            } else if (resultCode == 12) {
                isUp = true;
                result = data.getStringExtra("result");
                mDataMap.put("cp_sub_name", result);
                mCompanySimple.setText(result);
            } else if (resultCode == 13) {
                isUp = true;
                // The size result brings both display text and an id; only cp_size_id is in
                // mColumns and gets sent, while cp_size feeds the label and checkData.
                result = data.getStringExtra("result");
                String id = data.getStringExtra("id");
                mDataMap.put("cp_size", result);
                mDataMap.put("cp_size_id", id);
                mCompanySize.setText(result);
            } else if (resultCode == 1313) {
                isUp = true;
                result = data.getStringExtra("result");
                String id = data.getStringExtra("id");
                mDataMap.put("cp_dvlp", id);
                mCompanyStage.setText(result);
            } else if (resultCode == 14) {
                isUp = true;
                result = data.getStringExtra("result");
                mDataMap.put("cp_name", result);
                mCompany.setText(result);
            } else if (resultCode == 15) {
                isUp = true;
                result = data.getStringExtra("result");
                // Latitude and longitude default to 0 when the extras are missing.
                double lat = data.getDoubleExtra("lat", 0);
                double lon = data.getDoubleExtra("lon", 0);
                mDataMap.put("cp_address", result);
                mDataMap.put("cp_lat", lat);
                mDataMap.put("cp_lon", lon);
                mCompanyAddress.setText(result);
            } else if (resultCode == 16) {
                isUp = true;
                result = data.getStringExtra("result");
                mDataMap.put("cp_intr", result);
                // When the intro editor returns isCamera true, saving starts at once with isGoBack
                // cleared, so a successful update ends in the QR scan.
                isCamera = data.getBooleanExtra("isCamera", false);
                if (!TextUtils.isEmpty(result)) {
                    mCompanyIntro.setText(R.string.job_is_writed);
                } else {
                    mCompanyIntro.setText(result);
                }
                if (isCamera) {
                    setGoBack(false);
                    updateUserInfo();
                }
            } else if (resultCode == 18) {
                // TagAct's result is stored as a string in tag_boss; a num of 0 clears the label
                // instead of showing "0".
                isUp = true;
                isBackFromTag = true;
                result = data.getStringExtra("result");
                mDataMap.put("tag_boss", result);
                int num = data.getIntExtra("num", 0);
                if (num > 0) {
                    mSb.setLength(0);
                    mSb.append(num).append(getResources().getString(R.string.tag_num));
                    mCompanyTag.setText(mSb.toString());
                } else {
                    mCompanyTag.setText("");
                }
            } else if (resultCode == 120) {
                // Uploads the bitmap returned in the "img" bundle; getResult receives the URL. If
                // the image came from the camera, isTakePic triggers deletion of the temporary
                // photo file.
                showPrompt(R.string.ing_upload_img);
                Bundle bundle = data.getBundleExtra("img");
                mBitmaps.clear();
                mBitmaps.add((Bitmap) bundle.getParcelable("bitmap"));
                mUtils.uploadImg(mBitmaps);
                if (isTakePic) {
                    isTakePic = false;
                    FileCameraUtils.getInstance().deleteZzd();
                }
            } else if (resultCode == 121) {
                // Storage permissions must be held before the local album opens; without them
                // PermissionsActivity is started with REQUEST_CODE so its answer returns here.
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS_SDCARD)) {
                    PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS_SDCARD);
                } else {
                    mUtils.startLocalAlbum();
                }
            } else if (resultCode == 122) {
                // Same pattern for the camera permission before the camera starts.
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
                } else {
                    mUtils.startCamera();
                }
            }
        } else if (requestCode == 1) {
            // A picked image's uri is handed to cutPictrue.
            if (data != null) {
                mUtils.cutPictrue(data.getData());
            }
        } else if (requestCode == 2) {
            // The bitmap in the "data" extra is uploaded at once, with the upload prompt shown
            // until getResult dismisses it.
            if (data != null) {
                showPrompt(R.string.ing_upload_img);
                Bitmap bitmap = data.getParcelableExtra("data");
                mBitmaps.clear();
                mBitmaps.add(bitmap);
                mUtils.uploadImg(mBitmaps);
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // The photo file is decoded only to check that it exists and is readable; if so its
            // uri goes to cutPictrue and isTakePic marks the file for deletion in the 120 branch,
            // otherwise the file is deleted now.
            uri = mUtils.getmPhotoUri();
            Bitmap bitmap = BitmapFactory.decodeFile(FileCameraUtils.getInstance().getPath());
            if (bitmap != null) {
                mUtils.cutPictrue(uri);
                isTakePic = true;
            } else {
                FileCameraUtils.getInstance().deleteZzd();
            }
        } else {
            // Any request code not handled above is given to the ZXing parser. A cancelled scan
            // returns null contents and is ignored. WebLogin runs asynchronously, and
            // setCacheUser finishes the activity once it answers.
            IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (intentResult != null && intentResult.getContents() != null) {
                String ScanResult = intentResult.getContents();
                WebLogin(ScanResult);
            }
        }
    }

    /**
     * Reads the uid fresh from cached info and sends it with the scanned text; success and failure
     * both end in setCacheUser, so the profile is cached and the screen closes whatever the login
     * outcome, and failure also shows httpFailure.
     */
    private void WebLogin(String ScanResult) {
        showPrompt(R.string.ing_login);
        String uId = UserInfoMapUtils.getInstance().getUserInfo(BossUserInfoAct.this).get("uid").toString();
        ResumeService.WebLogin(uId, ScanResult, new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {
                dismissPrompt();
                setCacheUser();
            }

            @Override
            public void failure() {
                dismissPrompt();
                httpFailure();
                setCacheUser();
            }
        });
    }

    // 要申请的权限
    private static final int REQUEST_CODE = 0; // 请求码
    /**
     * The camera permission checked by the 122 branch; the storage pair below is checked by the
     * 121 branch.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA}; // 照相
    static final String[] PERMISSIONS_SDCARD = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}; // 相册

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The header back button and the hardware back key both go through setBack.
            case R.id.header_back:
                setBack();
                break;
            case R.id.ll_company_logo:
                // isLogo must be set before ImagesAct opens because getResult reads it to choose
                // the target image.
                isLogo = true;
                Intent intentLogo = new Intent(BossUserInfoAct.this, ImagesAct.class);
                startActivityForResult(intentLogo, REQUEST_CODE);
                animActAlphaIn();
                break;
            case R.id.boss_personal_info_avatar:
                isLogo = false;
                intent = new Intent(BossUserInfoAct.this, ImagesAct.class);
                startActivityForResult(intent, REQUEST_CODE);
                animActAlphaIn();
                break;
            case R.id.boss_personal_info_company_stage:
                getInfoList(1313);
                break;
            case R.id.boss_personal_info_company_size:
                getInfoList(13);
                break;
            case R.id.boss_personal_info_company_address:
                Intent intentAddress = new Intent(this, LocationActivity.class);
                intentAddress.putExtra("type", 15);
                startActivityForResult(intentAddress, REQUEST_CODE);
                animActIn();
                break;
            case R.id.boss_personal_info_company_intro:
                getInfoEdit(16);
                break;
            case R.id.boss_personal_info_company_tag:
                // tag_boss is either the server list or, after TagAct has answered, a JSON string;
                // if parsing throws, list stays null and TagAct is not opened.
                List<Map<String, Object>> list = null;
                if (isBackFromTag) {
                    try {
                        list = JsonUtils.getJsonList(mDataMap.get("tag_boss").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    list = (List<Map<String, Object>>) mDataMap.get("tag_boss");
                }
                if (list != null) {
                    intent = new Intent(BossUserInfoAct.this, TagAct.class);
                    intent.putExtra("tags", (Serializable) list);
                    startActivityForResult(intent, REQUEST_CODE);
                    animActTranslateIn();
                }
                break;
            case R.id.boss_personal_info_next:
                // Slides to the company page, copies the first-page company name forward and sets
                // isCompanyInfo so back returns to the first page.
                mViewFlipper.setInAnimation(BossUserInfoAct.this, R.anim.push_left_in);
                mViewFlipper.setOutAnimation(BossUserInfoAct.this, R.anim.push_left_out);
                mViewFlipper.showNext();
                mBaseTitle.setText(R.string.company_info);
                mCompanyName2.setText(mCompany.getText());
                mCompanyName2.setSelection(mCompany.getText().length());
                isCompanyInfo = true;
                break;
            case R.id.boss_personal_info_bottom:
                updateUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * On the company page, slides back and copies the name to the first-page field; on the first
     * page, isUpdate decides between the save dialog and leaving.
     */
    private void setBack() {
        if (isCompanyInfo) {
            mViewFlipper.setInAnimation(BossUserInfoAct.this, R.anim.push_right_in);
            mViewFlipper.setOutAnimation(BossUserInfoAct.this, R.anim.push_right_out);
            mViewFlipper.showPrevious();
            mBaseTitle.setText(R.string.self_info_);
            mCompany.setText(mCompanyName2.getText());
            mCompany.setSelection(mCompanyName2.getText().length());
            isCompanyInfo = false;
        } else {
            isUpdate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On both pages the back key is consumed and setBack decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCompanyInfo) {
                setBack();
                return true;
            } else {
                setBack();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every finish path, including the save and cancel paths, plays the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        animActOut();
    }

    @Override
    public void reload() {
        // The error-state retry repeats the whole fetch and refill.
        getUserInfo();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void getResult(Object obj) {
        Map<String, Object> map = null;
        map = ((List<Map<String, Object>>) obj).get(0);
        if (map != null) {
            isUp = true;
            if (isLogo) {
                mDataMap.put("cp_logo", map.get("url").toString());
                setPromptTxt(R.string.ing_switch_logo);
            } else {
                mDataMap.put("avatar", map.get("url").toString());
                setPromptTxt(R.string.ing_switch_avatar);
            }
            ToastUtils.makeText(BossUserInfoAct.this, R.string.upload_success, true).show();
            ImageLoaderUtils.getInstance().displayAvatar(BossUserInfoAct.this, map.get("url").toString(),
                    isLogo ? mLogo : mAvatar.getAvatar(), isLogo, new ImageLoaderUtils.OnImageLoadingListener() {

                        @Override
                        public void success() {
                            dismissPrompt();
                        }

                        @Override
                        public void failure() {
                            dismissPrompt();
                            if (isLogo) {
                                ToastUtils.makeText(BossUserInfoAct.this, R.string.switch_logo_failure, true).show();
                            } else {
                                ToastUtils.makeText(BossUserInfoAct.this, R.string.switch_avatar_failure, true).show();
                            }
                        }
                    });
        } else {
            ToastUtils.makeText(BossUserInfoAct.this, R.string.upload_failure, true).show();
            dismissPrompt();
        }
    }

    @Override
    public void confirm() {
        updateUserInfo();
    }

    @Override
    public void cancel() {
        isFormSele();
        finish();
    }

    /**
     * Sent after every cache update with isTourist false under this action, so receivers outside
     * this screen can refresh.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("update.home.view.isTourist.boss");
        intent.putExtra("isTourist", false);
        sendBroadcast(intent);
    }

}
