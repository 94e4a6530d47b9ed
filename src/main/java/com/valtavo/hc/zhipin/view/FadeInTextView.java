package com.valtavo.hc.zhipin.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * TextView that can show a text one character after another, each character fading in.
 */
@SuppressLint("AppCompatCustomView")
public class FadeInTextView extends TextView {

	/** fade-in time of one character, ms */
	private static final int CHAR_DURATION = 120;

	private String mTextString = "";
	private TextAnimationListener mTextAnimationListener;

	public FadeInTextView(Context context) {
		super(context);
	}

	public FadeInTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FadeInTextView setTextString(String text) {
		mTextString = text;
		return this;
	}

	/**
	 * Fades in the text given to setTextString; the characters not yet shown already take their
	 * place, transparent, so the text does not move. At the end the plain text is set and the
	 * listener told.
	 */
	public FadeInTextView startFadeInAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, mTextString.length());
		animator.setDuration((long) CHAR_DURATION * mTextString.length());
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(animation -> showUpTo((Float) animation.getAnimatedValue()));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setText(mTextString);
				if (mTextAnimationListener != null) {
					mTextAnimationListener.onFadeIn();
				}
			}
		});
		animator.start();
		return this;
	}

	public void setTextAnimationListener(TextAnimationListener listener) {
		mTextAnimationListener = listener;
	}

	/** Characters before shown are opaque, the next one partly, the rest transparent. */
	private void showUpTo(float shown) {
		SpannableString text = new SpannableString(mTextString);
		int full = (int) shown;
		if (full < text.length()) {
			int color = getCurrentTextColor();
			int alpha = (int) (Color.alpha(color) * (shown - full));
			text.setSpan(new ForegroundColorSpan((color & 0x00FFFFFF) | (alpha << 24)), full, full + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (full + 1 < text.length()) {
				text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), full + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(text);
	}

	public interface TextAnimationListener {
		void onFadeIn();
	}
}
