/*
 * A single-button dialog using the trans_dialog style. The button from dialog_go_edit_resume is
 * found at construction, so setOnGoEditResumeListener can attach the caller's click handler at any
 * time afterward.
 */
package com.liu.chat.util;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.liu.chat.act.R;

public class GoEditResumeDialog extends Dialog{
	private Button btn_go_edit_resume;

	public GoEditResumeDialog(@NonNull Context context) {
		super(context, R.style.trans_dialog);
		setDialog();
	}
	
	private void setDialog(){
		View mView = LayoutInflater.from(getContext())
				.inflate(R.layout.dialog_go_edit_resume, null);
		btn_go_edit_resume = (Button) mView.findViewById(R.id.btn_go_edit_resume);
		super.setContentView(mView);
	}
	
	public void setOnGoEditResumeListener(android.view.View.OnClickListener listener){
		btn_go_edit_resume.setOnClickListener(listener);
	}
}
