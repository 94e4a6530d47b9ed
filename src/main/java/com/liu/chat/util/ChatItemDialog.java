/*
 * Shows a two-action popup for one chat item. The constructor applies the given theme and wires
 * the copy and delete views from the chat_item_dialog layout. Each click closes the dialog and
 * then calls whichever listener was registered last.
 */
package com.liu.chat.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.liu.chat.act.R;

public class ChatItemDialog extends Dialog{
	public ChatItemDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	/**
	 * The content must be set on the window before the findViewById calls, because the views exist
	 * only after the layout is inflated.
	 */
	private void init(){
		Window w = getWindow();
		w.setContentView(R.layout.chat_item_dialog);
		TextView copy = (TextView) w.findViewById(R.id.chat_dialog_copy);
		TextView delete = (TextView) w.findViewById(R.id.chat_dialog_delete);
		
		copy.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Dismissal runs even when no listener is set, so a tap always closes the dialog.
				dismiss();
				if(onChatItemHandlerListener != null){
					onChatItemHandlerListener.copy();
				}
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dismiss();
				if(onChatItemHandlerListener != null){
					onChatItemHandlerListener.delete();
				}
			}
		});
	}
	
	public interface OnChatItemHandlerListener{
		public void copy();
		public void delete();
	}
	private OnChatItemHandlerListener onChatItemHandlerListener;
	public void setOnChatItemHandlerListener(
			OnChatItemHandlerListener onChatItemHandlerListener){
		this.onChatItemHandlerListener = onChatItemHandlerListener;
	}
}
