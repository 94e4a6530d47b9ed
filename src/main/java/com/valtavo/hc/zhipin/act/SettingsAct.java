/*
 * Settings screen with rows for changing the password, calling the support number, the about page,
 * a version check, sharing, switching identity and logging out. Logout and the phone call share
 * one ConfirmDialog, and isExit records which row opened it so confirm() knows which action to
 * run. Logout, and a password change that returns 60, end in clearData, which wipes stored user
 * info and returns result 50 with a mobile number. A role switch reported as 51 is passed up as
 * 51. finish always plays the exit animation.
 */
package com.valtavo.hc.zhipin.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.hc.zhipin.dialog.ConfirmDialog;
import com.valtavo.hc.zhipin.dialog.PromptDialog;
import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.service.ConfigService;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.util.UpdateVersionUtil;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.EditJobView;
import com.liu.chat.service.IMClientService;
import com.liu.chat.util.PermissionsChecker;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 设置主界面
 **/
public class SettingsAct extends BaseAct implements View.OnClickListener,
        ConfirmDialog.OnConfirmDialogListener {

    private ImageView mBaseBack;
    private TextView mBaseTitle, mExit;
    private EditJobView mUpdatePwd, mAdvice, mAbout, mVersion, mShare, mStatus;
    private View mVersionDot;

    private UpdateVersionUtil mVersionUtil;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    private PromptDialog mPrompt;
    private ConfirmDialog mConfirm;
    /**
     * Set in onClick just before mConfirm is shown: true for the exit row, false for the phone
     * row.
     */
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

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

    private void init() {
        mPermissionsChecker = new PermissionsChecker(this);
        mConfirm = new ConfirmDialog(SettingsAct.this, R.style.prompt_dialog);

        mPrompt = new PromptDialog(this, R.style.prompt_dialog);
        mVersionUtil = new UpdateVersionUtil(this);

        mBaseBack = (ImageView) findViewById(R.id.header_back);
        mBaseTitle = (TextView) findViewById(R.id.header_title);
        mExit = (TextView) findViewById(R.id.settings_exit);
        mUpdatePwd = (EditJobView) findViewById(R.id.settings_update_pwd);
        mAdvice = (EditJobView) findViewById(R.id.settings_advice);
        mAbout = (EditJobView) findViewById(R.id.settings_about);
        mStatus = (EditJobView) findViewById(R.id.settings_status);
        mVersion = (EditJobView) findViewById(R.id.settings_version);
        mShare = (EditJobView) findViewById(R.id.settings_share);
        mVersionDot = findViewById(R.id.settings_version_dot);

        mBaseBack.setOnClickListener(this);
        mExit.setOnClickListener(this);
        mUpdatePwd.setOnClickListener(this);
        mAdvice.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mStatus.setOnClickListener(this);
        mVersion.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mConfirm.setOnConfirmDialogListener(this);

        mBaseTitle.setText(R.string.settings);
        mAdvice.setText(R.string.worker_time);
        // Shows the installed versionName, or the fallback label from getVersion if the lookup
        // fails.
        mVersion.setText("V " + getVersion());
    }

    private void exit() {
        showPrompt(R.string.ing_logout);
        // On success, removes the launcher badge count, closes the chat connection and clears
        // local data. On failure only a timeout toast is shown and the user stays logged in.
        UserService.logout(new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {
                ShortcutBadger.removeCount(SettingsAct.this);
                dismissPrompt();
                close();
                MobclickAgent.onProfileSignOff();
            }

            @Override
            public void failure() {
                dismissPrompt();
                ToastUtils.makeText(SettingsAct.this, R.string.timeout, true)
                        .show();
            }

        });
    }

    private void close() {
        // The chat connection is closed before the stored user data is erased.
        IMClientService.getInstance().close(null);
        clearData("");
    }

    /**
     * Wipes both the persisted user_info preferences and the in-memory user map, then returns
     * result 50. mobile is "" after logout, or the number handed back by the password screen.
     */
    private void clearData(String mobile) {
        SharedPreferencesUtils.clear(this, "user_info");
        UserInfoMapUtils.getInstance().setUserMap(null);

        Intent data = new Intent();
        data.putExtra("mobile", mobile);
        setResult(50, data);
        finish();
    }

    private void about() {
        mPrompt.setText(R.string.ing_get);
        mPrompt.show();
        ConfigService.aboutUs(new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {
                mPrompt.dismiss();
                Map<String, Object> map = (Map<String, Object>) obj;
                if (httpSuccess(map)) {
                    Intent intent = new Intent(SettingsAct.this, WebViewAct.class);
                    // Only the "data" sub-map of the response is passed on to the web view screen.
                    intent.putExtra("map", (Serializable) (Map<String, Object>) map.get("data"));
                    startActivity(intent);
                    animActIn();
                }
            }

            @Override
            public void failure() {
                mPrompt.dismiss();
                httpFailure();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is shared by the password and identity screens. 60 comes with a mobile
        // number to clear data, and 51 signals a role switch.
        if (requestCode == 0) {
            if (resultCode == 60) {
                clearData(data.getStringExtra("mobile"));
            } else if (resultCode == 51) {
                setResult(51);
                finish();
            }
        }

        // 权限页面返回后拨打电话
        if (requestCode == PERMISSION_REQUEST_CODE && resultCode == 0) {
            phone();
        }
    }

    private void phone() {
        // Permission is checked again here, so returning from the permission screen without the
        // grant places no call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            StringBuffer txt = new StringBuffer();
            txt.append("tel:").append(getResources().getString(R.string.phone));
            // ACTION_CALL dials the number from resources directly, which is why CALL_PHONE is
            // required.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(txt.toString()));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.settings_update_pwd:
                Intent intent = new Intent(this, UpdatePwdAct.class);
                intent.putExtra("type", 60);
                startActivityForResult(intent, 0);
                animActIn();
                break;
            case R.id.settings_advice:
                isExit = false;
                mConfirm.setConfirmText(R.string.make_phone);
                mConfirm.setContentText(R.string.phone);
                mConfirm.show();
                break;
            case R.id.settings_about:
                about();
                break;
            case R.id.settings_version:
                mVersionUtil.getServerVersion(true);
                break;
            case R.id.settings_share:
                share();
                break;
            case R.id.settings_status:
                Intent intent1 = new Intent(this, SelectIdentityAct.class);
                // Type 2 makes SelectIdentityAct just close when the user picks their current
                // role.
                intent1.putExtra("type", 2);
                startActivityForResult(intent1, 0);
                animActIn();
                break;
            case R.id.settings_exit:
                isExit = true;
                mConfirm.setConfirmText(R.string.exit_app);
                mConfirm.setContentText(R.string.exit_app_title);
                mConfirm.show();
                break;

            default:
                break;
        }
    }

    private void share() {
        Share share = new Share();
        share.setCircle(true);
        share.setDescription("转折点直聘-专注生物医药移动求职招聘，邀请您加入");
        share.setTitle("转折点APP");
        share.setUrl("http://download.app.example/");
        share.setImageUrl("http://download.app.example/images/downloadLogo.png");
        Intent intent = new Intent(this, ShareAct.class);
        intent.putExtra("share", share);
        startActivity(intent);
        animActPushUp();
    }

    @Override
    public void finish() {
        super.finish();
        animActOut();
    }

    private static final int REQUEST_CODE = 0; // 请求码
    /**
     * Kept different from 0, which the password and identity screens use, so onActivityResult can
     * tell the permission screen's result apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 1; // 权限请求码
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE
    };

    @Override
    public void confirm() {
        // isExit was set when the dialog was opened, so the same dialog leads either to logout or
        // to the phone call.
        if (isExit) {
            exit();
        } else {
            // 缺少权限时, 进入权限配置页面
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                PermissionsActivity.startActivityForResult(this, PERMISSION_REQUEST_CODE, PERMISSIONS);
            } else {
                phone();
            }
        }
    }

    @Override
    public void cancel() {
    }

    /**
     * Debuggable builds look up the versionName under the debug package name, other builds under
     * the release name. Any lookup failure, such as that package not being installed, returns a
     * fixed fallback label.
     */
    private String getVersion() {
        String version = "";
        PackageManager pm = getPackageManager();
        try {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                PackageInfo info = pm.getPackageInfo("com.valtavo.hc.zhipin.act.debug", 0);
                version = info.versionName;
            } else {
                PackageInfo info = pm.getPackageInfo("com.valtavo.hc.zhipin.act", 0);
                version = info.versionName;
            }

            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return "未知";
        }

    }
}
