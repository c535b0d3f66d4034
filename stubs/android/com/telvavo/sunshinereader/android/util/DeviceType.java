// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.util;

public enum DeviceType {
	GENERIC;

	public static DeviceType Instance() {
		return GENERIC;
	}

	/** Ordinary devices show the system search dialog. */
	public boolean hasStandardSearchDialog() {
		return true;
	}
}
