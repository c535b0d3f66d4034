/*
 * Exercises the application's shared SSBookSQLite through its public methods, always on the
 * database the application opens itself. Books are added with only a title and a file. They are
 * then read back after updates to read time, download size, status and version. Config rows and
 * stored reading positions are checked the same way.
 */
package com.telvavo.sunshinereader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvavo.sunshinereader.model.Book;
import com.telvavo.sunshinereader.model.SSConfig;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextFixedPosition;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextPosition;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's book database: recently read books, settings, reading positions. */
@RunWith(RobolectricTestRunner.class)
public class SSBookSQLiteTest {
	private SSBookSQLite db;

	@Before
	public void open() {
		// openBookDatabase fills the app's mBookDB field, and that field is what every test uses.
		SSReaderApplication app = (SSReaderApplication) RuntimeEnvironment.getApplication();
		app.openBookDatabase(app);
		db = app.mBookDB;
	}

	/**
	 * Only title and local file are set. The returned row id is what the update calls take.
	 */
	private long add(String title, String localfile) {
		Book book = new Book();
		book.setTitle(title);
		book.setLocalfile(localfile);
		return db.addBook(book);
	}

	/** Each read book comes back with its own file and read time, newest first. */
	@Test
	public void lastReadBooksCarryTheirOwnFileAndTime() {
		long a = add("A", "a.epub");
		long b = add("B", "b.epub");
		// The unread book keeps read time 0 and must be left out of the recent-read list.
		add("Unread", "c.epub");
		db.updateReadTime(1400000000L, a);
		db.updateReadTime(1500000000L, b);

		// A limit of 3 yields only the two read books, newest first, so 1500000000 comes before
		// 1400000000. A limit of 1 keeps just the newest.
		List<Book> books = db.getLastReadBooks(3);
		assertEquals(2, books.size());
		assertEquals(b, books.get(0).getId());
		assertEquals("b.epub", books.get(0).getLocalfile());
		assertEquals(1500000000L, books.get(0).getLast_read_time());
		assertEquals("a.epub", books.get(1).getLocalfile());
		assertEquals(1400000000L, books.get(1).getLast_read_time());
		assertEquals(1, db.getLastReadBooks(1).size());
		// getAllBooks(1) is expected to return c.epub first, with read time 0.
		assertEquals("c.epub", db.getAllBooks(1).get(0).getLocalfile());
		assertEquals(0, db.getAllBooks(1).get(0).getLast_read_time());
	}

	/** Imported files are marked by their bare name or their full path. */
	@Test
	public void bookByLocalFileMatchesNameOrPath() {
		// A bare stored name matches a file with that name in any directory, while a stored full
		// path must match exactly. Nothing is stored for /sdcard/books/peace.fb2, so that lookup
		// gives false.
		add("Downloaded", "d41d8cd9.epub");
		add("Imported", "/sdcard/books/war.fb2");
		assertTrue(db.getBookByLocalFile(new File("/any/dir/d41d8cd9.epub")));
		assertTrue(db.getBookByLocalFile(new File("/sdcard/books/war.fb2")));
		assertFalse(db.getBookByLocalFile(new File("/sdcard/books/peace.fb2")));
	}

	/** A new book version restarts the download from nothing. */
	@Test
	public void updateBookVersionResetsTheDownload() {
		long id = add("A", "a.epub");
		db.updateBookDownloadSize(2048, id);
		db.updateBookStatus(1, id);
		// After status 1 and size 2048 have been set, updateBookVersion(id, 3) must bring both
		// back to 0.
		db.updateBookVersion(id, 3);
		Book book = db.getBook(id);
		assertEquals(0, book.getStatus());
		assertEquals(0, book.getDownload_size());
		assertEquals(3, book.getBookversion());
	}

	/** Setting a name again replaces its value; deleting it leaves nothing. */
	@Test
	public void configIsReplacedThenDeleted() {
		SSConfig config = new SSConfig();
		config.setName("username");
		config.setValue("reader1");
		db.setConfig(config);
		config.setValue("reader2");
		// A second setConfig with the same name keeps a single entry that holds the latest value.
		db.setConfig(config);
		assertEquals("reader2", db.getConfig("username").getValue());
		// After delConfig, getConfig returns null rather than an empty entry.
		db.delConfig("username");
		assertNull(db.getConfig("username"));
	}

	/** One stored position a book: the last one saved wins. */
	@Test
	public void storedPositionIsReplaced() {
		// Before anything is stored for book 7, the lookup yields null.
		assertNull(db.getStoredPosition(7));
		db.storePosition(7, new ZLTextFixedPosition(1, 2, 3));
		// The second store for book 7 overwrites the first, so the indexes come back as 40, 5 and
		// 6.
		db.storePosition(7, new ZLTextFixedPosition(40, 5, 6));
		ZLTextPosition pos = db.getStoredPosition(7);
		assertEquals(40, pos.getParagraphIndex());
		assertEquals(5, pos.getElementIndex());
		assertEquals(6, pos.getCharIndex());
	}
}
