// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.options;

public class StringPair {
	public final String Group;
	public final String Name;

	public StringPair(String group, String name) {
		Group = group;
		Name = name;
	}

	String key() {
		return Group + ":" + Name;
	}
}
