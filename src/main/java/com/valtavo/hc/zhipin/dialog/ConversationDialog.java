/*
 * Offers pin-or-unpin and delete actions for one conversation entry. setItem stores the ChatMsg,
 * shows its name and picks the pin label from its toTop flag; onClick then dismisses and passes
 * the message id, plus the stored isTop for the pin action, to an optional listener. setItem must
 * run before a button is clicked, since both branches read the stored message.
 */
package com.valtavo.hc.zhipin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;
import com.liu.chat.entity.ChatMsg;

public class ConversationDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle, mTop;
    private ChatMsg chatMsg;
    /**
     * True when the label offers pinning (toTop 0), false when it offers cancelling the pin (toTop
     * 1); passed unchanged to the listener's toTop.
     */
    private boolean isTop;
    private OnConversationDialogListener onConversationDialogListener;

    public ConversationDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.init();
    }

    private void init() {
        Window window = this.getWindow();
        window.setContentView(R.layout.conversation_dialog);
        this.mTitle = (TextView) window.findViewById(R.id.conversation_dialog_title);
        this.mTop = (TextView) window.findViewById(R.id.conversation_dialog_top);
        TextView mDelete = (TextView) window.findViewById(R.id.conversation_dialog_delete);
        this.mTop.setOnClickListener(this);
        mDelete.setOnClickListener(this);
    }

    public void setItem(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
        this.mTitle.setText(chatMsg.getName());
        // Only 0 and 1 are handled; any other toTop value leaves isTop and the label as an earlier
        // call or the defaults left them. For example, toTop 1 gives isTop false and the cancel
        // label.
        if (chatMsg.getToTop() == 0) {
            this.isTop = true;
            this.mTop.setText(com.liu.chat.act.R.string.conversation_dialog_top);
        } else if (chatMsg.getToTop() == 1) {
            this.isTop = false;
            this.mTop.setText(com.liu.chat.act.R.string.conversation_dialog_top_cancel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conversation_dialog_top:
                this.dismiss();
                if (this.onConversationDialogListener != null) {
                    this.onConversationDialogListener.toTop(this.chatMsg.getId(), this.isTop);
                }
                break;
            case R.id.conversation_dialog_delete:
                this.dismiss();
                if (this.onConversationDialogListener != null) {
                    this.onConversationDialogListener.delete(this.chatMsg.getId());
                }
                break;
        }
    }

    public interface OnConversationDialogListener {
        void toTop(long id, boolean isTop);

        void delete(long id);
    }

    public void setOnConversationDialogListener(OnConversationDialogListener onConversationDialogListener) {
        this.onConversationDialogListener = onConversationDialogListener;
    }
}
