// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.options;

/** An integer kept within MinValue..MaxValue; an unreadable stored value gives the default. */
public class ZLIntegerRangeOption extends ZLOption {
	public final int MinValue;
	public final int MaxValue;
	private final int myDefault;

	public ZLIntegerRangeOption(String group, String name, int min, int max, int defaultValue) {
		super(group, name, String.valueOf(defaultValue));
		MinValue = min;
		MaxValue = max;
		myDefault = defaultValue;
	}

	public int getValue() {
		try {
			return clamp(Integer.parseInt(getConfigValue().trim()));
		} catch (NumberFormatException e) {
			return myDefault;
		}
	}

	public void setValue(int value) {
		setConfigValue(String.valueOf(clamp(value)));
	}

	private int clamp(int value) {
		return Math.max(MinValue, Math.min(MaxValue, value));
	}
}
