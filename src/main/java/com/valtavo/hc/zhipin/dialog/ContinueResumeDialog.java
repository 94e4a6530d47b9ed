/*
 * Asks whether to keep editing a resume, using a layout with a title and positive and negative
 * buttons under the trans_dialog style. Callers set the texts and attach plain click listeners to
 * each button; the class adds no click handling of its own, so nothing dismisses the dialog unless
 * a listener does.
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
继续编辑简历的dialog
 */
public class ContinueResumeDialog extends Dialog {
    private Button btn_positive,btn_negative;
    private TextView title;

    public ContinueResumeDialog(@NonNull Context context) {
        super(context, R.style.trans_dialog);    //用自定义dialog的style
        // A touch outside the window leaves it open, so the choice has to come from a button or
        // the back key.
        setCanceledOnTouchOutside(false);
        setContinueResumeDialog();
    }

    private void setContinueResumeDialog(){
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_continue_resume,null);  //直接用布局生成一个view控件
        title = mView.findViewById(com.liu.chat.act.R.id.dialog_titlt);
        btn_positive = mView.findViewById(R.id.btn_dialog_positive);
        btn_negative = mView.findViewById(R.id.btn_dialog_negative);

        super.setContentView(mView);
    }

    public void setTitle(String str){
        this.title.setText(str);
    }
    public void setpositiveStr(String str){
        this.btn_positive.setText(str);
    }
    public void setNegativeStr(String str){
        this.btn_negative.setText(str);
    }

    public void setOnPositiveListener(View.OnClickListener listener){
        btn_positive.setOnClickListener(listener);
    }
    public void setOnNegativeListener(View.OnClickListener listener){
        btn_negative.setOnClickListener(listener);
    }
}
