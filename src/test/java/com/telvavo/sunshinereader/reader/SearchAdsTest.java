/*
 * Covers two reader features that start from the same 80-paragraph txt book. First, a search query
 * delivered to the running reader must move it to the page holding the word. Second, the ad strip
 * must show only when the app is online and a stored config answer for the current version allows
 * it. That answer is fetched from the server started by BookServerHelper.books, and the static
 * isOnLine flag switches between the offline and online cases.
 */
package com.telvavo.sunshinereader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.AdView;
import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.model.SSConfig;
import com.telvavo.sunshinereader.server.BookServerHelper;

import java.io.File;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Search in the book, and the ad strip. */
@RunWith(RobolectricTestRunner.class)
public class SearchAdsTest {
	/**
	 * Paragraph 60 of 80 is replaced by a sentence with lighthouse in lower case, so the search
	 * must find it despite the different case and many pages into the book.
	 */
	private static File book() throws Exception {
		String[] text = TestBooks.paragraphs("Part", 80);
		text[60] = "Far off stands the lighthouse.";
		return TestBooks.txt(new File(Paths.downloadDirectory(), "search.txt"), TestBooks.UTF8, text);
	}

	@Test
	public void searchKeyQueryGoesToThePageOfTheWord() throws Exception {
		File file = book();
		ActivityController<EpubReader> controller = TestBooks.open(TestBooks.shelfIntent(TestBooks.addToShelf(file, "S"), file));
		EpubReader reader = controller.get();
		// The search key press comes first, then the query arrives through newIntent, as a search
		// is handed to an activity that is already running.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Lighthouse"));

		assertEquals("Lighthouse", reader.getFBReaderApp().MiscOptions.TextSearchPattern.getValue());
		// The page shown starts at or before paragraph 60 and the next one starts after it, so the
		// displayed page is the one holding the word.
		assertTrue(reader.getFBReaderApp().BookTextView.getStartCursor().getParagraphIndex() <= 60);
		reader.nextPage();
		assertTrue(reader.getFBReaderApp().BookTextView.getStartCursor().getParagraphIndex() > 60);
	}

	@Test
	public void adStripShowsWhenOnlineAndTheStoredAnswerSaysSo() throws Exception {
		File file = book();
		long id = TestBooks.addToShelf(file, "S");
		// A stored answer of true is not enough on its own: while offline the strip stays hidden.
		SSConfig flag = new SSConfig();
		flag.setName("ad_" + SSReaderApplication.version);
		flag.setValue("true");
		TestBooks.db().setConfig(flag);
		SSReaderApplication.isOnLine = false;
		EpubReader reader = TestBooks.open(TestBooks.shelfIntent(id, file)).get();
		assertEquals(View.GONE, reader.findViewById(R.id.adcontainerparent).getVisibility());

		// With the stored answer removed and the server started, the first open has no answer and
		// hides the strip while the answer is fetched and stored. waitFor polls for the stored
		// answer, and a later open shows the strip with an AdView inside.
		TestBooks.db().delConfig(flag.getName());
		BookServerHelper.books();
		SSReaderApplication.isOnLine = true;
		try {
			reader = TestBooks.open(TestBooks.shelfIntent(id, file)).get();
			assertEquals(View.GONE, reader.findViewById(R.id.adcontainerparent).getVisibility());
			TestBooks.waitFor(() -> TestBooks.db().getConfig(flag.getName()) != null);
			reader = TestBooks.open(TestBooks.shelfIntent(id, file)).get();
			assertEquals(View.VISIBLE, reader.findViewById(R.id.adcontainerparent).getVisibility());
			assertTrue(((ViewGroup) reader.findViewById(R.id.adcontainer)).getChildAt(0) instanceof AdView);
		} finally {
			// isOnLine is static and shared by every test in the process, so it is put back
			// whatever the outcome.
			SSReaderApplication.isOnLine = false;
		}
	}
}
