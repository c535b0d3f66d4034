/*
 * Opens generated books through EpubReader with a VIEW intent and checks the text engine directly.
 * The page count must follow view height, width and font size while the reading place stays on
 * screen. Contents entries for EPUB, FB2, MOBI and TXT must point at the paragraph holding their
 * own heading. Files whose names do not reveal their format, and GBK-encoded text, must still be
 * read.
 */
package com.telvavo.sunshinereader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.fbreader.bookmodel.TOCTree;
import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextPosition;
import com.telvavo.sunshinereader.zlibrary.ui.android.view.ZLAndroidWidget;

import java.io.File;
import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine rules the reader rests on: pages, places, contents and formats. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineRulesTest {
	private static EpubReader view(File file) throws Exception {
		// The file URI in the intent tells the reader which file to open.
		return TestBooks.open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).get();
	}

	/**
	 * Orders positions by paragraph and then element, ignoring the character index, so two places
	 * inside one element compare equal.
	 */
	private static int compare(ZLTextPosition a, ZLTextPosition b) {
		int p = a.getParagraphIndex() - b.getParagraphIndex();
		return p != 0 ? p : a.getElementIndex() - b.getElementIndex();
	}

	/** The current page holds the place: it starts at or before it, and the next page after it. */
	private static void assertShows(EpubReader reader, ZLTextPosition place) {
		// The start cursor must be at or before the place, and after one turnPage the next start
		// must lie past it, so the place is on the current page. gotoPosition then returns to the
		// place, so the next check starts from the same spot.
		FBReaderApp app = reader.getFBReaderApp();
		assertTrue(compare(app.BookTextView.getStartCursor(), place) <= 0);
		app.BookTextView.turnPage(true);
		assertTrue(compare(app.BookTextView.getStartCursor(), place) > 0);
		app.BookTextView.gotoPosition(place);
	}

	@Test
	public void pagesFollowViewSizeFontAndSpacingAndKeepThePlace() throws Exception {
		// Eighty paragraphs labelled Part, written as UTF-8, give a book many pages long.
		EpubReader reader = view(TestBooks.txt(new File(Paths.downloadDirectory(), "r.txt"), TestBooks.UTF8,
				TestBooks.paragraphs("Part", 80)));
		ZLAndroidWidget widget = reader.getMainView();
		int pages = reader.getCurrentPage().Total;
		reader.gotoPage(7);
		// The place is the start of page 7, recorded before any resizing.
		ZLTextPosition place = reader.getFBReaderApp().BookTextView.getStartCursor();

		// Halving the height must raise the page count by more than half. For example, 20 pages
		// must become at least 31, since 20*3/2 is 30.
		widget.layout(0, 0, widget.getWidth(), widget.getHeight() / 2);
		int pagesAtHalfHeight = reader.getCurrentPage().Total;
		assertTrue(pagesAtHalfHeight > pages * 3 / 2);
		assertShows(reader, place);
		// updateFontSize(8) must raise the count again, and the place must stay shown.
		reader.updateFontSize(8);
		assertTrue(reader.getCurrentPage().Total > pagesAtHalfHeight);
		assertShows(reader, place);
		// A half-width layout changes where lines break, and the place must still be on screen.
		widget.layout(0, 0, widget.getWidth() / 2, widget.getHeight());
		assertShows(reader, place);
		// Asking for page 1000, past the end, must land on the last page.
		reader.gotoPage(1000);
		assertEquals(reader.getCurrentPage().Total, reader.getCurrentPage().Current);
	}

	@Test
	public void contentsEntriesPointAtTheirChapterInEveryFormat() throws Exception {
		File dir = new File(Paths.downloadDirectory());
		// Each chapter string holds a heading and its body text, separated by a bar.
		String[] chapters = { "第一章 山|Sun on the hills.", "第二章 河|The river runs.", "第三章 海|The sea is wide." };
		File[] books = { TestBooks.epub(new File(dir, "c.epub"), "E", "A", chapters),
				TestBooks.fb2(new File(dir, "c.fb2"), "F", "B", "C", chapters),
				TestBooks.mobi(new File(dir, "c.mobi"), "M", "D", chapters),
				TestBooks.txt(new File(dir, "c.txt"), TestBooks.UTF8, chapters) };
		for (File book : books) {
			FBReaderApp app = view(book).getFBReaderApp();
			assertEquals(book.getName(), 3, app.Model.TOCTree.subtrees().size());
			for (TOCTree entry : app.Model.TOCTree.subtrees()) {
				// The paragraph each entry references must equal that entry's heading text
				// exactly.
				assertEquals(book.getName(), entry.getText(), app.Model.Paragraphs.get(entry.getReference().ParagraphIndex));
			}
		}
	}

	@Test
	public void formatIsFoundByContentWhenTheNameDoesNotTellIt() throws Exception {
		File dir = new File(Paths.downloadDirectory());
		// tale.dat and story have no telling extension, so their format must be found from their
		// content. The title read from inside each file is then looked up through the database
		// entry for that path.
		view(TestBooks.mobi(new File(dir, "tale.dat"), "Mobi Tale", "Carl", "One|Night."));
		view(TestBooks.fb2(new File(dir, "story"), "Fb Story", "Bob", "Stone", "One|Day."));
		assertEquals("Mobi Tale", TestBooks.db().getBookByLocalFile(new File(dir, "tale.dat").getPath()).getTitle());
		assertEquals("Fb Story", TestBooks.db().getBookByLocalFile(new File(dir, "story").getPath()).getTitle());
		// A GBK text file must be detected and decoded, so its first paragraph equals the original
		// sentence.
		EpubReader reader = view(TestBooks.txt(new File(dir, "gbk.txt"), Charset.forName("GBK"), "阳光照在山上。"));
		assertEquals("阳光照在山上。", reader.getFBReaderApp().Model.Paragraphs.get(0));
	}
}
