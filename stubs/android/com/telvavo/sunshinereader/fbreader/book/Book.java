// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.book;

import com.telvavo.sunshinereader.fbreader.bookmodel.BookModel;
import com.telvavo.sunshinereader.zlibrary.core.filesystem.ZLPhysicalFile;

import java.util.ArrayList;
import java.util.List;

/** A book file with what was read from it; two books are equal when they are the same file. */
public class Book {
	private final long myId;
	public final ZLPhysicalFile File;
	private String myTitle;
	private final List<Author> myAuthors = new ArrayList<Author>();
	private byte[] myCover;
	private boolean myInfoRead;

	public Book(long id, ZLPhysicalFile file, String title, String encoding, String language) {
		myId = id;
		File = file;
		myTitle = title;
	}

	public long getId() {
		return myId;
	}

	/**
	 * Reads title, authors and cover from the file. The title becomes null when the file names
	 * none (or cannot be read), so callers fall back to the file name.
	 */
	public void reloadInfoFromFile() {
		myInfoRead = true;
		myTitle = null;
		myAuthors.clear();
		myCover = null;
		try {
			final BookModel model = BookModel.read(File);
			myTitle = model.Title;
			for (String name : model.Authors) {
				myAuthors.add(new Author(name));
			}
			myCover = model.Cover;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return myTitle;
	}

	public List<Author> authors() {
		return myAuthors;
	}

	byte[] getCover() {
		if (!myInfoRead) {
			reloadInfoFromFile();
		}
		return myCover;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Book && ((Book) other).File.getPath().equals(File.getPath());
	}

	@Override
	public int hashCode() {
		return File.getPath().hashCode();
	}
}
