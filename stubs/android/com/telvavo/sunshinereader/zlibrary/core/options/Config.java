// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Option store kept in a private preferences file of the application, so values outlive the
 * process. Created by ZLAndroidApplication.onCreate.
 */
public class Config {
	private static Config ourInstance;
	private final SharedPreferences myPrefs;

	public static Config Instance() {
		return ourInstance;
	}

	public Config(Context context) {
		myPrefs = context.getSharedPreferences("engine_config", Context.MODE_PRIVATE);
		ourInstance = this;
	}

	/** The store is local, so the action runs at once. */
	public void runOnConnect(Runnable runnable) {
		runnable.run();
	}

	public String getValue(StringPair id, String defaultValue) {
		return myPrefs.getString(id.key(), defaultValue);
	}

	public void setValue(StringPair id, String value) {
		myPrefs.edit().putString(id.key(), value).commit();
	}
}
