// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader.api;

public abstract class PluginApi {
	public static abstract class ActionInfo {
	}

	public static class MenuActionInfo extends ActionInfo {
		public final String MenuItemName;

		public MenuActionInfo(String menuItemName) {
			MenuItemName = menuItemName;
		}
	}
}
