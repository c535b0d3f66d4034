// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader;

import android.content.Context;

import com.telvavo.sunshinereader.zlibrary.core.library.ZLibrary;
import com.telvavo.sunshinereader.zlibrary.ui.android.library.ZLAndroidLibrary;

import java.io.File;

/** The application's folders, all under its external storage folder (its own files folder when there is none). */
public abstract class Paths {
	public static String mainBookDirectory() {
		final Context context = ((ZLAndroidLibrary) ZLibrary.Instance()).getApplication();
		final File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getPath();
	}

	public static String cacheDirectory() {
		return mainBookDirectory() + "/cache";
	}

	public static String downloadDirectory() {
		return mainBookDirectory() + "/books";
	}

	public static String coverDirectory() {
		return mainBookDirectory() + "/covers";
	}

	public static String tocDirectory() {
		return mainBookDirectory() + "/toc";
	}

	public static String dataDirectory() {
		return mainBookDirectory() + "/data";
	}
}
