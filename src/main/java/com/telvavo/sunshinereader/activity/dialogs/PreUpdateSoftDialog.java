/*
 * A dialog with OK and cancel buttons and a checkbox row, whose state is reported to the caller as
 * a noticeAgain flag. Actions are registered with addOKAction and addCancelAction. Each button
 * passes the current flag to its action. OK only hides the dialog, while cancel hides and then
 * dismisses it.
 */
package com.telvavo.sunshinereader.activity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.telvavo.sunshinereader.R;

public class PreUpdateSoftDialog extends Dialog {
	Context context;
	private OnOKAction myOKAction = null;
	private OnCancelAction myCancelAction = null;
	/**
	 * Starts true and changes only in the checkbox row's click listener.
	 */
	private boolean myNoticeAgain = true;
	 public PreUpdateSoftDialog(Context context) {
		 super(context);
		 this.context = context;
	 }
	 public PreUpdateSoftDialog(Context context, int theme) {
		 super(context, theme);
		 this.context = context;
	 }
	 public void addOKAction(OnOKAction act) {
		 myOKAction = act;	
	 } 
	 
	 public void addCancelAction(OnCancelAction act) {
		 myCancelAction = act;	
	 } 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 View v = LayoutInflater.from(context).inflate(
					R.layout.pre_update_soft_dialog, null);
		 final CheckBox checkbox = (CheckBox) v.findViewById(R.id.no_notice_checkbox);
		 LinearLayout checkboxline = (LinearLayout) v.findViewById(R.id.checkbox_line);
		 checkboxline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean checked = checkbox.isChecked();
				checkbox.setChecked(!checked);
				// The flag takes the box's state from before the toggle, so it is always the
				// inverse of the new state. For example, an unchecked box tapped becomes checked
				// and the flag becomes false.
				PreUpdateSoftDialog.this.myNoticeAgain = checked;
			}
		 });
		 Button ok_button = (Button) v.findViewById(R.id.dialog_ok_button);
		 ok_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(myOKAction != null) {
					// A null action is skipped and the dialog is still hidden.
					myOKAction.doAction(myNoticeAgain);
				}
				// hide keeps the dialog object and its view, so showing it again keeps the same
				// checkbox and flag state.
				PreUpdateSoftDialog.this.hide();
			}
		});
		 Button cancel_button = (Button) v.findViewById(R.id.dialog_cancel_button);
		 cancel_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(myCancelAction != null) {
					myCancelAction.doAction(myNoticeAgain);
				}
				PreUpdateSoftDialog.this.hide();
				PreUpdateSoftDialog.this.dismiss();
			}
		});
		 setContentView(v);	
	}
	 /**
	  * noticeAgain is false exactly when the row's last tap left the box checked.
	  */
	 public interface OnOKAction {
		 public void doAction(boolean noticeAgain);
	 }

	 public interface OnCancelAction {
		 public void doAction(boolean noticeAgain);
	 }
}
