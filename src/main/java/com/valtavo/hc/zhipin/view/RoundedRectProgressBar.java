/*
 * Draws a grey rounded track and, over it, a rounded fill in the app's blue whose width is the
 * progress share of the view width. setProgress clamps the value and asks for a redraw from any
 * thread, and onDraw reads it on the UI thread.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar with round ends, filled to progress out of 100 (resume completeness).
 */
public class RoundedRectProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private volatile int mProgress;

	public RoundedRectProgressBar(Context context) {
		super(context);
	}

	public RoundedRectProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * WorkerResumeDetailAct2 steps this from a timer thread, hence postInvalidate.
	 */
	public void setProgress(int progress) {
		// Clamped to 0..100, so 150 draws a full bar and -5 draws none.
		mProgress = Math.max(0, Math.min(progress, 100));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		mPaint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		if (mProgress > 0) {
			// The fill is never narrower than the height, which keeps both round ends whole: width
			// 300, height 10 and progress 2 give 6, widened to 10.
			mRect.right = Math.max(getHeight(), getWidth() * mProgress / 100f);
			mPaint.setColor(getResources().getColor(com.liu.chat.act.R.color.blue));
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
		}
	}
}
