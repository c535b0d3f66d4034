// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader.libraryService;

import android.content.Context;

import com.telvavo.sunshinereader.fbreader.book.Book;

import java.util.LinkedList;

/** The books opened in this process, most recent first; there is no separate library service. */
public class BookCollectionShadow {
	private final LinkedList<Book> myRecent = new LinkedList<Book>();

	public void bindToService(Context context, Runnable onBindAction) {
		if (onBindAction != null) {
			onBindAction.run();
		}
	}

	public synchronized void addToRecent(Book book) {
		myRecent.remove(book);
		myRecent.addFirst(book);
	}

	public synchronized Book getRecentBook(int index) {
		return index < myRecent.size() ? myRecent.get(index) : null;
	}
}
