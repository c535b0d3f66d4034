// Stand-in for the reading engine (plain class for code kept from the engine).
package com.telvavo.sunshinereader.android.fbreader.tree;

import android.app.ListActivity;

import com.telvavo.sunshinereader.fbreader.tree.FBTree;

public abstract class TreeActivity extends ListActivity {
	public abstract boolean isTreeSelected(FBTree tree);
}
