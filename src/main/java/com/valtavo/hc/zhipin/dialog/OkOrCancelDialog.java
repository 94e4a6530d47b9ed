/*
 * Two-button OK/cancel prompt on the dialog_ok_or_cancel layout. The first two constructors
 * inflate that layout and fill the title and button fields, which the setters and listener methods
 * then read. Button clicks go only to the caller's listeners; the class does not dismiss itself.
 */
package com.valtavo.hc.zhipin.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtavo.hc.zhipin.act.R;

public class OkOrCancelDialog extends Dialog {

    private Button btn_ok,btn_cancel;
    private TextView tv_dialog_title;

    public OkOrCancelDialog(@NonNull Context context) {
        super(context,R.style.trans_dialog);    //用自定义dialog的style
        setOKOrCancelDialog();
    }

    /**
     * Same as the one-argument constructor but lets the caller choose whether a touch outside
     * cancels; the flag is set before the layout is attached.
     */
    public OkOrCancelDialog(@NonNull Context context,boolean setCanceledOnTouchOutside) {
        super(context,R.style.trans_dialog);    //用自定义dialog的style
        this.setCanceledOnTouchOutside(setCanceledOnTouchOutside);
        setOKOrCancelDialog();
    }

    public OkOrCancelDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected OkOrCancelDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setTitle(String str){
        this.tv_dialog_title.setText(str);
    }
    public void setOkStr(String str){
        this.btn_ok.setText(str);
    }
    public void setCancelStr(String str){
        this.btn_cancel.setText(str);
    }

    private void setOKOrCancelDialog(){
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ok_or_cancel,null);  //直接用布局生成一个view控件
        tv_dialog_title = mView.findViewById(R.id.tv_dialog_title);
        btn_ok = mView.findViewById(R.id.btn_dialog_ok);
        btn_cancel = mView.findViewById(R.id.btn_dialog_cancel);

        super.setContentView(mView);
    }

    public void setOnOkListener(View.OnClickListener listener){
        btn_ok.setOnClickListener(listener);
    }
    /**
     * Overloads Dialog.setOnCancelListener by parameter type: a View.OnClickListener goes to the
     * cancel button, while a DialogInterface.OnCancelListener still reaches Dialog's own cancel
     * handling.
     */
    public void setOnCancelListener(View.OnClickListener listener){
        btn_cancel.setOnClickListener(listener);
    }
}
