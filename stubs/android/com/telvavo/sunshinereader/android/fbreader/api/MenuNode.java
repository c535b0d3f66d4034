// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader.api;

import java.util.List;

public abstract class MenuNode {
	public final String Code;

	MenuNode(String code) {
		Code = code;
	}

	public static final class Item extends MenuNode {
		public final Integer IconId;

		public Item(String code) {
			super(code);
			IconId = null;
		}
	}

	public static final class Submenu extends MenuNode {
		public final List<MenuNode> Children;

		public Submenu(String code, List<MenuNode> children) {
			super(code);
			Children = children;
		}
	}
}
