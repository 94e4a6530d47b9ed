/*
 * Confirms that a job posting was created and lets the user share it through WXShare.wxFriend. It
 * sets result code 47 for the caller and reports page time and share clicks to Umeng analytics.
 * The Share comes in the "share" extra, and its image is replaced with the avatar from the stored
 * user info.
 */
package com.valtavo.hc.zhipin.act.boss;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.BaseAct;
import com.valtavo.hc.zhipin.act.R;
import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.share.WXShare;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class BossJDCreateSuccessAct extends BaseAct implements View.OnClickListener{
    private LinearLayout mShareWx;
    private Share mShare;
    private WXShare mWxShare;
    private TextView mBaseTitle;
    private ImageView mBaseBack;

    private Map<String,Object> mUserMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boss_jd_create_success);

        // Turns on Umeng debug mode and activity duration tracking, which the onResume and onPause
        // calls below feed.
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

    private void init(){
        // The stored user info must be non-null and contain "avatar", or the setImageUrl call
        // below throws.
        mUserMap = UserInfoMapUtils.getInstance().getUserInfo(this);

        mWxShare = new WXShare(this);

        mBaseBack = (ImageView)findViewById(R.id.header_back);
        mBaseTitle = (TextView)findViewById(R.id.header_title);

        mShareWx = (LinearLayout)findViewById(R.id.jd_success_wx);
        mBaseBack.setOnClickListener(this);
        mShareWx.setOnClickListener(this);

        // The caller must pass a Share in the "share" extra.
        mShare = (Share) getIntent().getSerializableExtra("share");
        mShare.setImageUrl(mUserMap.get("avatar").toString());
        mBaseTitle.setText(R.string.public_job);

        // Set during init, so the caller gets 47 however the screen is closed.
        setResult(47);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.jd_success_wx:
                // Records a share event before handing the Share to WXShare.
                MobclickAgent.onEvent(this, "Share_BossJDCreateSuccessAct");
                mWxShare.wxFriend(mShare);
                break;
            case R.id.header_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is applied right after super.finish so it plays for the closing
        // activity.
        animActOut();
    }

}
