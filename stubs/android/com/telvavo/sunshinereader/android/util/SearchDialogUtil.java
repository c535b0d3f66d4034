// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

/** A search box for devices without the system one; the query goes to the activity as ACTION_SEARCH. */
public abstract class SearchDialogUtil {
	public static void showDialog(final Activity activity, final Class<? extends Activity> clazz, String initialPattern,
			DialogInterface.OnCancelListener cancelListener) {
		final EditText text = new EditText(activity);
		text.setText(initialPattern);
		new AlertDialog.Builder(activity).setView(text).setOnCancelListener(cancelListener)
				.setPositiveButton(android.R.string.search_go, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(activity, clazz)
								.putExtra(SearchManager.QUERY, text.getText().toString()));
					}
				}).show();
	}
}
