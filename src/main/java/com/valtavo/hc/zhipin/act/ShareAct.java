/*
 * Shows a bottom-anchored share panel for the Share object passed in the launching Intent under
 * "share". The two WeChat buttons set the share's circle flag (false for a chat, true for the
 * timeline) and hand it to WXShare.wxFriend. The third button builds a plain-text ACTION_SEND
 * intent for the system chooser. Each button closes the activity, as does any touch the panel's
 * views leave unhandled, and finish plays the push-down animation.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;

import com.valtavo.hc.zhipin.entity.Share;
import com.valtavo.hc.zhipin.share.WXShare;
import com.elbbbird.android.socialsdk.view.ShareButton;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能：分享到微信
 */
public class ShareAct extends BaseAct {
    private ShareButton mWxFriend, mWxFriendCircle, sbMore;
    private WXShare mWxShare;
    private Share mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share);
        closeSwipeBack();
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(true);
        // Gravity.BOTTOM anchors the window to the screen's bottom edge, so it shows as a sheet
        // rather than a full screen.
        getWindow().setGravity(Gravity.BOTTOM);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        mWxShare = new WXShare(this);
        mWxFriend = (ShareButton) findViewById(R.id.social_share_sb_wechat);
        mWxFriendCircle = (ShareButton) findViewById(R.id.social_share_sb_wechat_timeline);
        sbMore = (ShareButton) findViewById(R.id.social_share_sb_more);

        mWxFriend.setOnClickListener(v -> {
            mShare.setCircle(false);
            mWxShare.wxFriend(mShare);
            finish();
        });

        mWxFriendCircle.setOnClickListener(v -> {
            mShare.setCircle(true);
            mWxShare.wxFriend(mShare);
            finish();
        });

        sbMore.setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");

            // The text body is the title, a "\n\r" line break, then the URL, so receivers that
            // read only EXTRA_TEXT still get the link.
            share.putExtra(Intent.EXTRA_TEXT, mShare.getTitle() + "\n\r" +
                    mShare.getUrl());
            share.putExtra(Intent.EXTRA_TITLE, mShare.getTitle());
            share.putExtra(Intent.EXTRA_SUBJECT,
                    mShare.getDescription());
            startActivity(share);

            finish();
        });

        // mShare is read after the listeners are set; this works because the lambdas read the
        // field only when clicked, after onCreate has returned.
        Intent intent = getIntent();
        mShare = (Share) intent.getSerializableExtra("share");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        animActPushDown();
    }

}
