/*
 * Presents a text field with a positive button, using the trans_dialog style. A text watcher
 * copies the field into et after every edit, and getEditText returns that copy. Callers attach
 * their own click handler to the button.
 */
package com.liu.chat.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.liu.chat.act.R;

public class EditTextDialog extends Dialog{
	private EditText editText;
	/**
	 * Keeps its initial value until the first edit reaches afterTextChanged.
	 */
	String et = "";
	private Button btn_positive;
	
	public EditTextDialog(Context context) {
		super(context, R.style.trans_dialog);
		setEditTextDialog();
	}
	
	private void setEditTextDialog(){
		View mView = LayoutInflater.from(getContext())
				.inflate(R.layout.dialog_edittext, null);
		// Both views are looked up in the inflated view before it becomes the content, so later
		// setters can use them straight away.
		editText = (EditText) mView.findViewById(R.id.et_dialog);
		btn_positive = (Button) mView.findViewById(R.id.btn_dialog_positive);
		super.setContentView(mView);
		setEditText();
	}
	/**
	 * 监听输入内容
	 */
	private void setEditText(){
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				et = editText.getText().toString();
			}});
	}
	
	public String getEditText(){
		return et;
	}
	
	/**
	 * The handler goes directly on the button, so reading getEditText inside it gives the text as
	 * of the latest edit.
	 */
	public void setOnPositiveListener(android.view.View.OnClickListener listener){
		btn_positive.setOnClickListener(listener);
	}
}
