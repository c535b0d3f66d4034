/*
 * A delete confirmation dialog with a checkbox row and delete and cancel buttons. The caller
 * registers an OnOKAction through addOKAction. The delete button passes the checkbox's current
 * state to that action and then dismisses the dialog. Cancel closes the dialog without calling
 * anything.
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

public class BookDelConfirmDialog extends Dialog {
	Context context;
	/**
	 * Read only when delete is clicked, not when the view is built, so it can be set any time
	 * before that click.
	 */
	private OnOKAction myOKAction = null;
	 public BookDelConfirmDialog(Context context) {
	 super(context);
	 this.context = context;
	 }
	 public BookDelConfirmDialog(Context context, int theme) {
	 super(context, theme);
	 this.context = context;
	 }
	 public void addOKAction(OnOKAction act) {
		 myOKAction = act;	
	 } 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 View v = LayoutInflater.from(context).inflate(
				R.layout.confirm_dialog, null);
	 final CheckBox checkbox = (CheckBox) v.findViewById(R.id.del_with_file);
	 LinearLayout checkboxline = (LinearLayout) v.findViewById(R.id.checkbox_line);
	 checkboxline.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Tapping anywhere on the row flips the box, so the row works as the checkbox's touch
			// area.
			checkbox.setChecked(!checkbox.isChecked());
		}
	 });
	 Button del_button = (Button) v.findViewById(R.id.dialog_del_button);
	 del_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// With no action set, the delete button only closes the dialog.
			if(myOKAction != null) {
				// The checkbox state is read at click time, so the action sees the last toggle.
				myOKAction.doAction(checkbox.isChecked());
			}
			BookDelConfirmDialog.this.dismiss();
		}
	});
	 Button cancel_button = (Button) v.findViewById(R.id.dialog_cancel_button);
	 cancel_button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			BookDelConfirmDialog.this.hide();
			BookDelConfirmDialog.this.dismiss();
		}
	});
	 setContentView(v);
	 }
	 
	 /**
	  * delFile is the checkbox state at the moment delete was pressed.
	  */
	 public interface OnOKAction {
		 public void doAction(boolean delFile);
	 }
}
