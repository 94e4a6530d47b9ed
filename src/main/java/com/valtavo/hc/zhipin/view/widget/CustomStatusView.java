/*
 * Draws one of two states in a stroked blue circle sized to the view: while loading, a 270-degree
 * arc whose start angle an endless animator turns once a second; after success, a full ring with a
 * tick. Nothing is drawn until loadLoading or loadSuccess sets a status.
 */
package com.valtavo.hc.zhipin.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Send status indicator: blank until a status is loaded, a spinning arc while loading, a ring with
 * a tick once done.
 */
public class CustomStatusView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mTick = new Path();
	private StatusEnum mStatus;
	private ValueAnimator mRotation;
	private float mStartAngle;

	public CustomStatusView(Context context) {
		this(context, null);
	}

	public CustomStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(getResources().getColor(com.liu.chat.act.R.color.blue));
	}

	public void loadLoading() {
		mStatus = StatusEnum.Loading;
		// The animator is built on the first loadLoading and reused after that; each frame stores
		// the angle and invalidates.
		if (mRotation == null) {
			mRotation = ValueAnimator.ofFloat(0, 360);
			mRotation.setDuration(1000);
			mRotation.setRepeatCount(ValueAnimator.INFINITE);
			mRotation.setInterpolator(new LinearInterpolator());
			mRotation.addUpdateListener(animation -> {
				mStartAngle = (Float) animation.getAnimatedValue();
				invalidate();
			});
		}
		mRotation.start();
	}

	public void loadSuccess() {
		mStatus = StatusEnum.LoadSuccess;
		if (mRotation != null) {
			mRotation.cancel();
		}
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mRotation != null) {
			// The animator repeats forever, so it is cancelled when the view leaves the window.
			mRotation.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mStatus == null) {
			return;
		}
		float w = getWidth();
		float h = getHeight();
		// The stroke is a fifteenth of the shorter side and the ring is inset by a whole stroke: a
		// 60x60 view gets stroke 4 and ring bounds 4..56.
		float stroke = Math.min(w, h) / 15f;
		mPaint.setStrokeWidth(stroke);
		mRect.set(stroke, stroke, w - stroke, h - stroke);
		if (mStatus == StatusEnum.Loading) {
			canvas.drawArc(mRect, mStartAngle, 270, false, mPaint);
		} else {
			canvas.drawArc(mRect, 0, 360, false, mPaint);
			mTick.reset();
			// Tick points are fractions of the size; in a 60x60 view the tick runs (16.8, 31.2),
			// (26.4, 40.2), (43.2, 21.6).
			mTick.moveTo(w * 0.28f, h * 0.52f);
			mTick.lineTo(w * 0.44f, h * 0.67f);
			mTick.lineTo(w * 0.72f, h * 0.36f);
			canvas.drawPath(mTick, mPaint);
		}
	}
}
