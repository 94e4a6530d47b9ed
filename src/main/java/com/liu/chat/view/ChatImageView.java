/*
 * Draws the image normally, then clips it to the shape of the optional chat_image_mask drawable by
 * compositing in offscreen layers. Without a mask, the view draws like a plain ImageView.
 */
package com.liu.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.liu.chat.act.R;

/**
 * 聊天图片：按 chat_image_mask 指定的气泡图形裁剪显示
 */
public class ChatImageView extends ImageView {
    private Drawable mask;
    private final Paint maskPaint = new Paint();

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mask is read from the layout attribute, and recycle returns the TypedArray once it
        // has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatImageView);
        mask = a.getDrawable(R.styleable.ChatImageView_chat_image_mask);
        a.recycle();
        // DST_IN keeps the drawn image only where the mask is opaque, scaled by the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The first layer isolates the image, so the DST_IN blend affects only the image and not
        // what lies behind the view.
        int count = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        // 遮罩层以 DST_IN 合成：只保留遮罩不透明处的图片
        canvas.saveLayer(0, 0, width, height, maskPaint);
        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);
        // Restoring to the first count pops both layers, compositing the masked image onto the
        // canvas.
        canvas.restoreToCount(count);
    }
}
