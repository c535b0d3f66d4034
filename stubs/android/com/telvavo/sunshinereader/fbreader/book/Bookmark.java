// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.book;

import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextFixedPosition;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextPosition;

/** A place in a book with the text found there. */
public class Bookmark extends ZLTextFixedPosition {
	private final long myBookId;
	private final String myText;

	public Bookmark(long bookId, String text, ZLTextPosition position) {
		super(position);
		myBookId = bookId;
		myText = text;
	}

	public long getBookId() {
		return myBookId;
	}

	public String getText() {
		return myText;
	}
}
