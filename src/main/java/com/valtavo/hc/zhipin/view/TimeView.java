/*
 * Vertical picker that draws a list of strings in rows mDistance pixels tall, with two gray lines
 * marking a selection band between rows mNum and mNum+1 (160 to 240 px). Dragging shifts every row
 * by mMoveH, onDraw marks as selected the row whose baseline lies in the band, and releasing snaps
 * mMoveH to that row and reports it to the listener. setList must come before any drawing or
 * touch, since onDraw waits for isInit and onTouchEvent reads mListStr.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valtavo.hc.zhipin.util.DensityUtils;

import java.util.List;

/**
 * description: 时间选择器
 */
public class TimeView extends View {
    /**
     * 初始化
     */
    private boolean isInit;
    /**
     * 宽
     */
    private int mWidth;
    /**
     * 用于画线
     */
    private Paint mPaint;
    /**
     * 选择结果的监听
     */
    private OnTimeSelectedListener onTimeSelectedListener;
    /**
     * 选择项间距
     */
    private int mDistance = 80;
    /**
     * 选择的标识
     */
    private int mNum = 2;
    /**
     * 集合
     */
    private List<String> mListStr;
    /**
     * 开始点击的
     */
    private float mStartY;
    /**
     * 移动的距离
     */
    private float mMoveY;
    /**
     * 移动高度
     */
    private int mMoveH;
    /**
     * 结束移动的高度
     */
    private int mEndH;
    /**
     * 选中的数字
     */
    private int mSelectNum;
    /**
     * 最大的高度值
     */
    private int mMaxH;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
    }

    /**
     * 设置数据
     *
     * @param listStr
     */
    public void setList(List<String> listStr) {
        isInit = true;
        mListStr = listStr;
        // Offset that brings the last row into the band, e.g. five items give -(4)*80 = -320.
        mMaxH = -(mListStr.size() - 1) * mDistance;
        // Offsets are reset below to 0, which leaves item 0 in the band, so that item is reported
        // first.
        if (onTimeSelectedListener != null && mListStr.size() > 0) {
            onTimeSelectedListener.selectResult(this, mListStr.get(0));
        }
        mMoveH = 0;
        mEndH = 0;
        invalidate();
    }

    /**
     * 获取 text 宽度
     */
    public int getTextWidth(String str) {
        // Rounds each character width up and sums them, giving a width used to center the text
        // horizontally.
        int iRet = 0;
        int len = str.length();
        float[] widths = new float[len];
        mPaint.getTextWidths(str, widths);
        for (int j = 0; j < len; j++) {
            iRet += (int) Math.ceil(widths[j]);
        }
        return iRet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInit) {
            //画第一条线
            int startY = mDistance * mNum;
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(0, startY, mWidth, startY, mPaint);
            //画第二条线
            startY = mDistance * (mNum + 1);
            canvas.drawLine(0, startY, mWidth, startY, mPaint);
            //写数据
            mPaint.setDither(true);
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            int size = mListStr.size();
            for (int i = 0; i < size; i++) {
                //高度
                int h = mDistance * (mNum + i) + (mDistance - fontMetrics.bottom - fontMetrics.top) / 2 + mMoveH;
                // When two baselines touch the band edges the later row wins; when none is inside,
                // mSelectNum keeps its previous value.
                if (h >= mNum * mDistance && h <= (mNum + 1) * mDistance) {
                    mSelectNum = i;
                    mPaint.setTextSize(DensityUtils.sp2px(getContext(), 17.0F));
                    mPaint.setColor(Color.GRAY);
                } else {
                    mPaint.setTextSize(DensityUtils.sp2px(getContext(), 15.0F));
                    mPaint.setColor(Color.LTGRAY);
                }
                // Metrics are read again after the size change, so the baseline is computed for
                // the size actually drawn.
                fontMetrics = mPaint.getFontMetricsInt();
                h = mDistance * (mNum + i) + (mDistance - fontMetrics.bottom - fontMetrics.top) / 2 + mMoveH;
                String text = mListStr.get(i);
                int w = (mWidth - getTextWidth(text)) / 2;
                canvas.drawText(mListStr.get(i), w, h, mPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                mStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                //抬起
                int size = mListStr.size();
                // Snaps to the selected row, e.g. mSelectNum 3 gives mMoveH = -240 and puts row 3
                // back in the band.
                if (mSelectNum == 0) {
                    //确定位置
                    mMoveH = 0;
                } else if (mSelectNum == size - 1) {
                    mMoveH = mMaxH;
                } else if (mSelectNum > 0 && mSelectNum < size) {
                    mMoveH = -mSelectNum * mDistance;
                }
                // Stores the resting offset so the next drag starts from here instead of from 0.
                mEndH = mMoveH;
                if (onTimeSelectedListener != null && size > 0) {
                    onTimeSelectedListener.selectResult(this, mListStr.get(mSelectNum));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                //移动
                mMoveY = event.getY();
                // Offset is the resting offset plus the finger's travel since ACTION_DOWN; it is
                // not clamped here, so release does the snapping.
                mMoveH = mEndH + (int) (mMoveY - mStartY);
                invalidate();
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what keeps the move and up events coming to this view.
        return true;
    }

    public interface OnTimeSelectedListener {
        void selectResult(View v, String timeStr);
    }

    /**
     * 选择结果的监听
     */
    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        this.onTimeSelectedListener = onTimeSelectedListener;
    }
}
