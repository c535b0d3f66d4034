// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.ui.android.library;

import android.app.Activity;
import android.app.Application;

import com.telvavo.sunshinereader.zlibrary.core.library.ZLibrary;
import com.telvavo.sunshinereader.zlibrary.core.options.ZLBooleanOption;
import com.telvavo.sunshinereader.zlibrary.core.options.ZLIntegerRangeOption;

public class ZLAndroidLibrary extends ZLibrary {
	public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption("LookNFeel", "ShowStatusBar", false);
	public final ZLBooleanOption DisableButtonLightsOption = new ZLBooleanOption("LookNFeel", "DisableButtonLights", false);
	/** Percent; 0 follows the system brightness. */
	public final ZLIntegerRangeOption ScreenBrightnessLevelOption = new ZLIntegerRangeOption("LookNFeel", "ScreenBrightnessLevel", 0, 100, 0);
	public final ZLIntegerRangeOption BatteryLevelToTurnScreenOffOption = new ZLIntegerRangeOption("LookNFeel", "BatteryLevelToTurnScreenOff", 0, 100, 50);

	private final Application myApplication;

	public ZLAndroidLibrary(Application application) {
		myApplication = application;
	}

	public Application getApplication() {
		return myApplication;
	}

	/** Screens reach the application through getApplication(), so the activity is not kept. */
	public void setActivity(Activity activity) {
	}
}
