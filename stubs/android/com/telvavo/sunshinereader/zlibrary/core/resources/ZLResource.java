// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.resources;

import com.telvavo.sunshinereader.zlibrary.core.options.ZLStringOption;

import java.util.HashMap;

/** Interface strings by key path; a key without a text shows the key itself. */
public class ZLResource {
	private static final HashMap<String, String> ourValues = new HashMap<String, String>();
	static {
		ourValues.put("tocView/collapseTree", "收起");
		ourValues.put("tocView/expandTree", "展开");
		ourValues.put("tocView/readText", "阅读");
		ourValues.put("menu/search", "搜索");
		ourValues.put("menu/preferences", "更多设置");
		ourValues.put("menu/screenOrientation", "屏幕方向");
	}
	/**
	 * getValue never reads this option here, unlike the real class, which loads its strings for
	 * the chosen language.
	 */
	private static final ZLStringOption ourLanguageOption = new ZLStringOption("LookNFeel", "Language", "system");

	private final String myPath;
	private final String myName;

	private ZLResource(String path, String name) {
		myPath = path;
		myName = name;
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key, key);
	}

	public static ZLStringOption getLanguageOption() {
		return ourLanguageOption;
	}

	public ZLResource getResource(String key) {
		return new ZLResource(myPath + "/" + key, key);
	}

	public String getValue() {
		final String value = ourValues.get(myPath);
		return value != null ? value : myName;
	}
}
