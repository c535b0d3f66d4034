/*
 * Drives the file browser from start to finish. Four files are written under MyBooks on external
 * storage, the browser opens that folder, and three rows are ticked and imported. The test then
 * reads the shelf database and the cover directory for what the import left behind. A second press
 * on import must add nothing, and after going back to the top and re-entering the folder every row
 * must carry the imported mark. TestBooks supplies the book files, the database handle and
 * waitFor.
 */
package com.telvavo.sunshinereader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.BookBrowses;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.model.Book;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Picked epub, fb2 and mobi files are imported with title, authors and cover, and then show as imported. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	/**
	 * Finds the row whose name entry equals the given name and clicks its view, using the position
	 * as the id, so mListData and the adapter rows must share indexes. Throws AssertionError when
	 * no row matches, so a missing file fails the test at once.
	 */
	private static void click(BookBrowses browser, String name) {
		ListView list = (ListView) browser.findViewById(R.id.filelsit);
		for (int i = 0; i < browser.mListData.size(); i++) {
			if (browser.mListData.get(i).get("name").equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void importsPickedBooksWithInfoAndCover() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "MyBooks");
		TestBooks.epub(new File(dir, "a.epub"), "Sunny Days", "Ann Lee", "One|Morning.");
		TestBooks.fb2(new File(dir, "b.fb2"), "", "Bob", "Stone", "One|Evening.");
		TestBooks.mobi(new File(dir, "c.mobi"), "Mobi Tale", "Carl Berg", "One|Night.");
		TestBooks.txt(new File(dir, "notes.txt"), TestBooks.UTF8, "not a book to import");

		final BookBrowses browser = Robolectric.buildActivity(BookBrowses.class).setup().get();
		click(browser, "MyBooks");
		// Four files were written but three rows are expected, so notes.txt is left out of the
		// listing.
		assertEquals(3, browser.mListData.size());
		click(browser, "a.epub");
		ListView list = (ListView) browser.findViewById(R.id.filelsit);
		View view = list.getAdapter().getView(0, null, list);
		assertTrue("a checked book shows its tick", ((CheckBox) view.findViewById(R.id.bookcheckbox)).isChecked());
		// Passing the row view of position 0 as convertView makes the adapter reuse it, so this
		// checks that the tick is reset rather than left over from the first book.
		view = list.getAdapter().getView(1, view, list);
		assertTrue("its row, reused for an unticked book, shows none", !((CheckBox) view.findViewById(R.id.bookcheckbox)).isChecked());
		for (String name : new String[] { "b.fb2", "c.mobi" }) {
			click(browser, name);
		}
		browser.findViewById(R.id.import_button).performClick();
		// The toast carries the imported count; waitFor keeps idling the main looper until the
		// message with the count 3 appears.
		TestBooks.waitFor(() -> "成功导入3本图书".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the recorded toast keeps the next wait from matching the earlier message.
		ShadowToast.reset();
		browser.findViewById(R.id.import_button).performClick();
		TestBooks.waitFor(() -> "成功导入0本图书".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("pressed again, nothing is added", 3, TestBooks.db().getAllBooks(10).size());

		Map<String, Book> books = new HashMap<String, Book>();
		for (String name : new String[] { "a.epub", "b.fb2", "c.mobi" }) {
			books.put(name, TestBooks.db().getBookByLocalFile(new File(dir, name).getPath()));
		}
		assertEquals("Sunny Days", books.get("a.epub").getTitle());
		assertEquals("Ann Lee", books.get("a.epub").getAuthor());
		// The fb2 was written with an empty book-title, so the stored title falls back to the file
		// name, while the author joins first and last name with a space.
		assertEquals("b.fb2", books.get("b.fb2").getTitle());
		assertEquals("Bob Stone", books.get("b.fb2").getAuthor());
		assertEquals("Mobi Tale", books.get("c.mobi").getTitle());
		assertEquals("Carl Berg", books.get("c.mobi").getAuthor());
		for (Book book : books.values()) {
			// Covers are stored under the cover directory under the name kept in getCover; all
			// three, made from 60 by 80 sources, must come out at the same size.
			Bitmap cover = BitmapFactory.decodeFile(Paths.coverDirectory() + "/" + book.getCover());
			assertEquals(97, cover.getWidth());
			assertEquals(130, cover.getHeight());
		}

		// Going back to the top and into MyBooks again rebuilds mListData, so the marks below are
		// read fresh rather than from the list shown before the import.
		browser.findViewById(R.id.gototop).performClick();
		click(browser, "MyBooks");
		for (Map<String, Object> row : browser.mListData) {
			assertEquals("1", row.get("isImport"));
		}
	}
}
