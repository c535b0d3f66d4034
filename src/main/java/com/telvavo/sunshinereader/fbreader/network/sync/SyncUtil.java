/*
 * Wraps the network context's account and cookie calls for one fixed host and realm pair, so
 * reading the account and logging out always use the same keys.
 */
package com.telvavo.sunshinereader.fbreader.network.sync;

import com.telvavo.sunshinereader.zlibrary.core.network.ZLNetworkContext;

public abstract class SyncUtil {

	public static String getAccountName(ZLNetworkContext context) {
		return context.getAccountName("books.fbreader.org", "FBReader book network");
	}

	public static void logout(ZLNetworkContext context) {
		context.removeCookiesForDomain("books.fbreader.org");
		// Setting the name to null clears the account that getAccountName reads.
		context.setAccountName("books.fbreader.org", "FBReader book network", null);
	}
}
