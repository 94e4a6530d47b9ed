/*
 * Shows an interview invitation: a job card, a resume card that only role 2 sees, and a timeline
 * of up to four stages. The timeline is driven by status (0 unprocessed, 1 processing, 2 ended)
 * and by feedback. With type 156 the invitation is fetched by id and the role comes from stored
 * user info. Otherwise both the role and a serialized bean come from the "bundle" extra. init must
 * bind every view before setView runs, and setView runs only once mData is set. Clicking a card
 * opens the job or resume detail screen.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valtavo.hc.zhipin.act.boss.BossJDDetailAct;
import com.valtavo.hc.zhipin.act.worker.WorkerResumeDetailAct;
import com.valtavo.hc.zhipin.bean.InviteBossBean;
import com.valtavo.hc.zhipin.service.JDService;
import com.valtavo.hc.zhipin.thread.ThreadHandler;
import com.valtavo.hc.zhipin.util.ImageLoaderUtils;
import com.valtavo.hc.zhipin.util.UserInfoMapUtils;
import com.valtavo.hc.zhipin.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀面试详情
 */
public class InviteDetailAct extends BaseAct implements View.OnClickListener {

    private View           view_line, view_line_blue;
    private LinearLayout   ll_rs_card, ll_jd_card, ll_progress_2, ll_progress_3, ll_progress_4,
                           ll_progress_1;
    private ImageView      iv_avatar_jd, iv_avatar_rs, iv_back, iv_status_1, iv_status_2, iv_status_3, iv_status_4;
    private ImageView      iv_arrow_1, iv_arrow_2, iv_arrow_3, iv_arrow_4;
    private TextView       tv_title, tv_title_jd, tv_work_year_jd, tv_education_jd, tv_city_jd,
                           tv_title_rs, tv_work_year_rs, tv_education_rs, tv_city_rs, tv_feedbackWord,
                           tv_status_1, tv_status_2, tv_status_3, tv_status_4, tv_status_time_1,
                           tv_status_time_2, tv_status_time_3, tv_status_time_4;
    private LoadingView    load_view;
    /**
     * Null until the bundle branch or the network callback sets it. setView and onClick both read
     * through it without checks.
     */
    private InviteBossBean.DataBean mData;
    /**
     * A value of 2 gets the boss view; any other value gets the worker view. It decides whether
     * the resume card is shown and which type is sent to the job detail screen.
     */
    private int currentRole;
    private int status;
    private int feedback;  //状态 约面试

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_detail);
        init();

        Intent intent = getIntent();
        if (intent.getIntExtra("type", -1) == 156) {
            // A missing "current_role" throws NullPointerException, and a non-numeric one throws
            // NumberFormatException.
            currentRole = Integer.parseInt(UserInfoMapUtils.getInstance().getUserInfo(this)
                    .get("current_role").toString());
            getInviteDetail(intent.getStringExtra("inviteId"));
        } else {
            // This path requires the "bundle" extra. Its "type" is used as the role, not as a
            // request code.
            currentRole = intent.getBundleExtra("bundle").getInt("type");
            mData = (InviteBossBean.DataBean) intent.getBundleExtra("bundle").getSerializable("data");
            setView();
        }

    }

    /**
     * 初始化
     */
    private void init() {
        view_line = findViewById(R.id.view_line);
        view_line_blue = findViewById(R.id.view_line_blue);

        load_view = (LoadingView) findViewById(R.id.load_view);

        ll_rs_card = (LinearLayout) findViewById(R.id.ll_rs_card);
        ll_jd_card = (LinearLayout) findViewById(R.id.ll_jd_card);
        //Boss
        iv_avatar_jd = (ImageView) findViewById(R.id.iv_avatar_jd);
        //worker
        iv_avatar_rs = (ImageView) findViewById(R.id.iv_avatar_rs);

        tv_title = (TextView) findViewById(R.id.header_title);
        tv_title.setText(R.string.interview);
        iv_back = (ImageView) findViewById(R.id.header_back);

        tv_title_jd = (TextView) findViewById(R.id.tv_title_jd);
        tv_work_year_jd = (TextView) findViewById(R.id.tv_work_year_jd);
        tv_education_jd = (TextView) findViewById(R.id.tv_education_jd);
        tv_city_jd = (TextView) findViewById(R.id.tv_city_jd);

        tv_title_rs = (TextView) findViewById(R.id.tv_title_rs);
        tv_work_year_rs = (TextView) findViewById(R.id.tv_work_year_rs);
        tv_education_rs = (TextView) findViewById(R.id.tv_education_rs);
        tv_city_rs = (TextView) findViewById(R.id.tv_city_rs);

        tv_feedbackWord = (TextView) findViewById(R.id.tv_feedbackWord);

        tv_status_1 = (TextView) findViewById(R.id.tv_status_1);
        tv_status_2 = (TextView) findViewById(R.id.tv_status_2);
        tv_status_3 = (TextView) findViewById(R.id.tv_status_3);
        tv_status_4 = (TextView) findViewById(R.id.tv_status_4);

        tv_status_time_1 = (TextView) findViewById(R.id.tv_status_time_1);
        tv_status_time_2 = (TextView) findViewById(R.id.tv_status_time_2);
        tv_status_time_3 = (TextView) findViewById(R.id.tv_status_time_3);
        tv_status_time_4 = (TextView) findViewById(R.id.tv_status_time_4);

        iv_status_1 = (ImageView) findViewById(R.id.iv_status_1);
        iv_status_2 = (ImageView) findViewById(R.id.iv_status_2);
        iv_status_3 = (ImageView) findViewById(R.id.iv_status_3);
        iv_status_4 = (ImageView) findViewById(R.id.iv_status_4);

        iv_arrow_1 = (ImageView) findViewById(R.id.iv_arrow_1);
        iv_arrow_2 = (ImageView) findViewById(R.id.iv_arrow_2);
        iv_arrow_3 = (ImageView) findViewById(R.id.iv_arrow_3);
        iv_arrow_4 = (ImageView) findViewById(R.id.iv_arrow_4);

        ll_progress_1 = (LinearLayout) findViewById(R.id.ll_progress_1);
        ll_progress_2 = (LinearLayout) findViewById(R.id.ll_progress_2);
        ll_progress_3 = (LinearLayout) findViewById(R.id.ll_progress_3);
        ll_progress_4 = (LinearLayout) findViewById(R.id.ll_progress_4);

        iv_back.setOnClickListener(this);
        ll_jd_card.setOnClickListener(this);
        ll_rs_card.setOnClickListener(this);

    }

    /**
     * 获取邀面试详情
     * @param inviteId
     */
    private void getInviteDetail(String inviteId) {
        JDService.inviteDetail(inviteId, new ThreadHandler.OnThreadHandlerListener() {
            @Override
            public void success(Object data) {
                JSONObject object;
                try {
                    object = new JSONObject(data.toString());
                    // The response body must have a "data" field that parses as a JSON array.
                    JSONArray array = new JSONArray(object.get("data").toString());
                    // Only the first element of "data" is used. An empty array makes get(0) throw
                    // a JSONException, which is caught, and the screen then closes with a message.
                    mData = JSON.parseObject(array.get(0).toString(), InviteBossBean.DataBean.class);
                    setView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InviteDetailAct.this, "加载失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * 数据加载完毕
     */
    private void setView() {

        // The timeline below is written in order: stage 3/4, then stage 2, then stage 1. Later
        // blocks overwrite some icons set earlier.
        status = mData.getStatus();
        feedback = mData.getFeedback();

        // The loading overlay is hidden only here, so it stays up until data is shown.
        load_view.setVisibility(View.GONE);

        // The job card is filled for every role, so the jd and its user must be present.
        ImageLoaderUtils.getInstance().displayAvatar(this, mData.getJd().getUser().getAvatar(),
                iv_avatar_jd);
        tv_title_jd.setText(mData.getJd().getTitle());
        tv_work_year_jd.setText(mData.getJd().getWork_year());
        tv_education_jd.setText(mData.getJd().getEducation());
        tv_city_jd.setText(mData.getJd().getCity());

        // Workers never see the resume card. Because a GONE view cannot be clicked, the ll_rs_card
        // branch of onClick only runs for role 2.
        if (currentRole == 2) {
            ImageLoaderUtils.getInstance().displayAvatar(this, mData.getRs().getUser().getAvatar(),
                    iv_avatar_rs);
            tv_title_rs.setText(mData.getRs().getUser().getName());
            tv_work_year_rs.setText(mData.getRs().getWork_year());
            tv_education_rs.setText(mData.getRs().getUser().getHighest_edu());
            tv_city_rs.setText(mData.getRs().getCity());
        } else {  //worker
            ll_rs_card.setVisibility(View.GONE);
        }
        
        // Any status other than 1, including 0, shows the server's feedbackWord in brackets.
        if (status==1) {  //状态 1 处理中
            tv_feedbackWord.setText("【处理中】");
		}else{
			tv_feedbackWord.setText("【"+mData.getFeedbackWord()+"】");
		}

        //状态 已结束
        if (status == 2) {
            ll_progress_3.setVisibility(View.VISIBLE);
            ll_progress_4.setVisibility(View.VISIBLE);
            //BOSS
            if (currentRole == 2) {
                tv_status_4.setText(R.string.invite_status_over_boss);
            } else {  //worker
                tv_status_4.setText(R.string.invite_status_over_worker);
            }

            tv_status_3.setText("约面试处理结果："+mData.getFeedbackWord());
            tv_status_2.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_status_3.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tv_status_4.setTextColor(ContextCompat.getColor(this, R.color.gray));
            iv_arrow_4.setVisibility(View.VISIBLE);
            tv_status_time_2.setVisibility(View.VISIBLE);
            tv_status_time_3.setVisibility(View.VISIBLE);
            tv_status_time_4.setVisibility(View.VISIBLE);
            tv_status_time_3.setText(mData.getUpdated_at());
            tv_status_time_4.setText(mData.getUpdated_at());

            iv_status_4.setImageResource(R.drawable.icon_invite_circle_blue);

            // On unsatisfied feedback, stages 1 and 2 are greyed. The blocks below also set both
            // of those to grey when status is 2, so the result is the same either way.
            if (mData.getFeedback() == 1) { // 1-满意 0-不满意
                iv_status_3.setImageResource(R.drawable.icon_invite_succeed);
            } else {
                iv_status_3.setImageResource(R.drawable.icon_invite_failed_2);
                iv_status_2.setImageResource(R.drawable.icon_invite_circle_gray);
                iv_status_1.setImageResource(R.drawable.icon_invite_circle_gray);
            }
        }

        //状态 处理中,设置第二阶段,约面试已处理(处理中、已结束 设置第二阶段)
        if (status == 2 || status == 1) {
            ll_progress_2.setVisibility(View.VISIBLE);
            tv_status_2.setText(R.string.invite_status_2);
            tv_status_time_2.setText(mData.getRunning_time());
            if (status == 1) {
                tv_status_2.setTextColor(ContextCompat.getColor(this, R.color.gray));
                iv_status_2.setImageResource(R.drawable.icon_invite_circle_blue);
                iv_arrow_2.setVisibility(View.VISIBLE);
                tv_status_time_2.setVisibility(View.VISIBLE);
            } else {
                iv_status_2.setImageResource(R.drawable.icon_invite_circle_gray);
            }
        }

        // 设置第一阶段,已约面试
        tv_status_1.setText(R.string.invite_status_1);
        tv_status_time_1.setText(mData.getCreated_at());

        // Worked case, status 1: stage 1 turns grey and loses its arrow, stage 2 is blue with an
        // arrow, and stages 3 and 4 keep their layout defaults.
        if (status == 0) {  //0-未处理
            iv_status_1.setImageResource(R.drawable.icon_invite_circle_blue);
        } else {
            iv_status_1.setImageResource(R.drawable.icon_invite_circle_gray);
            iv_arrow_1.setVisibility(View.GONE);
        }
    }

    /**
     * 加载竖线
     */
    private void setLine() {
        // A single 50 ms tick delays the measuring until after layout. Once the timer fires, the
        // line is sized to the vertical distance between the first and fourth status icons on
        // screen; icons at y 300 and 780 give a height of 480.
        CountDownTimer timer = new CountDownTimer(50, 50) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                int[] location1 = new int[2];
                int[] location2 = new int[2];
                iv_status_1.getLocationOnScreen(location1);
                iv_status_4.getLocationOnScreen(location2);
                // The line's parent must be a RelativeLayout, or this cast throws.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_line
                        .getLayoutParams();
                layoutParams.height = location2[1] - location1[1];
                view_line.setLayoutParams(layoutParams);
                view_line_blue.setVisibility(View.GONE);
            }
        };
        timer.start();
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
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The job detail screen gets 151 for the boss view or 153 for the worker view. It also
            // gets the job id inside a serializable map under "map".
            case R.id.ll_jd_card:
                intent = new Intent(this, BossJDDetailAct.class);
                //BOSS查看
                if (currentRole == 2) {
                    intent.putExtra("type", 151);
                }
                else {//WORKER
                    intent.putExtra("type", 153);
                }
                Map<String, Object> jd_map = new HashMap<>();
                jd_map.put("id", mData.getJd().getId());
                intent.putExtra("map", (Serializable) jd_map);
                startActivity(intent);
                animActIn();
                break;
            case R.id.ll_rs_card:
                intent = new Intent(this, WorkerResumeDetailAct.class);
                intent.putExtra("type", 150);
                // The resume id arrives as a string and is parsed to an int; a non-numeric id
                // throws here.
                int rs_id = Integer.parseInt(mData.getRs().getId());
                intent.putExtra("id", rs_id);
                startActivity(intent);
                animActIn();
                break;
            case R.id.header_back:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This applies to every exit, including the finish() call after a failed load.
        animActOut();
    }

}
