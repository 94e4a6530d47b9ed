package com.valtavo.hc.zhipin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture of the full-screen viewer: shown fitted and centred, zoomed by pinching (up to 4x) or
 * double tap, dragged while zoomed; a single tap is a click.
 * (ImageScaleView fits only the first drawable, so it cannot follow the loading placeholder.)
 */
@SuppressLint("AppCompatCustomView")
public class PinchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/** mFit: drawable fitted into the view; mZoom: the user's zoom and pan on top of it */
	private final Matrix mFit = new Matrix();
	private final Matrix mZoom = new Matrix();
	private final Matrix mDraw = new Matrix();
	private final RectF mRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PinchImageView(Context context) {
		this(context, null);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getZoom();
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				mZoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getZoom() > 1f) {
					mZoom.reset();
				} else {
					mZoom.postScale(2f, 2f, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mZoom.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Two fingers belong to the zoom, not to the ViewPager around the picture.
		if (event.getPointerCount() > 1 && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * While zoomed the picture scrolls itself horizontally until its edge, then the ViewPager
	 * takes over.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!imageRect()) {
			return false;
		}
		return direction < 0 ? mRect.left < -0.5f : mRect.right > getWidth() + 0.5f;
	}

	/** Every new picture (the loading placeholder, then the image) starts fitted and unzoomed. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mZoom != null) {
			reset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	private void reset() {
		mFit.reset();
		mZoom.reset();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			mFit.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private float getZoom() {
		float[] values = new float[9];
		mZoom.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Maps the drawable through the current matrix into mRect; false without a sized drawable. */
	private boolean imageRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return false;
		}
		mDraw.set(mFit);
		mDraw.postConcat(mZoom);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDraw.mapRect(mRect);
		return true;
	}

	/**
	 * Keeps the picture centred on an axis where it is smaller than the view and leaves no empty
	 * border where it is larger, then draws it.
	 */
	private void applyMatrix() {
		if (imageRect()) {
			float dx = mRect.width() <= getWidth() ? (getWidth() - mRect.width()) / 2 - mRect.left
					: mRect.left > 0 ? -mRect.left : Math.max(0, getWidth() - mRect.right);
			float dy = mRect.height() <= getHeight() ? (getHeight() - mRect.height()) / 2 - mRect.top
					: mRect.top > 0 ? -mRect.top : Math.max(0, getHeight() - mRect.bottom);
			mZoom.postTranslate(dx, dy);
			mDraw.postTranslate(dx, dy);
		} else {
			mDraw.set(mFit);
		}
		setImageMatrix(mDraw);
	}
}
