// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A node; a child built with a parent is appended to that parent's subtrees. */
public abstract class ZLTree<T extends ZLTree<T>> {
	public final T Parent;
	public final int Level;
	private final List<T> mySubtrees = new ArrayList<T>();

	protected ZLTree() {
		this(null);
	}

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		Parent = parent;
		Level = parent == null ? 0 : parent.Level + 1;
		if (parent != null) {
			((ZLTree<T>) parent).mySubtrees.add((T) this);
		}
	}

	public final boolean hasChildren() {
		return !mySubtrees.isEmpty();
	}

	public final List<T> subtrees() {
		return Collections.unmodifiableList(mySubtrees);
	}
}
