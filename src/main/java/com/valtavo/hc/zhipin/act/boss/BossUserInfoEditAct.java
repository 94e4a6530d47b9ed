/*
 * Runs a three-step form in which a user fills in personal and company details, then uploads them.
 * The user id from the locally cached user map is used to load the current profile into mDataMap,
 * which fills the views. While the form is open, mDataMap is the single shared store: text fields
 * are copied into it page by page in checkData, and sub-screens write their picks into it from
 * onActivityResult. The header's right button validates the shown ViewFlipper page and either
 * advances or, on the last page, saves through updateUserInfo. The save then updates the cache and
 * closes with result 30. Avatar changes go from image picking through cropping to upload, and end
 * in getResult.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.ImagesAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.act.TagAct;
import com.valtavo.hc.zhipin.act.worker.LocationActivity;
import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.AvatarUtils;
import com.valtavo.hc.zhipin.util.FileCameraUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.JsonUtils;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.liu.chat.entity.User;
import com.liu.chat.service.IMClientService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * BOSS个人信息填写页面
 */

public class BossUserInfoEditAct extends BaseAct implements View.OnClickListener,
        AvatarUtils.OnUploadImageListener, LoadingView.OnErrorReloadListener, ConfirmDialog.OnConfirmDialogListener {

    static final int SIZE = 3;

    private ImageView mAvatar;//头像
    private TextView mTitle, mHeaderBlack, mHeaderSave, mPosition, mCompanySize, mCompanyAddress,
            mCompanyTag, mPrompt; //标题,返回、保存, 职位, 公司规模, 公司地址, 标签
    private EditText mName, mCompany, mCompanySimple, mCompanyIntro, mEmail;//姓名, 公司, 简称, 介绍
    private ViewFlipper mViewFlipper;
    private LoadingView mLoading;

    /**
     * Shared buffer for the intro counter and the tag-count label; each use clears it with
     * setLength(0) first.
     */
    private StringBuffer mSb;
    /**
     * mDataMap holds the profile being edited and later uploaded, and stays null until loading
     * succeeds. mUserMap is the cached user info: it supplies the uid and is rewritten after a
     * save.
     */
    private Map<String, Object> mDataMap, mUserMap;
    /**
     * After TagAct returns, tag_boss holds a string instead of the loaded list, so onClick and
     * updateUserInfo branch on isBackFromTag. isTakePic marks a crop that started from a camera
     * shot, so its temporary file is deleted after upload.
     */
    private boolean isBackFromTag, isTakePic;
    private Uri uri;

    private AvatarUtils mUtils;
    private List<Bitmap> mBitmaps;
    private List<Map<String, Object>> mTags;
    private ConfirmDialog mConfirm;

    /**
     * Keys passed with mDataMap to checkUpdateInfo when building the upload map; the display text
     * cp_size is not among them, only cp_size_id.
     */
    private String[] mColumns = {"avatar", "name", "title",
            "cp_sub_name", "cp_size_id", "cp_name",
            "cp_address", "cp_lat", "cp_lon",
            "cp_intr", "tag_boss", "is_fill_boss", "email"};
    /**
     * Limit shown in the intro counter; going over it only turns the counter red.
     */
    private int size = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_user_info_edit);
        closeSwipeBack();
        init();
    }

    /**
     * 初始化参数
     */
    private void init() {
        // These objects must exist before setListener and the text watcher use them.
        mSb = new StringBuffer();
        mUtils = new AvatarUtils(this);
        mBitmaps = new ArrayList<>();

        // Shown when the back key is pressed after loading; confirm tries to save and cancel
        // leaves without saving.
        mConfirm = new ConfirmDialog(this, R.style.prompt_dialog);
        mConfirm.setOnConfirmDialogListener(this);
        mConfirm.setConfirmText(R.string.edit_save);
        mConfirm.setContentText(R.string.confirm_save);

        mViewFlipper = (ViewFlipper) findViewById(R.id.vf_boss_info);
        mLoading = (LoadingView) findViewById(R.id.boss_personal_info_loading);
        mTitle = (TextView) findViewById(R.id.tv_boss_info_title);
        mHeaderBlack = (TextView) findViewById(R.id.header_back_tips);
        mHeaderSave = (TextView) findViewById(R.id.header_save);
        mHeaderSave.setVisibility(View.VISIBLE);
        mHeaderBlack.setTextColor(getResources().getColor(R.color.black_light));
        mHeaderBlack.setText("上一步");
        mHeaderSave.setText("下一步");
        mAvatar = (ImageView) findViewById(R.id.iv_boss_personal_info_avatar);
        mPosition = (TextView) findViewById(R.id.tv_boss_personal_info_position);
        mCompanyTag = (TextView) findViewById(R.id.tv_boss_personal_info_company_tag);
        mCompanySize = (TextView) findViewById(R.id.tv_boss_personal_info_company_size);
        mCompanyAddress = (TextView) findViewById(R.id.tv_boss_personal_info_company_address);
        mPrompt = (TextView) findViewById(R.id.info_edit_prompt);

        mName = (EditText) findViewById(R.id.et_boss_personal_info_name);
        mEmail = (EditText) findViewById(R.id.et_boss_personal_info_company_email);
        mCompany = (EditText) findViewById(R.id.et_boss_personal_info_company);
        mCompanySimple = (EditText) findViewById(R.id.et_boss_personal_info_company_simple);
        mCompanyIntro = (EditText) findViewById(R.id.et_boss_personal_info_company_intro);

        // Listeners are attached before loading starts, so a load failure can already be retried
        // through reload.
        setListener();
        getUserInfo();
    }

    //设置事件
    private void setListener() {
        mAvatar.setOnClickListener(this);
        mHeaderBlack.setOnClickListener(this);
        mHeaderSave.setOnClickListener(this);
        mPosition.setOnClickListener(this);
        mCompanyTag.setOnClickListener(this);
        mCompanySize.setOnClickListener(this);
        mCompanyAddress.setOnClickListener(this);
        mUtils.setOnUploadImageListener(this);//上传头像回调
        mLoading.setOnErrorReloadListener(this);

        mCompanyIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed on every edit. For example, an intro whose length counts as 305 shows
                // "305 / 300" in red.
                int len = getLength();
                mSb.setLength(0);
                mSb.append(len).append(" / ").append(size);
                mPrompt.setText(mSb.toString());
                if (len > size) {
                    mPrompt.setTextColor(getResources().getColor(R.color.red_));
                } else {
                    mPrompt.setTextColor(getResources().getColor(R.color.blue));
                }
            }
        });
    }

    //统计介绍文字长度，两个英文字母算一个字
    private int getLength() {
        String result = mCompanyIntro.getText().toString();
        char[] arrs = result.toCharArray();
        int len = 0, cLen = 0;
        for (int i = 0; i < arrs.length; i++) {
            char c = arrs[i];
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                cLen++;
            } else {
                len++;
            }
        }
        // An odd letter count rounds up: 5 letters give 5 / 2 + 1 = 3.
        len = len + (cLen % 2 == 1 ? (cLen / 2 + 1) : cLen / 2);
        return len;
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo() {
        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);

        // The uid comes from the cached map, and parseInt throws if it is not numeric.
        UserService.getUserInfo(Integer.parseInt(mUserMap.get("uid").toString()), new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                // The loading view is hidden on any reply; an error ret shows a toast and closes
                // the page.
                mLoading.setVisibility(View.GONE);
                Map<String, Object> map = (Map<String, Object>) obj;
                int ret = Integer.parseInt(map.get("ret").toString());
                if (ret == 0) {
                    // Only here does mDataMap become non-null, which also enables the back-key
                    // dialog.
                    mDataMap = (Map<String, Object>) map.get("data");
                    initUserInfo();
                } else {
                    ToastUtils.makeText(BossUserInfoEditAct.this, map.get("msg").toString(), true).show();
                    finish();
                }
            }

            @Override
            public void failure() {
                mLoading.loadingDataError();
            }
        });
    }

    /**
     * 初始化个人信息
     */
    private void initUserInfo() {
        // Every field is read with toString, so the reply must contain each of these keys.
        String uri = mDataMap.get("avatar").toString();
        if (!TextUtils.isEmpty(uri)) {
            ImageLoaderUtils.getInstance().displayAvatar(this, uri, mAvatar, null);
        }
        mName.setText(mDataMap.get("name").toString());
        mPosition.setText(mDataMap.get("title").toString());
        mCompanySimple.setText(mDataMap.get("cp_sub_name").toString());
        mCompanySize.setText(mDataMap.get("cp_size").toString());
        mCompany.setText(mDataMap.get("cp_name").toString());
        mCompanyAddress.setText(mDataMap.get("cp_address").toString());
        mEmail.setText(mDataMap.get("email").toString());

        // The server sends tags as a list of maps. A non-empty list sets the label to its count,
        // for example 3 followed by the tag_num string.
        mTags = (List<Map<String, Object>>) mDataMap.get("tag_boss");
        // This local size shadows the 300-character limit field.
        int size = mTags.size();
        if (size > 0) {
            mSb.setLength(0);
            mSb.append(size).append(getResources().getString(R.string.tag_num));
            mCompanyTag.setText(mSb.toString());
        }

        String intro = mDataMap.get("cp_intr").toString();
        mCompanyIntro.setText(intro);
        if (!TextUtils.isEmpty(intro)) {
            mCompanyIntro.setText(intro);
        }
    }

    /**
     * 校验数据
     */
    private boolean checkData() {
        // Validates only the page now shown. That page's EditText values are copied into mDataMap
        // first, as Editable objects that are later read with toString. Title, size and address
        // come from sub-screens and are already in the map.
        int page = mViewFlipper.getDisplayedChild();
        if (page == 0) {
            mDataMap.put("name", mName.getText());
            mDataMap.put("email", mEmail.getText());
            if (TextUtils.isEmpty(mDataMap.get("name").toString())) {
                ToastUtils.makeText(this, R.string.no_name, true).show();
                return false;
            } else if (TextUtils.isEmpty(mDataMap.get("title").toString())) {
                ToastUtils.makeText(this, R.string.no_position, true).show();
                return false;
            } else if (TextUtils.isEmpty(mDataMap.get("email").toString())) {
                ToastUtils.makeText(BossUserInfoEditAct.this, "请输入邮箱", true).show();
                return false;
            } else if (!mDataMap.get("email").toString().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$")) {
                ToastUtils.makeText(BossUserInfoEditAct.this, "请输入合法邮箱！", true).show();
                return false;
            }
        } else if (page == 1) {
            mDataMap.put("cp_name", mCompany.getText());
            mDataMap.put("cp_sub_name", mCompanySimple.getText());
            if (TextUtils.isEmpty(mDataMap.get("cp_sub_name").toString())) {
                ToastUtils.makeText(BossUserInfoEditAct.this, R.string.no_cp_sub_name, true).show();
                return false;
            } else if (TextUtils.isEmpty(mDataMap.get("cp_name").toString())) {
                ToastUtils.makeText(BossUserInfoEditAct.this, R.string.no_cp_name, true).show();
                return false;
            } else if (TextUtils.isEmpty(mDataMap.get("cp_size").toString())) {
                ToastUtils.makeText(BossUserInfoEditAct.this, R.string.no_cp_size, true).show();
                return false;
            } else if (TextUtils.isEmpty(mDataMap.get("cp_address").toString())) {
                ToastUtils.makeText(BossUserInfoEditAct.this, R.string.no_cp_address, true).show();
                return false;
            }
        } else if (page == 2) {
            mDataMap.put("cp_intr", mCompanyIntro.getText());
            if (TextUtils.isEmpty(mDataMap.get("cp_intr").toString())) {
                ToastUtils.makeText(BossUserInfoEditAct.this, R.string.no_cp_intr, true).show();
                return false;
            }
        }

        // This is set whenever the shown page passes, not only on the last page.
        mDataMap.put("is_fill_boss", 1);
        return true;
    }

    /**
     * 根据滑动刷新头部
     */
    private void freshTitle() {
        // Must run after each flip. It hides the back button on the first page and changes the
        // button text to finish on the third.
        int currentStep = mViewFlipper.getDisplayedChild();
        if (currentStep == 0) {
            mTitle.setText(R.string.boss_step_1_title);
            mHeaderSave.setText("下一步");
            mHeaderBlack.setVisibility(View.GONE);
        } else if (currentStep == 1) {
            mTitle.setText(R.string.boss_step_2_title);
            mHeaderSave.setText("下一步");
            mHeaderBlack.setVisibility(View.VISIBLE);
        } else {
            mTitle.setText(R.string.boss_step_3_title);
            mHeaderSave.setText("完成");
            mHeaderBlack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 上传数据
     */
    private void updateUserInfo() {
        // Reached from the header on the last page or from the confirm dialog on any page; in the
        // latter case only the page then shown is validated.
        if (checkData()) {
            showPrompt(R.string.ing_save);
            // Before TagAct has returned, tag_boss still holds the loaded list, so it is replaced
            // with getSelectResult(mTags). After TagAct it already holds the returned string.
            if (!isBackFromTag) {
                mDataMap.put("tag_boss", getSelectResult(mTags));
            }
            Map<String, Object> map = checkUpdateInfo(mDataMap, mColumns);
            UserService.updateUserInfo(map, new ThreadHandler.OnThreadHandlerListener() {
                @Override
                public void success(Object obj) {
                    // The email is pushed to the IM client before the reply is checked for
                    // success.
                    IMClientService.getInstance().setEmail(mDataMap.get("email").toString());
                    Map<String, Object> map = (Map<String, Object>) obj;
                    if (httpSuccess(map)) {
                        dismissPrompt();
                        setCacheUser();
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
     * 更新缓存
     */
    private void setCacheUser() {
        // Copies the saved name and avatar into the IM user, if there is one. It mirrors the saved
        // fields into the cached map with current_role 2, writes that map under "user_info", then
        // returns result 30 and closes.
        String avatar = mDataMap.get("avatar").toString();
        String name = mDataMap.get("name").toString();

        User user = IMClientService.getInstance().getUser();
        if (user != null) {
            user.setAvatar(avatar);
            user.setName(name);
        }

        mUserMap.put("current_role", 2);
        mUserMap.put("is_fill_boss", 1);
        mUserMap.put("avatar", avatar);
        mUserMap.put("name", name);
        mUserMap.put("title", mDataMap.get("title").toString());
        mUserMap.put("cp_sub_name", mDataMap.get("cp_sub_name").toString());
        mUserMap.put("email", mDataMap.get("email").toString());
        SharedPreferencesUtils.write(mUserMap, this, "user_info");

        setResult(30);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //下一步 / 保存
            case R.id.header_save:
                // Left-moving animations are set before validation, so an advance slides forward.
                mViewFlipper.setInAnimation(BossUserInfoEditAct.this, R.anim.push_left_in);
                mViewFlipper.setOutAnimation(BossUserInfoEditAct.this, R.anim.push_left_out);
                if (checkData()) {
                    // Child 2 is the last of the three pages, so there the button saves instead of
                    // advancing.
                    if (mViewFlipper.getDisplayedChild() == 2) {
                        updateUserInfo();
                    } else {
                        mViewFlipper.showNext();
                        freshTitle();
                    }
                }
                break;
            //返回
            case R.id.header_back_tips:
                mViewFlipper.setInAnimation(BossUserInfoEditAct.this, R.anim.push_right_in);
                mViewFlipper.setOutAnimation(BossUserInfoEditAct.this, R.anim.push_right_out);
                // On the first page, back does nothing here.
                if (mViewFlipper.getDisplayedChild() != 0) {
                    mViewFlipper.showPrevious();
                    freshTitle();
                }
                break;
            //选择头像
            case R.id.iv_boss_personal_info_avatar://点击切换头像
                Intent intent = new Intent(this, ImagesAct.class);
                // All sub-screens use request code 0 and are told apart by result code in
                // onActivityResult.
                startActivityForResult(intent, 0);
                animActAlphaIn();
                break;
            //职位
            case R.id.tv_boss_personal_info_position:
                String content = "";
                if (mDataMap.containsKey("title")) {
                    content = mDataMap.get("title").toString();
                }
                // The current title is passed trimmed, or empty if the key is absent; result code
                // 11 is later read as the new title.
                getInfoEdit(11, content.trim());
                break;
            //公司标签
            case R.id.tv_boss_personal_info_company_tag:
                List<Map<String, Object>> tagList = null;
                // After TagAct, tag_boss is a JSON string and is parsed back into a list. A parse
                // failure leaves tagList null, so TagAct is not opened.
                if(isBackFromTag){
                    try {
                        tagList = JsonUtils.getJsonList(mDataMap.get("tag_boss").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    tagList = (List<Map<String, Object>>) mDataMap.get("tag_boss");
                }
                if (tagList != null) {
                    Intent tagIntent = new Intent(this, TagAct.class);
                    tagIntent.putExtra("tags", (Serializable) tagList);
                    startActivityForResult(tagIntent, 0);
                    animActTranslateIn();
                }
                break;
            //公司规模
            case R.id.tv_boss_personal_info_company_size:
                getInfoList(13);
                break;
            //公司地址
            case R.id.tv_boss_personal_info_company_address:
                Intent locationIntent = new Intent(this, LocationActivity.class);
                // Result code 15 later carries the chosen address with its coordinates.
                locationIntent.putExtra("type", 15);
                startActivityForResult(locationIntent, 0);
                animActIn();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // For these result codes data is used without a null check, so a returning screen must
            // supply an Intent.
            if (resultCode == 11) {
                String result = data.getStringExtra("result");
                mDataMap.put("title", result);
                mPosition.setText(result);
            } else if (resultCode == 13) {
                String result = data.getStringExtra("result");
                String id = data.getStringExtra("id");
                mDataMap.put("cp_size", result);
                // Both the visible size text and its id are kept, because only cp_size_id is among
                // the upload columns.
                mDataMap.put("cp_size_id", id);
                mCompanySize.setText(result);
            } else if (resultCode == 15) {
                String result = data.getStringExtra("result");
                // Missing coordinates default to 0.
                double lat = data.getDoubleExtra("lat", 0);
                double lon = data.getDoubleExtra("lon", 0);
                mDataMap.put("cp_address", result);
                mDataMap.put("cp_lat", lat);
                mDataMap.put("cp_lon", lon);
                mCompanyAddress.setText(result);
            } else if (resultCode == 18) {
                // From now on, tag_boss is treated as a string in onClick and updateUserInfo. A
                // count of 0 clears the label.
                isBackFromTag = true;
                String result = data.getStringExtra("result");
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
                // The bitmap arrives in a bundle under "img" and replaces any earlier one in
                // mBitmaps before upload. If the crop came from the camera, the temporary file is
                // removed and the flag is reset.
                showPrompt(R.string.ing_upload_img);
                Bundle b = data.getBundleExtra("img");
                mBitmaps.clear();
                mBitmaps.add((Bitmap) b.getParcelable("bitmap"));
                mUtils.uploadImg(mBitmaps);
                if (isTakePic) {
                    isTakePic = false;
                    FileCameraUtils.getInstance().deleteZzd();
                }
            } else if (resultCode == 121) {
                // Result codes 121 and 122 pass the choice on to AvatarUtils, for album or camera.
                mUtils.startLocalAlbum();
            } else if (resultCode == 122) {
                mUtils.startCamera();
            }
        } else if (requestCode == 1) {
            // Request code 1 delivers an image URI, which is passed to cutPictrue for cropping.
            if (data != null) {
                mUtils.cutPictrue(data.getData());
            }
        } else if (requestCode == 2) {
            // Request code 2 delivers a bitmap under "data", which is uploaded at once.
            if (data != null) {
                showPrompt(R.string.ing_upload_img);
                Bitmap bitmap = data.getParcelableExtra("data");
                mBitmaps.clear();
                mBitmaps.add(bitmap);
                mUtils.uploadImg(mBitmaps);
            }
        } else if (requestCode == 3) {
            // For request code 3, the photo file is decoded only to check that it holds an image.
            // If it does, it is cropped; if not, the temporary file is deleted.
            if (resultCode == RESULT_OK) {
                uri = mUtils.getmPhotoUri();
                Bitmap bit = BitmapFactory.decodeFile(FileCameraUtils.getInstance().getPath());
                if (bit != null) {
                    mUtils.cutPictrue(uri);
                    // This is cleared, and the file deleted, only in the result code 120 branch.
                    isTakePic = true;
                } else {
                    FileCameraUtils.getInstance().deleteZzd();
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Placed in finish, so every exit path, including setCacheUser and cancel, plays the exit
        // animation.
        animActOut();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dialog appears only once data has loaded; before that, or after a load failure, back
        // behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDataMap != null) {
            mConfirm.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void getResult(Object obj) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
        Map<String, Object> map = list.get(0);
        if (map != null) {
            mDataMap.put("avatar", map.get("url").toString());
            ToastUtils.makeText(BossUserInfoEditAct.this, R.string.upload_success, true).show();
            setPromptTxt(R.string.ing_switch_avatar);
            ImageLoaderUtils.getInstance().displayAvatar(this, mDataMap.get("avatar").toString(), mAvatar, new ImageLoaderUtils.OnImageLoadingListener() {
                @Override
                public void success() {
                    dismissPrompt();
                }

                @Override
                public void failure() {
                    dismissPrompt();
                    ToastUtils.makeText(BossUserInfoEditAct.this, R.string.switch_avatar_failure, true).show();
                }
            });
        } else {
            ToastUtils.makeText(this, R.string.upload_failure, true).show();
            dismissPrompt();
        }
    }

    @Override
    public void reload() {
        // Retries the full profile load after an error.
        getUserInfo();
    }

    @Override
    public void confirm() {
        updateUserInfo();
    }

    @Override
    public void cancel() {
        // Leaves without saving any edits.
        finish();
    }
}
