/*
 * Shows an image that can be pinched to zoom and dragged to pan, using one Matrix as its
 * transform. After the view is attached, the first global layout calls initImg, which fits the
 * drawable inside the view and centres it. After that, each touch event goes first to the
 * ScaleGestureDetector (which calls onScale) and then to the drag logic, which moves the image by
 * the centre of all pointers. Every zoom or drag ends with noEmptyBorder, which keeps the image
 * against the view edges or centred. A short tap falls through to the click listener, which calls
 * OnFinishListener.
 */
package com.valtavo.hc.zhipin.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 可以完成手势的图片缩放移动view
 */
public class ImageScaleView extends ImageView implements
		ScaleGestureDetector.OnScaleGestureListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * The only image transform; initImg, dragging, scaling and noEmptyBorder all post-concatenate
	 * onto it, so its value builds up over time.
	 */
	private Matrix mMatrix;
	// 最大缩放比例
	private float mMaxScale;
	// 最小缩放比例
	private float mMinScale;
	// view宽度
	private int mWidth;
	// view高度
	private int mHeight;
	// 图片居中时的平移量
	private float mDelatX;
	private float mDelatY;

	// 手势检测监听器
	private ScaleGestureDetector mScaleGestureDetector;

	/**
	 * isInit is set by the first global layout, and isFirst once initImg has set the matrix;
	 * together they make initImg run at most once, and only after the view has a size.
	 */
	private boolean isInit;
	private boolean isFirst;
	// 用于区分点击与滑动
	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;
	/**
	 * Pixel threshold: an ACTION_UP 10 or more pixels from ACTION_DOWN on either axis is consumed
	 * and never treated as a click.
	 */
	private int mDistance = 10;
	private OnFinishListener mOnFinishListener;

	public ImageScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ImageScaleView(Context context) {
		this(context, null);
	}

	public ImageScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		// Minimum movement between events, in pixels, before isMove lets a drag start.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		// Only taps that ACTION_UP lets through to super.onTouchEvent get here.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnFinishListener != null) {
					mOnFinishListener.finishBrowseImage();
				}
			}
		});

	}

	/**
	 * Pointer count of the previous event; when it changes, the drag anchor resets so that adding
	 * or lifting a finger does not make the image jump.
	 */
	private int mPointerCount;
	/** 记录上一个触摸点的x,y坐标 **/
	private float mLastX;
	private float mLastY;
	private boolean isCanDrag;
	private int mTouchSlop;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so one MOVE can both scale and pan.
		mScaleGestureDetector.onTouchEvent(event);
		float x = 0;
		float y = 0;
		final int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			// 获取多个触摸点得中心
			x += event.getX(i);
			y += event.getY(i);
		}
		// Centre of all pointers, e.g. fingers at (100,200) and (300,400) give (200,300).
		x = x / pointerCount;
		y = y / pointerCount;
		if (mPointerCount != pointerCount) {
			// 当触摸点发生改变时，重新设置起始点
			isCanDrag = false;
			mLastX = x;
			mLastY = y;
			mPointerCount = pointerCount;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = event.getX();
			mStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mLastX;
			float dy = y - mLastY;
			// The anchor is updated on every MOVE, so isMove checks the step since the previous
			// event, not the total since touch-down.
			if (!isCanDrag) {
				isCanDrag = isMove(dx, dy);
			}
			if (isCanDrag && getDrawable() != null) {
				RectF rectF = getMatrixRectF();
				// An axis on which the image fits inside the view is locked.
				if (rectF.width() <= mWidth) {
					dx = 0;
				}
				if (rectF.height() <= mHeight) { // 如果图片高度小于view高，则不让y方向移动
					dy = 0;
				}
				mMatrix.postTranslate(dx, dy);
				// Clamp after the translate, before the matrix is applied.
				noEmptyBorder();
				setImageMatrix(mMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Zero makes the next ACTION_DOWN differ from it, which re-anchors and clears
			// isCanDrag.
			mPointerCount = 0;
			mEndX = event.getX();
			mEndY = event.getY();
			// 移动距离较大时不当作点击处理
			if (Math.abs(mEndX - mStartX) >= mDistance
					|| Math.abs(mEndY - mStartY) >= mDistance) {
				return true;
			}
			break;
		default:
			break;
		}
		// Short taps reach ImageView handling, which fires the click listener set in init.
		return super.onTouchEvent(event);
	}

	private boolean isMove(float dx, float dy) {
		// Straight-line distance, e.g. dx=3, dy=4 gives 5, compared with mTouchSlop.
		return Math.sqrt(dx * dx + dy * dy) > mTouchSlop;
	}

	public void initImg() {
		// Without a layout getWidth is still 0; after one run the matrix must not be translated
		// and scaled again.
		if (!isInit || isFirst) {
			return;
		}
		mWidth = getWidth();
		mHeight = getHeight();
		// 得到图片对象
		Drawable d = getDrawable();
		// With no drawable, isFirst stays false, so a later call can still set things up.
		if (d != null) {
			isFirst = true;
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			// The four cases cover every size pair. In a 1080x1920 view a 2160x1000 image takes
			// the first case: 1080/2160 = 0.5. A 540x960 image is smaller on both axes and takes
			// min(2,2) = 2, so it is scaled up.
			if (dw >= mWidth && dh < mHeight) {
				mMinScale = mWidth * 1.0f / dw;
			}
			if (dh >= mHeight && dw < mWidth) {
				mMinScale = mHeight * 1.0f / dh;
			}
			if ((dw >= mWidth && dh >= mHeight)
					|| (dw < mWidth && dh < mHeight)) {
				mMinScale = Math.min(mWidth * 1.0f / dw, mHeight * 1.0f / dh);
			}
			// 放大4倍
			mMaxScale = mMinScale * 4;

			// 将图片放到中间
			mDelatX = (mWidth - dw) * 1.0f / 2;
			mDelatY = (mHeight - dh) * 1.0f / 2;
			mMatrix.postTranslate(mDelatX, mDelatY);
			// 以view中心为缩放中心点
			mMatrix.postScale(mMinScale, mMinScale, mWidth / 2, mHeight / 2);
			setImageMatrix(mMatrix);
		}
	}

	/**
	 * 根据矩阵获取图片变化后的宽高
	 */
	private RectF getMatrixRectF() {
		// Maps the drawable's intrinsic bounds through the matrix to give its current on-screen
		// rectangle; with no drawable it stays empty.
		RectF rectF = new RectF();
		Matrix matrix = mMatrix;
		Drawable d = getDrawable();
		if (d != null) {
			rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rectF);
		}
		return rectF;
	}

	/**
	 * 防止图片移动出view边界
	 */
	private void noEmptyBorder() {
		float dx = 0;
		float dy = 0;
		RectF rectf = getMatrixRectF();
		// On an axis where the image is at least as large as the view, any gap at an edge is
		// closed. On a smaller axis the image is centred, e.g. width 500 in 1080 with left 100
		// gives 540-250-100 = 190, which puts left at 290.
		if (rectf.width() >= mWidth) {
			if (rectf.left > 0) {
				dx = -rectf.left;
			}
			if (rectf.right < mWidth) {
				dx = mWidth - rectf.right;
			}
		} else {
			dx = mWidth / 2 - rectf.width() / 2 - rectf.left;
		}

		if (rectf.height() >= mHeight) {
			if (rectf.top > 0) {
				dy = -rectf.top;
			}
			if (rectf.bottom < mHeight) {
				dy = mHeight - rectf.bottom;
			}
		} else {
			dy = mHeight / 2 - rectf.height() / 2 - rectf.top;
		}
		mMatrix.postTranslate(dx, dy);
	}

	/**
	 * 获得当前点的缩放比例
	 */
	private float getCurrentScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Every postScale here uses the same factor for x and y, and translation leaves scale
		// unchanged, so MSCALE_X is the overall zoom.
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onScale(ScaleGestureDetector sgd) {
		float scaleFactor = sgd.getScaleFactor();
		float currentScale = getCurrentScale();
		if (getDrawable() == null) {
			return true;
		}
		// 设置最小值
		if (mMinScale == 0) {
			// mMinScale is still zero only if initImg has not run; the call does nothing before
			// the first layout.
			initImg();
		}

		// Zooming in is allowed below the maximum and zooming out above the minimum. Only the
		// minimum is clamped: current 1.0, minimum 0.5, factor 0.4 becomes 0.5/1.0. Growth can
		// step past mMaxScale once.
		if ((currentScale < mMaxScale && scaleFactor > 1.0f)
				|| (currentScale > mMinScale && scaleFactor < 1.0f)) {
			if (currentScale * scaleFactor < mMinScale) {
				scaleFactor = mMinScale / currentScale;
			}
			mMatrix.postScale(scaleFactor, scaleFactor, sgd.getFocusX(),
					sgd.getFocusY());
			noEmptyBorder();
			setImageMatrix(mMatrix);
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the detector keep sending onScale for this gesture.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Global layout comes after measurement, when getWidth and getHeight are valid for
		// initImg.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		// isInit is never reset, so later layouts, including after re-attaching, leave the matrix
		// alone.
		if (!isInit) {
			isInit = true;
			if (!isFirst) {
				initImg();
			}
		}
	}

	public interface OnFinishListener {
		void finishBrowseImage();
	}

	public void setOnFinishListener(OnFinishListener mOnFinishListener) {
		this.mOnFinishListener = mOnFinishListener;
	}

}
