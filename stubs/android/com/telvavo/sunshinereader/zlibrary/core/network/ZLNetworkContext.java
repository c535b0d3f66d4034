// Stand-in for the reading engine (plain class for code kept from the engine).
package com.telvavo.sunshinereader.zlibrary.core.network;

public abstract class ZLNetworkContext {
	public abstract String getAccountName(String site, String realm);

	public abstract void setAccountName(String site, String realm, String accountName);

	public abstract void removeCookiesForDomain(String domain);
}
