// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.book;

import com.telvavo.sunshinereader.zlibrary.core.image.ZLImage;

public abstract class BookUtil {
	/** The cover image stored in the book file, or null when it has none. */
	public static ZLImage getCover(Book book) {
		final byte[] cover = book != null ? book.getCover() : null;
		return cover != null ? new ZLImage(cover) : null;
	}
}
