// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.options;

public class ZLBooleanOption extends ZLOption {
	public ZLBooleanOption(String group, String name, boolean defaultValue) {
		super(group, name, String.valueOf(defaultValue));
	}

	public boolean getValue() {
		return "true".equals(getConfigValue());
	}

	public void setValue(boolean value) {
		setConfigValue(String.valueOf(value));
	}
}
