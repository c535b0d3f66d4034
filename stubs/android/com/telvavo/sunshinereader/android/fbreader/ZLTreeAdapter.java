// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.zlibrary.core.tree.ZLTree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Shows a tree in a list: the root's children, and the children of every open entry below
 * their parent. A click on an entry with children opens or closes it.
 */
public abstract class ZLTreeAdapter extends BaseAdapter
		implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
	private final ListView myParent;
	private final ZLTree<?> myTree;
	private final HashSet<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();
	private final List<ZLTree<?>> myItems = new ArrayList<ZLTree<?>>();

	protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
		myParent = parent;
		myTree = tree;
		myOpenItems.add(tree);
		rebuild();
		parent.setAdapter(this);
		parent.setOnItemClickListener(this);
		parent.setOnCreateContextMenuListener(this);
	}

	private void rebuild() {
		myItems.clear();
		addOpenChildren(myTree);
		notifyDataSetChanged();
	}

	private void addOpenChildren(ZLTree<?> tree) {
		if (isOpen(tree)) {
			for (ZLTree<?> child : tree.subtrees()) {
				myItems.add(child);
				addOpenChildren(child);
			}
		}
	}

	public final boolean isOpen(ZLTree<?> tree) {
		return myOpenItems.contains(tree);
	}

	/** Opens the entry's parents, so it shows, and scrolls to it. */
	public final void selectItem(ZLTree<?> tree) {
		if (tree == null) {
			return;
		}
		for (ZLTree<?> parent = tree.Parent; parent != null; parent = parent.Parent) {
			myOpenItems.add(parent);
		}
		rebuild();
		myParent.setSelection(Math.max(0, myItems.indexOf(tree)));
	}

	public int getCount() {
		return myItems.size();
	}

	public ZLTree<?> getItem(int position) {
		return myItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** Opens or closes an entry with children and returns true; false for a leaf. */
	protected boolean runTreeItem(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return false;
		}
		if (!myOpenItems.remove(tree)) {
			myOpenItems.add(tree);
		}
		rebuild();
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runTreeItem(getItem(position));
	}

	protected final void setIcon(ImageView imageView, ZLTree<?> tree) {
		imageView.setImageResource(!tree.hasChildren() ? R.drawable.ic_list_group_empty
				: isOpen(tree) ? R.drawable.ic_list_group_open : R.drawable.ic_list_group_closed);
	}
}
