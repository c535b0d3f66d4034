// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.library;

import com.telvavo.sunshinereader.zlibrary.core.options.ZLStringOption;

/**
 * Instance returns the most recently constructed subclass, or null before any exists;
 * supportsAllOrientations always gives true here.
 */
public abstract class ZLibrary {
	public static final String SCREEN_ORIENTATION_SYSTEM = "system";
	public static final String SCREEN_ORIENTATION_SENSOR = "sensor";
	public static final String SCREEN_ORIENTATION_PORTRAIT = "portrait";
	public static final String SCREEN_ORIENTATION_LANDSCAPE = "landscape";
	public static final String SCREEN_ORIENTATION_REVERSE_PORTRAIT = "reversePortrait";
	public static final String SCREEN_ORIENTATION_REVERSE_LANDSCAPE = "reverseLandscape";

	private static ZLibrary ourImplementation;
	private final ZLStringOption myOrientationOption = new ZLStringOption("LookNFeel", "Orientation",
			SCREEN_ORIENTATION_SYSTEM);

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	protected ZLibrary() {
		ourImplementation = this;
	}

	public ZLStringOption getOrientationOption() {
		return myOrientationOption;
	}

	public boolean supportsAllOrientations() {
		return true;
	}
}
