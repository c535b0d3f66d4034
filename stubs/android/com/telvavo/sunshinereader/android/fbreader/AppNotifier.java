// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import android.app.Activity;

import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;

/** This engine has no sync service, so there is nothing to notify about. */
public class AppNotifier implements FBReaderApp.Notifier {
	public AppNotifier(Activity activity) {
	}
}
