/*
 * Backs an Android list with a synchronized list of FBTree items shown by the owning TreeActivity.
 * The constructor hands the adapter to that activity. Every change (add, insert, remove,
 * replaceAll) is posted to the UI thread and followed by notifyDataSetChanged, so any thread may
 * request changes, while reads such as getCount and getItem run directly on the caller's thread.
 */
package com.telvavo.sunshinereader.android.fbreader.tree;

import android.widget.BaseAdapter;

import com.telvavo.sunshinereader.fbreader.tree.FBTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Basic adapter class, an adapter for {@link FBTree}
*/
public abstract class TreeAdapter extends BaseAdapter {
	private final TreeActivity myActivity;
	private final List<FBTree> myItems;

	protected TreeAdapter(TreeActivity activity) {
		myActivity = activity;

		// The wrapper guards single calls only; iteration and multi-step changes must lock myItems
		// themselves, as replaceAll and getFirstSelectedItem do.
		myItems = Collections.synchronizedList(new ArrayList<FBTree>());

		activity.setListAdapter(this);
	}

	protected TreeActivity getActivity() {
		return myActivity;
	}

	/**
	 * Changes wait until the activity runs the posted task, so a getCount right after calling this
	 * may still see the old contents.
	 */
	public void remove(final FBTree item) {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				myItems.remove(item);
				notifyDataSetChanged();
			}
		});
	}

	public void add(final FBTree item) {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				myItems.add(item);
				notifyDataSetChanged();
			}
		});
	}

	public void add(final int index, final FBTree item) {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				myItems.add(index, item);
				notifyDataSetChanged();
			}
		});
	}

	public void replaceAll(final Collection<FBTree> items, final boolean invalidateViews) {
		myActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Holding the lock across clear and addAll keeps other threads from seeing an
				// empty list between the two calls.
				synchronized (myItems) {
					myItems.clear();
					myItems.addAll(items);
				}
				notifyDataSetChanged();
				if (invalidateViews) {
					myActivity.getListView().invalidateViews();
				}
			}
		});
	}

	public int getCount() {
		return myItems.size();
	}

	public FBTree getItem(int position) {
		return myItems.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts when items are inserted or removed before it.
		return position;
	}

	public int getIndex(FBTree item) {
		return myItems.indexOf(item);
	}

	/**
	 * Returns the first item, in list order, that the activity reports as selected, or null when
	 * none is or the list is empty.
	 */
	public FBTree getFirstSelectedItem() {
		synchronized (myItems) {
			for (FBTree t : myItems) {
				if (myActivity.isTreeSelected(t)) {
					return t;
				}
			}
		}
		return null;
	}
}
