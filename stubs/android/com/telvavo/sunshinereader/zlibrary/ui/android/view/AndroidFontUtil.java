// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.ui.android.view;

/** This engine draws with the default typeface only, so there is no font cache to clear. */
public final class AndroidFontUtil {
	public static void clearFontCache() {
	}
}
