/*
 * TextView that paints a solid four-sided border of a configurable color and width under its text.
 * The width and color come from styled attributes read in the two-argument constructor.
 */
package com.valtavo.hc.zhipin.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

@SuppressLint("AppCompatCustomView") public class BorderTextView extends TextView {
    private int borderColor;
    private float borderWidth;

    public BorderTextView(Context context) {
        super(context);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BorderTextView);
        final int count = typedArray.getIndexCount();
        // Only attributes actually set are visited, so a missing one leaves its field at 0: color
        // 0 is fully transparent and width 0 draws nothing. The one-argument constructor shows no
        // border for the same reason.
        for (int i = 0; i < count; i++) {
                    int attr = typedArray.getIndex(i);
                    switch (attr) {
                        // border color
                        case 0:
                            borderColor = typedArray.getColor(attr, Color.BLUE);
                            break;
                        // border width
                        case 1:
                            borderWidth = typedArray.getDimension(attr, 1f);
                            break;
                    }
                }

                typedArray.recycle();
    }

    /**
     * The left and right strips span only between the top and bottom strips, so the corners are
     * not painted twice. For example, width 100, height 40 and border 2 give a top strip at y 0–2,
     * a bottom strip at 38–40, and side strips at y 2–38. The text is drawn last, on top of the
     * border.
     */
    @Override protected void onDraw(Canvas canvas) {
        Paint mPaint = new Paint();

        mPaint.setColor(borderColor);
        // top
        canvas.drawRect(0, 0, getWidth(), borderWidth, mPaint);
        // bottom
        canvas.drawRect(0, getHeight() - borderWidth, getWidth(), getHeight(), mPaint);
        // left
        canvas.drawRect(0, borderWidth, borderWidth, getHeight() - borderWidth, mPaint);
        // right
        canvas.drawRect(getWidth() - borderWidth, borderWidth, getWidth(), getHeight() - borderWidth, mPaint);
        super.onDraw(canvas);
    }
}
