// Stand-in for the reading engine (plain class for code kept from the engine).
package com.telvavo.sunshinereader.fbreader.network.tree;

import com.telvavo.sunshinereader.fbreader.tree.FBTree;

public class RootTree extends FBTree {
}
