/*
 * Shows emotion codes as images whenever text is set, by passing non-empty text through
 * EmotionHelper.replace; null or empty text goes through unchanged.
 */
package com.liu.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.liu.chat.util.EmotionHelper;

/**
 * 输入框：setText 时把表情文本显示成表情图片（getText().toString() 仍是原文本）
 */
public class EmotionEditText extends EditText {

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.length() > 0) {
            // Only the plain string is passed on, so any spans already on the incoming text are
            // dropped.
            text = EmotionHelper.replace(getContext(), text.toString());
        }
        super.setText(text, type);
    }
}
