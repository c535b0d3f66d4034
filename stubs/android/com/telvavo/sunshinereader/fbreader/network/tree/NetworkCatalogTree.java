// Stand-in for the reading engine (plain class for code kept from the engine).
package com.telvavo.sunshinereader.fbreader.network.tree;

import com.telvavo.sunshinereader.fbreader.network.RecentCatalogListItem;
import com.telvavo.sunshinereader.fbreader.tree.FBTree;

public class NetworkCatalogTree extends FBTree {
	public final RootTree Parent;
	public final RecentCatalogListItem Item;

	/**
	 * The link and position are ignored here; the real class keeps the link and inserts itself at
	 * that position.
	 */
	public NetworkCatalogTree(RootTree parent, Object link, RecentCatalogListItem item, int position) {
		Parent = parent;
		Item = item;
	}
}
