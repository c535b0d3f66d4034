// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.ui.android.library;

import android.app.Application;

import com.telvavo.sunshinereader.zlibrary.core.options.Config;
import com.telvavo.sunshinereader.zlibrary.ui.android.image.ZLAndroidImageManager;

/** Sets up the option store, the library and the image manager before any screen needs them. */
public class ZLAndroidApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		new Config(this);
		new ZLAndroidLibrary(this);
		new ZLAndroidImageManager();
	}
}
