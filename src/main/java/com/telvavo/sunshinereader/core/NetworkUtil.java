/*
 * Asks the connectivity service for the active network and reports whether it is connected.
 */
package com.telvavo.sunshinereader.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/**
	 * True when the active network is connected.
	 */
	public boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that case counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
