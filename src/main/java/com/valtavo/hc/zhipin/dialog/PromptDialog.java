/*
 * Shows one line of text from the prompt_dialog layout, set either from a string or from a
 * resource id.
 */
package com.valtavo.hc.zhipin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

public class PromptDialog extends Dialog {

    private TextView mTxt;

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.init(context);
    }

    private void init(Context _context) {
        Window window = this.getWindow();
        window.setContentView(R.layout.prompt_dialog);
        this.mTxt = (TextView) window.findViewById(R.id.prompt_txt);
    }

    public void setText(String content) {
        this.mTxt.setText(content);
    }

    public void setText(int id) {
        this.mTxt.setText(id);
    }

    /**
     * Consumes every touch that reaches the dialog itself without calling the base handler, so a
     * touch outside the window never cancels it; the back key is not affected.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
