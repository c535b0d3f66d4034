// Stand-in for the reading engine (plain class for code kept from the engine).
package com.telvavo.sunshinereader.fbreader.tree;

/**
 * Not a ZLTree here, unlike the real class, which extends ZLTree.
 */
public abstract class FBTree {
}
