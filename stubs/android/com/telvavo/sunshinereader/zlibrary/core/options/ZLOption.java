// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.options;

/** An option reads and writes Config on every call, so all copies agree. */
public abstract class ZLOption {
	private final StringPair myId;
	private final String myDefault;

	protected ZLOption(String group, String name, String defaultValue) {
		myId = new StringPair(group, name);
		myDefault = defaultValue;
	}

	protected String getConfigValue() {
		return Config.Instance().getValue(myId, myDefault);
	}

	protected void setConfigValue(String value) {
		Config.Instance().setValue(myId, value);
	}
}
