/*
 * Collects two document images, an ID card and a business licence, uploads each one and then
 * submits both returned URLs for review. Clicking an upload area records which document is meant
 * in isIdCard and opens ImagesAct. onActivityResult turns the result from the picker, the album,
 * the camera or a saved file into a Bitmap and hands it to AvatarUtils. AvatarUtils reports back
 * through getResult, which stores the URL for the pending document and loads it into the matching
 * preview. submitAudit sends both URLs once neither is empty, and finish opens MainAct first when
 * the screen was reached from the selection screen.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.ImagesAct;
import com.valtavo.hc.zhipin.act.MainAct;
import com.valtavo.hc.zhipin.act.PermissionsActivity;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.AnimUtil;
import com.valtavo.hc.zhipin.util.AvatarUtils;
import com.valtavo.hc.zhipin.util.DensityUtils;
import com.valtavo.hc.zhipin.util.FileCameraUtils;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.PermissionsChecker;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BossInfoAuditAct extends BaseAct implements View.OnClickListener, AvatarUtils.OnUploadImageListener {

    private static final long DURATION = 250;           //动画时间
    private static final float START_ALPHA = 0.2f;      //动画开始值
    private static final float END_ALPHA = 1f;
    /**
     * Checked before result 122 opens the camera.
     */
    static final String[] PERMISSIONS = new String[]{//权限参数
            Manifest.permission.CAMERA     //相机
    };

    /**
     * Checked before result 121 opens the local album.
     */
    static final String[] PERMISSIONS_SDCARD = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
            .permission.READ_EXTERNAL_STORAGE};
    /**
     * Used for both ImagesAct and PermissionsActivity launches, so results from either arrive in
     * the requestCode == 0 branch of onActivityResult.
     */
    private static final int REQUEST_CODE = 0;         //权限相关
    private PermissionsChecker mPermissionsChecker;     //用于检查权限

    private ImageView mBack, mIdCard, mBusinessLicense;

    private ViewFlipper mViewFlipper;

    private TextView mTitle, mStroll, mExample, mName, mPosition, mCpName, mIdCardHint, mBusinessLicenseHint;

    private Button mGoAudit, mSubmitAudit;


    private LinearLayout mUpLoadIdCard, mUpLoadBusinessLicense;

    private PopupWindow mPopupWindow;            //弹窗

    /**
     * Written by toggleBright on every animation frame and passed to DensityUtils.backgroundAlpha.
     */
    private float bgAlpha = 1.0f;                //背景透明度
    /**
     * Flipped when each toggleBright animation ends; false means the next call dims and true means
     * it restores.
     */
    private boolean bright = false;              //背景是否已变暗
    private AnimUtil animUtil;                  //动画处理类

    /**
     * Every path clears the list before adding, so each upload sends a single image.
     */
    private List<Bitmap> mBitmaps;             //图片
    private AvatarUtils mUtils;                 //图片上传工具类

    /**
     * isIdCard decides which document the next upload result fills and is set on click before
     * ImagesAct opens; isTakePic is set after an upload from the requestCode 3 file and makes the
     * next result 120 delete that file.
     */
    private boolean isIdCard, isTakePic;

    /**
     * Read from the "isFormSelect" intent extra, default false, and used only by finish.
     */
    private boolean isFormSelect;//是否从选择界面过来

    //上传图片相关
    private String mIdCardUrl = "", mBusinessLicenseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acticity_boss_info_audit);
        closeSwipeBack();

        init();
    }

    private void init() {
        mPermissionsChecker = new PermissionsChecker(this);
        isFormSelect = getIntent().getBooleanExtra("isFormSelect", false);

        // One popup instance is reused and reconfigured on every showExample call.
        mPopupWindow = new PopupWindow();
        animUtil = new AnimUtil();
        mBitmaps = new ArrayList<>();
        mUtils = new AvatarUtils(this);
        // Upload results come back through getResult only because this listener is registered
        // here.
        mUtils.setOnUploadImageListener(this);

        mTitle = (TextView) findViewById(R.id.header_title);
        mBack = (ImageView) findViewById(R.id.header_back);
        mStroll = (TextView) findViewById(R.id.tv_stroll);
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

        mName = (TextView) findViewById(R.id.tv_name);
        mPosition = (TextView) findViewById(R.id.tv_position);
        mCpName = (TextView) findViewById(R.id.tv_cp_name);
        mExample = (TextView) findViewById(R.id.tv_example);
        mIdCardHint = (TextView) findViewById(R.id.tv_id_card);
        mBusinessLicenseHint = (TextView) findViewById(R.id.tv_business_license);
        mUpLoadIdCard = (LinearLayout) findViewById(R.id.ll_upload_id_card);
        mUpLoadBusinessLicense = (LinearLayout) findViewById(R.id.ll_upload_business_license);

        mIdCard = (ImageView) findViewById(R.id.iv_id_card);
        mBusinessLicense = (ImageView) findViewById(R.id.iv_business_license);
        mGoAudit = (Button) findViewById(R.id.btn_go_audit);
        mSubmitAudit = (Button) findViewById(R.id.btn_submit_audit);

        mTitle.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mStroll.setOnClickListener(this);
        mGoAudit.setOnClickListener(this);
        mSubmitAudit.setOnClickListener(this);
        mExample.setOnClickListener(this);
        mUpLoadIdCard.setOnClickListener(this);
        mUpLoadBusinessLicense.setOnClickListener(this);

        mTitle.setText(R.string.info_audit);

        // Each label is filled only when its key is present, so a null map or a missing key leaves
        // the layout's default text.
        Map<String, Object> mData = UserInfoMapUtils.getInstance().getUserInfo(this);
        if (mData != null) {
            if (mData.containsKey("name")) {
                mName.setText("姓名：" + mData.get("name").toString());
            }
            if (mData.containsKey("title")) {
                mPosition.setText("职位：" + mData.get("title").toString());
            }
            if (mData.containsKey("cp_name")) {
                mCpName.setText("公司全称：" + mData.get("cp_name").toString());
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both cases end the screen through the overridden finish, which may open MainAct
            // first.
            case R.id.header_back:  // back up
            case R.id.tv_stroll:  // stroll around
                finish();
                break;
            case R.id.ll_upload_id_card: // upload ID
                // Set before launching so that getResult and the image-load callbacks route the
                // URL to the ID card preview.
                isIdCard = true;
                Intent intent2 = new Intent(this, ImagesAct.class);
                startActivityForResult(intent2, REQUEST_CODE);
                animActAlphaIn();
                break;
            case R.id.tv_example:   // 示例
                showExample();
                break;
            case R.id.ll_upload_business_license:   // 上传营业执照
                isIdCard = false;
                Intent intent3 = new Intent(this, ImagesAct.class);
                startActivityForResult(intent3, REQUEST_CODE);
                animActAlphaIn();
                break;
            case R.id.btn_submit_audit: // 提交审核
                submitAudit();
                break;
            // Moves the ViewFlipper to its next child with left-push animations.
            case R.id.btn_go_audit: // 切换到上传页面
                mViewFlipper.setInAnimation(this, R.anim.push_left_in);
                mViewFlipper.setOutAnimation(this, R.anim.push_left_out);
                mViewFlipper.showNext();
                break;
            default:
                break;
        }
    }

    private void showExample() {
        // Dims the background before the popup shows; the dismiss listener below calls
        // toggleBright again, so each show and dismiss pair brings the brightness back.
        toggleBright();
        mPopupWindow.setContentView(LayoutInflater.
                from(this).
                inflate(R.layout.pop_example, null));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a fully transparent background drawable.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setAnimationStyle(R.style.pop_alpha);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(mViewFlipper, Gravity.CENTER, 0, 0);
        mPopupWindow.setOnDismissListener(() -> toggleBright());
        TextView IKnow = (TextView) mPopupWindow.getContentView().findViewById(R.id.tv_i_know);
        IKnow.setOnClickListener(view -> mPopupWindow.dismiss());
    }

    /**
     * 改变背景亮度
     */
    private void toggleBright() {
        // Runs an animation from 0.2 to 1.0 over 250 ms.
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(progress -> {
            // When not yet dimmed, alpha is 1.2 minus progress, going from 1.0 down to 0.2; when
            // dimmed, alpha equals progress, going from 0.2 back up to 1.0.
            bgAlpha = bright ? progress : (1.2f - progress);
            DensityUtils.backgroundAlpha(BossInfoAuditAct.this, bgAlpha);
        });
        // Flipping only at the end means the next call runs the opposite direction.
        animUtil.addEndListner(animator -> bright = !bright);
        animUtil.startAnimator();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 results come either from ImagesAct, with 120, 121 or 122, or from the
        // PermissionsActivity launched below.
        if (requestCode == 0) {
            if (resultCode == 120) {   //Picture selected

                // The prompt stays until dismissPrompt runs in getResult or in its image-load
                // callbacks.
                showPrompt(R.string.ing_upload_img);
                Bundle b = data.getBundleExtra("img");
                mBitmaps.clear();
                // Expects an "img" bundle holding a parcelable "bitmap".
                mBitmaps.add((Bitmap) b.getParcelable("bitmap"));
                mUtils.uploadImg(mBitmaps); //The image uploaded
                // A file from an earlier requestCode 3 upload is deleted once the next picker
                // upload starts.
                if (isTakePic) {
                    isTakePic = false;
                    FileCameraUtils.getInstance().deleteZzd();
                }

            } else if (resultCode == 121) {         // Open the local album
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS_SDCARD)) {
                    // The permission screen reuses REQUEST_CODE, so its result returns into this
                    // same branch under whatever result code it sets.
                    PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS_SDCARD);
                } else {
                    mUtils.startLocalAlbum();
                }
            } else if (resultCode == 122) {         //Open the camera
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
                } else {
                    mUtils.startCamera();
                }
            }
        } else if (requestCode == 1) {               //Open the local album success
            if (data != null) {
                Uri mImageCaptureUri = data.getData();
                if (mImageCaptureUri != null) {
                    Bitmap bitmap;
                    try {
                        // On IOException only a failure toast is shown and nothing is uploaded.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
                        mBitmaps.clear();
                        mBitmaps.add(bitmap);   //The image uploaded
                        mUtils.uploadImg(mBitmaps);
                        // Here the prompt is shown after the upload call, unlike the other
                        // branches.
                        showPrompt(R.string.ing_upload_img);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.makeText(this, R.string.upload_failure, true).show();
                    }
                }

            }
        } else if (requestCode == 2) {        //Open the camera success
            if (data != null) {

                showPrompt(R.string.ing_upload_img);
                // Reads the bitmap from the "data" extra of the returned intent.
                Bitmap bitmap = data.getParcelableExtra("data");
                mBitmaps.clear();
                mBitmaps.add(bitmap);   //The image uploaded
                mUtils.uploadImg(mBitmaps);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Bitmap mIvAvater = BitmapFactory.decodeFile(FileCameraUtils.getInstance().getPath());
                if (mIvAvater != null) {
                    showPrompt(R.string.ing_upload_img);
                    mBitmaps.clear();
                    mBitmaps.add(mIvAvater);
                    mUtils.uploadImg(mBitmaps);
                    isTakePic = true;
                } else {
                    FileCameraUtils.getInstance().deleteZzd();
                }
            }
        }
    }

    private void submitAudit() {
        // Both URLs are filled only by getResult after an upload, so the user must upload both
        // documents before this request is sent.
        if (mIdCardUrl.isEmpty()
                || mBusinessLicenseUrl.isEmpty()) {
            ToastUtils.makeText(this, "请先上传信息！", true).show();
            return;
        }
        UserService.bossSubmitAudit(mIdCardUrl, mBusinessLicenseUrl, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object obj) {
                ToastUtils.makeText(BossInfoAuditAct.this, "申请成功！", true).show();
                // Goes through the overridden finish, so a screen opened from selection lands on
                // MainAct.
                finish();
            }

            @Override
            public void failure() {
                httpFailure();
            }
        });
    }

    @Override
    public void finish() {
        // MainAct is started before super.finish, so the user leaves for the main screen instead
        // of returning to the previous one.
        if (isFormSelect) {
            startActivity(new Intent(this, MainAct.class));
            animActIn();
        }
        super.finish();
    }

    @Override
    public void getResult(Object o) {
        // Expects a list whose first map carries the uploaded image under "url"; the cast is
        // unchecked.
        List<Map<String, Object>> list = (List<Map<String, Object>>) o;
        Map<String, Object> map = list.get(0);
        if (map != null) {
            // Uses isIdCard as set by the most recent upload-area click.
            if (isIdCard) {
                setPromptTxt(R.string.ing_switch_id_card);
                mIdCard.setVisibility(View.VISIBLE);
                mIdCardHint.setVisibility(View.GONE);
                // The URL is stored before the preview loads, so it stays set even if the preview
                // load fails later.
                mIdCardUrl = map.get("url").toString();
            } else {
                setPromptTxt(R.string.ing_switch_business_license);
                mBusinessLicense.setVisibility(View.VISIBLE);
                mBusinessLicenseHint.setVisibility(View.GONE);
                mBusinessLicenseUrl = map.get("url").toString();
            }


            ToastUtils.makeText(this, R.string.upload_success, true).show();

            // Loads the uploaded URL into whichever preview isIdCard selects; the prompt closes in
            // both callbacks.
            ImageLoaderUtils.getInstance().
                    displayImage(
                            this,
                            map.get("url").toString(),
                            isIdCard ? mIdCard : mBusinessLicense,
                            new ImageLoaderUtils.OnImageLoadingListener() {
                                @Override
                                public void success() {
                                    dismissPrompt();
                                }

                                @Override
                                public void failure() {
                                    // Hides the failed preview and shows the hint text again for
                                    // that document.
                                    dismissPrompt();
                                    if (isIdCard) {
                                        mIdCard.setVisibility(View.GONE);
                                        mIdCardHint.setVisibility(View.VISIBLE);
                                        ToastUtils.makeText(BossInfoAuditAct.this, R.string.switch_id_card_failure, true).show();
                                    } else {
                                        mBusinessLicense.setVisibility(View.GONE);
                                        mBusinessLicenseHint.setVisibility(View.VISIBLE);
                                        ToastUtils.makeText(BossInfoAuditAct.this, R.string.switch_business_license_failure, true).show();
                                    }

                                }
                            });

        } else {
            // A null first entry shows a failure toast and leaves both stored URLs unchanged.
            ToastUtils.makeText(this, R.string.upload_failure, true).show();
            dismissPrompt();
        }
    }
}
