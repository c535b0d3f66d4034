// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.application;

import android.view.KeyEvent;

import com.telvavo.sunshinereader.zlibrary.core.options.Config;
import com.telvavo.sunshinereader.zlibrary.core.options.StringPair;

/** Key to action id, stored in Config; "none" means the key is not bound. */
public class ZLKeyBindings {
	private static final String NONE = "none";

	public String getBinding(int key, boolean longPress) {
		return Config.Instance().getValue(id(key, longPress), longPress ? NONE : defaultBinding(key));
	}

	public boolean hasBinding(int key, boolean longPress) {
		return !NONE.equals(getBinding(key, longPress));
	}

	public void bindKey(int key, boolean longPress, String actionId) {
		Config.Instance().setValue(id(key, longPress), actionId);
	}

	private static StringPair id(int key, boolean longPress) {
		return new StringPair("Keys", key + (longPress ? ":longPress" : ""));
	}

	private static String defaultBinding(int key) {
		switch (key) {
			case KeyEvent.KEYCODE_MENU:
				return "menu";
			case KeyEvent.KEYCODE_SEARCH:
				return "search";
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return "volumeKeyScrollForward";
			case KeyEvent.KEYCODE_VOLUME_UP:
				return "volumeKeyScrollBackward";
			default:
				return NONE;
		}
	}
}
