/*
 * Wraps one float ValueAnimator per instance, and setValueAnimator must run first, because the
 * listener and start methods all use the animator field and would throw a NullPointerException
 * before it exists. Calling setValueAnimator again replaces the animator, which drops any
 * listeners added to the old one.
 */
package com.valtavo.hc.zhipin.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * 数值动画: setValueAnimator(起始值, 结束值, 时长) -> addUpdateListener / addEndListner -> startAnimator
 */
public class AnimUtil {

	private ValueAnimator valueAnimator;

	public void setValueAnimator(float from, float to, long duration) {
		valueAnimator = ValueAnimator.ofFloat(from, to);
		valueAnimator.setDuration(duration);
	}

	public void addUpdateListener(final UpdateListener listener) {
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The cast holds because ofFloat makes every animated value a Float.
				listener.progress((Float) animation.getAnimatedValue());
			}
		});
	}

	public void addEndListner(final EndListener listener) {
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(animation);
			}
		});
	}

	public void startAnimator() {
		valueAnimator.start();
	}

	public interface UpdateListener {
		void progress(float progress);
	}

	public interface EndListener {
		void onAnimationEnd(Animator animation);
	}
}
