/*
 * Prompts a signed-out user to log in or register, on the dialog_login layout under the
 * trans_dialog style. The constructor's type picks the title once; afterwards callers only attach
 * click listeners to the two buttons, and those listeners must dismiss the dialog if needed.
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

public class LoginDialog extends Dialog {

    private Button btn_dialog_denglu,btn_dialog_zhuce;
    private TextView dialog_titlt;

    public LoginDialog(@NonNull Context context,int type) {
        super(context,R.style.trans_dialog);    //用自定义dialog的style
        setLoginDialog(type);

    }

    private void setLoginDialog(int type){
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_login,null);  //直接用布局生成一个view控件
        dialog_titlt = mView.findViewById(com.liu.chat.act.R.id.dialog_titlt);
        btn_dialog_denglu = mView.findViewById(R.id.btn_dialog_denglu);
        btn_dialog_zhuce = mView.findViewById(R.id.btn_dialog_zhuce);
        // Type 1 selects the talent-details message; every other value, including 0 or negatives,
        // gets the job-details message.
        if (type==1){
            dialog_titlt.setText("查看人才详情请登录");
        }else {
            dialog_titlt.setText("查看职位详情请登录");
        }

        super.setContentView(mView);
    }

    public void setOnDengluListener(View.OnClickListener listener){
        btn_dialog_denglu.setOnClickListener(listener);
    }
    public void setOnZhuceListener(View.OnClickListener listener){
        btn_dialog_zhuce.setOnClickListener(listener);
    }
}
