// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;
import com.telvavo.sunshinereader.zlibrary.core.library.ZLibrary;

/** Applies an orientation option value to the activity and stores it. */
public class SetScreenOrientationAction extends FBAndroidAction {
	private final String myOptionValue;

	public SetScreenOrientationAction(EpubReader baseActivity, FBReaderApp fbreader, String optionValue) {
		super(baseActivity, fbreader);
		myOptionValue = optionValue;
	}

	public static void setOrientation(Activity activity, String optionValue) {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (ZLibrary.SCREEN_ORIENTATION_SENSOR.equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		} else if (ZLibrary.SCREEN_ORIENTATION_PORTRAIT.equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (ZLibrary.SCREEN_ORIENTATION_LANDSCAPE.equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (ZLibrary.SCREEN_ORIENTATION_REVERSE_PORTRAIT.equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		} else if (ZLibrary.SCREEN_ORIENTATION_REVERSE_LANDSCAPE.equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		activity.setRequestedOrientation(orientation);
	}

	public void run(Object... params) {
		setOrientation(BaseActivity, myOptionValue);
		ZLibrary.Instance().getOrientationOption().setValue(myOptionValue);
	}
}
