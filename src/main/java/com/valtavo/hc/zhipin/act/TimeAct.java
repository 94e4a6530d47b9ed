/*
 * Bottom-sheet picker for the start and end of a resume entry, each as a year and a month. Four
 * TimeView wheels report picks through selectResult, which stores the text and rebuilds the
 * dependent lists. A start year sets the range of end years and of start months, and an end year
 * sets the end months. Save checks that the end is not before the start, then returns "start" and
 * "end" strings under the result code passed in as the "type" extra, or -1 if it is absent.
 */
package com.valtavo.hc.zhipin.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.hc.zhipin.util.ToastUtils;
import com.valtavo.hc.zhipin.view.TimeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 功能：经历时间设置
 */
public class TimeAct extends BaseAct implements View.OnClickListener,
        TimeView.OnTimeSelectedListener {
    private TimeView mStart, mStartMonth, mEnd, mEndMonth;
    private TextView mCancel, mSave;
    private int currentYear, currentMonth, type;
    private List<String> mStartList, mStartMonthList, mEndList, mEndMonthList;
    private StringBuffer mSb;
    /**
     * Picked values, null until the matching wheel calls selectResult; the month texts are stored
     * zero-padded.
     */
    private String mStartMonthTxt, mEndMonthTxt, mStartTxt, mEndTxt;
    private LinearLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.worker_resume_time);
        closeSwipeBack();
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(true);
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
        mSb = new StringBuffer();
        mStartList = new ArrayList<String>();
        mStartMonthList = new ArrayList<String>();
        mEndList = new ArrayList<String>();
        mEndMonthList = new ArrayList<String>();

        mCancel = (TextView) findViewById(R.id.resume_time_cancel);
        mSave = (TextView) findViewById(R.id.resume_time_finish);
        mContainer = (LinearLayout) findViewById(R.id.resume_time_container);
        mStart = (TimeView) findViewById(R.id.resume_year_start);
        mStartMonth = (TimeView) findViewById(R.id.resume_month_start);
        mEnd = (TimeView) findViewById(R.id.resume_year_end);
        mEndMonth = (TimeView) findViewById(R.id.resume_month_end);

        mStart.setOnTimeSelectedListener(this);
        mEnd.setOnTimeSelectedListener(this);
        mStartMonth.setOnTimeSelectedListener(this);
        mEndMonth.setOnTimeSelectedListener(this);

        mSave.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);

        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives a value from 1 to 12.
        currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        initStart();
        initStartMonth(currentMonth);

        mContainer.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.condition_list_translate_from_bottom));
    }

    private void initStart() {
        // Years run newest first, from the current year down to 1960, so the list holds
        // currentYear - 1959 entries.
        for (int i = currentYear; i >= 1960; i--) {
            mStartList.add(String.valueOf(i));
        }
        mStart.setList(mStartList);
    }

    private void initStartMonth(int month) {
        mStartMonthList.clear();
        for (int i = 1; i <= month; i++) {
            mStartMonthList.add(String.valueOf(i));
        }
        mStartMonth.setList(mStartMonthList);
    }

    private void initEnd(String text) {
        int res = Integer.parseInt(text);
        mEndList.clear();
        // End years cannot precede the chosen start year; if the start is the current year, the
        // list holds only the "now" label and that year.
        for (int i = currentYear; i >= res; i--) {
            mEndList.add(String.valueOf(i));
        }
        // The "now" label goes in at index 0, so it is the first option, above the newest year.
        mEndList.add(0, getResources().getString(R.string.now));
        mEnd.setList(mEndList);
    }

    /**
     * A month of 0 leaves the list empty, which selectResult uses when the end is "now".
     */
    private void initEndMonth(int month) {
        mEndMonthList.clear();
        for (int i = 1; i <= month; i++) {
            mEndMonthList.add(String.valueOf(i));
        }
        mEndMonth.setList(mEndMonthList);
    }

    private void getResult() {
        Intent data = new Intent();

        // The shared StringBuffer is cleared before each value so the start text does not carry
        // over into the end text.
        mSb.setLength(0);
        mSb.append(mStartTxt).append("-").append(mStartMonthTxt);
        data.putExtra("start", mSb.toString());

        mSb.setLength(0);
        // A fixed end is returned as "year-MM", but when the end is "now" only that label is
        // returned, with no month.
        if (!TextUtils.equals(mEndTxt,
                getResources().getString(R.string.now))) {
            mSb.append(mEndTxt).append("-").append(mEndMonthTxt);
        } else {
            mSb.append(mEndTxt);
        }
        data.putExtra("end", mSb.toString());

        setResult(type, data);
        finish();
    }

    /**
     * 如果是一位，则前面补0
     */
    private String getFormatStr(String res) {
        int val = Integer.parseInt(res);
        // Padding lets onClick compare months as text: "3" against "11" sorts 3 after 11, while
        // "03" against "11" sorts it before.
        if (val >= 1 && val <= 9) {
            return "0" + res;
        }
        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resume_time_cancel:
                finish();
                break;
            case R.id.resume_time_finish:
                // Months are compared only when both years are equal; the years need no check here
                // because initEnd lists only end years from the start year up.
                if (TextUtils.equals(mStartTxt, mEndTxt)) {
                    if (mStartMonthTxt.compareTo(mEndMonthTxt) > 0) {
                        ToastUtils.makeText(this, R.string.prompt_msg, true)
                                .show();
                    } else {
                        getResult();
                    }
                } else {
                    getResult();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        animActAlphaOut();
    }

    @Override
    public void selectResult(View view, String res) {
        switch (view.getId()) {
            case R.id.resume_year_start:
                mStartTxt = res;
                initEnd(res);

                // Within the current year only months up to currentMonth are offered; any earlier
                // year offers all 12.
                if (TextUtils.equals(res, String.valueOf(currentYear))) {
                    initStartMonth(currentMonth);
                } else {
                    initStartMonth(12);
                }
                break;
            case R.id.resume_month_start:
                mStartMonthTxt = getFormatStr(res);
                break;
            case R.id.resume_year_end:
                mEndTxt = res;

                if (TextUtils.equals(res,
                        getResources().getString(R.string.now))) {
                    initEndMonth(0);
                } else if (TextUtils.equals(res, String.valueOf(currentYear))) {
                    initEndMonth(currentMonth);
                } else {
                    initEndMonth(12);
                }
                break;
            case R.id.resume_month_end:
                mEndMonthTxt = getFormatStr(res);
                break;
            default:
                break;
        }
    }
}
