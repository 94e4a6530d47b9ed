/*
 * A one-button notice on the dialog_firm layout under the trans_dialog style, with a caller-set
 * title and one click listener. The class never dismisses itself, so that listener has to close it
 * if needed.
 */
package com.valtavo.hc.zhipin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

/*
一个按钮的提示框
 */
public class FirmDialog extends Dialog {
    private Button btn_ok;
    private TextView mTitle;

    public FirmDialog(@NonNull Context context) {
        super(context,R.style.trans_dialog);
        setDialog();
    }

    private void setDialog(){
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_firm,null);
        btn_ok = mView.findViewById(R.id.btn_ok);
        mTitle = mView.findViewById(com.liu.chat.act.R.id.dialog_titlt);

        super.setContentView(mView);
    }

    public void setOkListener(View.OnClickListener listener){
        btn_ok.setOnClickListener(listener);
    }

    /**
     * Overloads Dialog.setTitle; a String argument picks this version, which fills the layout's
     * own title view rather than the window title.
     */
    public void setTitle(String str){
        mTitle.setText(str);
    }
}
