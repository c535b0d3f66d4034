// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.text.view;

/**
 * A place in the text. In this engine the element index is the character offset within the
 * paragraph, and the char index is added to it.
 */
public abstract class ZLTextPosition {
	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();
}
