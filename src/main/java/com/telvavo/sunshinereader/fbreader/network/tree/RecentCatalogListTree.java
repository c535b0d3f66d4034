/*
 * Places a recent-catalog list item as a catalog node directly beneath a RootTree.
 */
package com.telvavo.sunshinereader.fbreader.network.tree;

import com.telvavo.sunshinereader.fbreader.network.RecentCatalogListItem;

public class RecentCatalogListTree extends NetworkCatalogTree {
	public RecentCatalogListTree(RootTree parent, RecentCatalogListItem item) {
		super(parent, null, item, -1);
	}
}
