/*
 * Lets the user pick the worker role (1) or the boss role (2) after a confirmation dialog, then
 * sends them on. init reads the stored user map, and when launched with type 1 and a role already
 * set it skips the choice and calls switchAct directly. Picking the role already held closes the
 * screen when type is 2 and otherwise continues through switchAct. Picking the other role first
 * saves it on the server, then updates the local map and preferences. switchAct sends a user whose
 * profile for that role is unfilled to the profile form once, marking isTourist, and otherwise
 * opens MainAct.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valtavo.hc.zhipin.act.boss.BossUserInfoAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeEditStepAct;
import com.valtavo.hc.zhipin.cache.CityCache;
import com.valtavo.hc.zhipin.cache.ConfigCache;
import com.valtavo.hc.zhipin.config.CommonConfig;
import com.valtavo.hc.zhipin.dialog.OkOrCancelDialog;
import com.valtavo.hc.zhipin.service.UserService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.NotificationUtil;
import com.valtavo.hc.zhipin.util.SharedPreferencesUtils;
import com.valtavo.hc.zhipin.util.TimestampUtil;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择身份
 */
public class SelectIdentityAct extends BaseAct implements View.OnClickListener {

    private LinearLayout mWorker, mBoss;

    private Map<String, Object> mUserMap;
    private int bossStatus;
    private int userStatus;
    /**
     * Launch extra: 1 allows the automatic forward in init, 2 is what SettingsAct passes so that
     * reselecting the current role just closes; -1 when absent.
     */
    private int type;
    private int currentRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_identity);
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

    private void init() {
        mWorker = (LinearLayout) findViewById(R.id.select_worker);
        mBoss = (LinearLayout) findViewById(R.id.select_boss);

        mWorker.setOnClickListener(this);
        mBoss.setOnClickListener(this);


        TimestampUtil.getServerTimestamp();


        type = getIntent().getIntExtra("type", -1);

        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);
        // Parsed before the size check, so the stored map must contain "current_role".
        currentRole = Integer.parseInt(mUserMap.get("current_role").toString());
        // Example: launched with type 1 and a stored role of 2, switchAct(2) runs at once without
        // showing the choice.
        if (mUserMap.size() > 0 && type == 1 && currentRole > 0) {
            switchAct(currentRole);
        }
        // These cache loads still run when switchAct above has already called finish, since finish
        // does not stop the rest of init.
        ConfigCache.getInstance().getConfigInfo(this);
        CityCache.getInstance().getCityInfos(this);
    }

    /**
     * The persisted isTourist flag limits the profile form to one visit. With is_fill_user 0 and
     * no flag, the flag is set and saved and the form opens. A later call with the status still 0
     * sees the flag and goes to MainAct instead. A status other than 0 or 1 without the flag does
     * nothing.
     */
    private void switchAct(int role) {
        Intent intent = new Intent();
        if (role == 1) {
            userStatus = Integer.parseInt(mUserMap.get("is_fill_user").toString());
            boolean isTourist = false;
            if (mUserMap.containsKey("isTourist")) {
                // Assumes the value stored under "isTourist" is a Boolean.
                isTourist = (boolean) mUserMap.get("isTourist");
            }
            if (userStatus == 0 && !isTourist) {
                mUserMap.put("isTourist", true);
                SharedPreferencesUtils.write(mUserMap, this, "user_info");
                intent = new Intent(this, WorkerResumeEditStepAct.class);
                intent.putExtra("type", 80);
                // The form gets type 80, an empty map and isTourist false.
                intent.putExtra("map", new HashMap<String, Object>());
                intent.putExtra("isTourist", false);
                startActivityForResult(intent, 0);
                animActIn();
                finish();
            } else if (userStatus == 1 || isTourist) {
                goMain(role);
            }
        } else if (role == 2) {
            bossStatus = Integer.parseInt(mUserMap.get("is_fill_boss").toString());
            boolean isTourist = false;
            if (mUserMap.containsKey("isTourist")) {
                isTourist = (boolean) mUserMap.get("isTourist");
            }
            if (bossStatus == 0 && !isTourist) {
                mUserMap.put("isTourist", true);
                SharedPreferencesUtils.write(mUserMap, this, "user_info");
                intent.setClass(this, BossUserInfoAct.class);
                intent.putExtra("isNewUser", true);
                intent.putExtra("isFormSelect", true);
                startActivityForResult(intent, 0);
                animActIn();
                finish();
            } else if (bossStatus == 1 || isTourist) {
                goMain(role);
            }
        }

    }

    private void goMain(int role) {
        Intent intent = new Intent(this, MainAct.class);
        startActivity(intent);
        animActIn();
        finish();
    }

    private void worker() {
        if (currentRole == 1) {
            if (type == 2) {
                finish();
            } else {
                switchAct(1);
            }
        } else {
            // Holding a different role, the change must first be saved on the server before
            // routing.
            switchRole(1);
        }
    }

    private void boss() {
        if (currentRole == 2) {
            if (type == 2) {
                finish();
            } else {
                switchAct(2);
            }
        } else {
            switchRole(2);
        }
    }

    /**
     * The prompt stays up until the server answers. If the server reports no success, only the
     * prompt is dismissed and the role is left unchanged.
     */
    private void switchRole(int role) {
        showPrompt(R.string.ing_switch);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("current_role", role);
        UserService.updateUserInfo(map, new ThreadHandler.OnThreadHandlerListener() {

            @Override
            public void success(Object obj) {
                dismissPrompt();
                Map<String, Object> map = (Map<String, Object>) obj;
                if (httpSuccess(map)) {
                    // Resets the notification counter and clears all shown notifications when the
                    // role changes.
                    CommonConfig.notification = 0;
                    NotificationUtil.clearAll();
                    // Result 51 tells the caller the role changed; SettingsAct passes 51 further
                    // up.
                    setResult(51);
                    // switchAct reads only the is_fill fields and isTourist, not current_role, so
                    // calling it before the map update still picks the right screen. The write
                    // below then saves both the new role and any isTourist flag switchAct set.
                    switchAct(role);
                    currentRole = role;
                    mUserMap.put("current_role", role);
                    SharedPreferencesUtils.write(mUserMap, SelectIdentityAct.this, "user_info");
                }
            }

            @Override
            public void failure() {
                dismissPrompt();
                httpFailure();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 30 continues as boss and 80 as worker.
        if (requestCode == 0) {
            if (resultCode == 30) {

                switchAct(2);
            } else if (resultCode == 80) {
                switchAct(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_worker:
                dialog(false);
                break;
            case R.id.select_boss:
                dialog(true);
                break;
            default:
                break;
        }
    }

    /**
     * The role action runs only on OK and the dialog is dismissed afterwards; cancel only
     * dismisses it.
     */
    private void dialog(boolean isBoss) {
        OkOrCancelDialog dialog = new OkOrCancelDialog(this);
        dialog.setTitle("身份选择后无法修改,是否确认!");
        dialog.setOnOkListener((View.OnClickListener) view -> {
            if (isBoss) {
                boss();
            } else {
                worker();
            }
            dialog.dismiss();
        });
        dialog.setOnCancelListener((View.OnClickListener) view -> dialog.dismiss());
        dialog.show();
    }
}
