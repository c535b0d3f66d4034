// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import com.telvavo.sunshinereader.android.fbreader.api.MenuNode;

import java.util.Arrays;
import java.util.List;

/** The reader's options menu: the actions EpubReader registers. */
public abstract class MenuData {
	public static List<MenuNode> topLevelNodes() {
		return Arrays.<MenuNode>asList(new MenuNode.Item("search"), new MenuNode.Item("preferences"),
				new MenuNode.Submenu("screenOrientation", Arrays.<MenuNode>asList(
						new MenuNode.Item("screenOrientationSystem"), new MenuNode.Item("screenOrientationPortrait"),
						new MenuNode.Item("screenOrientationLandscape"))));
	}
}
