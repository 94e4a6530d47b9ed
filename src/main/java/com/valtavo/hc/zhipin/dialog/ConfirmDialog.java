/*
 * Shows a two-button confirmation built from the confirm_dialog layout, with the message and both
 * button labels set from string resource ids. The constructor fills the window and routes both
 * buttons to onClick, which closes the dialog and then reports the choice to an optional listener
 * as cancel or confirm.
 */
package com.valtavo.hc.zhipin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView mCancel, mConfirm, mContent;
    private OnConfirmDialogListener onConfirmDialogListener;

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.init();
    }

    /**
     * Puts the layout straight into the dialog window and looks its views up there, so the text
     * setters below work as soon as the constructor returns.
     */
    private void init() {
        Window window = this.getWindow();
        window.setContentView(R.layout.confirm_dialog);
        this.mCancel = (TextView) window.findViewById(R.id.confirm_no);
        this.mConfirm = (TextView) window.findViewById(R.id.confirm_yes);
        this.mContent = (TextView) window.findViewById(R.id.confirm_content);
        this.mCancel.setOnClickListener(this);
        this.mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch dismisses before calling back, so the listener runs with the dialog already
        // closing; with no listener set, a click only closes it.
        switch (v.getId()) {
            case R.id.confirm_no:
                this.dismiss();
                if (this.onConfirmDialogListener != null) {
                    this.onConfirmDialogListener.cancel();
                }
                break;
            case R.id.confirm_yes:
                this.dismiss();
                if (this.onConfirmDialogListener != null) {
                    this.onConfirmDialogListener.confirm();
                }
                break;
        }
    }

    public void setContentText(int id) {
        this.mContent.setText(id);
    }

    public void setCancelText(int id) {
        this.mCancel.setText(id);
    }

    public void setConfirmText(int id) {
        this.mConfirm.setText(id);
    }

    public interface OnConfirmDialogListener {
        void cancel();
        void confirm();
    }

    public void setOnConfirmDialogListener(OnConfirmDialogListener onConfirmDialogListener) {
        this.onConfirmDialogListener = onConfirmDialogListener;
    }
}
