/*
 * Opens a two-chapter epub in EpubReader and works through the entries of its tap menu. The first
 * test covers the bookmark button and the contents and bookmark window. The second covers font
 * size, page controls, brightness, night mode, orientation, sharing and the further settings
 * screen, then checks what survives a pause and a fresh open. Native graphics mode lets the second
 * test draw the page widget into a real bitmap and read its pixels. Each menu entry is reached
 * through TestBooks.menu, which returns the window the entry opened.
 */
package com.telvavo.sunshinereader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.activity.MoreReaderSettingActivity;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.zlibrary.ui.android.view.ZLAndroidWidget;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The reader's menu and the windows it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderWindowsTest {
	/**
	 * Each chapter holds 30 long paragraphs, enough for several pages per chapter, so jumping
	 * between chapters visibly moves the page number.
	 */
	private static File book() throws Exception {
		return TestBooks.epub(new File(Paths.downloadDirectory(), "w.epub"), "Windows", "Ann Lee",
				"One|" + String.join("|", TestBooks.paragraphs("One", 30)),
				"Two|" + String.join("|", TestBooks.paragraphs("Two", 30)));
	}

	@Test
	public void contentsAndBookmarksJumpAndMarkTheirPlaces() throws Exception {
		File file = book();
		EpubReader reader = TestBooks.open(TestBooks.shelfIntent(TestBooks.addToShelf(file, "Windows"), file)).get();
		// A tap at the middle of the page opens the reader's menu popup, whose bookmark button
		// adds a mark for the page now shown.
		TestBooks.tap(reader.getMainView(), 0.5f);
		View bookmarkButton = TestBooks.popup().findViewById(R.id.book_bookmark);
		bookmarkButton.performClick();
		assertEquals("书签添加成功！", ShadowToast.getTextOfLatestToast());
		// A second press on the same page must be refused with a different toast, so duplicate
		// marks are not stored.
		bookmarkButton.performClick();
		assertEquals("书签已经存在！", ShadowToast.getTextOfLatestToast());
		// Only year through minute are set; seconds and milliseconds stay from the current time,
		// which the minute-level format shown in the list hides.
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(2026, Calendar.MARCH, 5, 15, 42);
		// Writes straight into the app's database file so the bookmark's add time is known; every
		// bookmark row is updated, which here is the single one just added.
		try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("sunshine.db", 0, null)) {
			db.execSQL("UPDATE bookmarks SET addTime=?", new Object[] { afternoon.getTimeInMillis() });
		}

		// Menu entry 0 opens the window holding both the contents list and the bookmark list.
		View window = TestBooks.menu(reader, 0);
		assertEquals("Windows", ((TextView) window.findViewById(R.id.bookname)).getText().toString());
		ListView contents = (ListView) window.findViewById(R.id.bookindexlist);
		assertEquals(2, contents.getAdapter().getCount());
		// Clicking the second contents row jumps to chapter two, which starts past page 2 because
		// chapter one fills several pages.
		TestBooks.click(contents, 1);
		int chapterTwo = reader.getCurrentPage().Current;
		assertTrue(chapterTwo > 2);
		assertEquals("Two", reader.getFBReaderApp().getCurrentTOCElement().getText());

		window = TestBooks.menu(reader, 0);
		contents = (ListView) window.findViewById(R.id.bookindexlist);
		// Once reopened, the contents row of the current chapter is drawn with its own solid
		// background colour.
		assertEquals(0xFF808080, ((ColorDrawable) contents.getAdapter().getView(1, null, contents).getBackground()).getColor());
		ListView marks = (ListView) window.findViewById(R.id.bookmarklist);
		View mark = marks.getAdapter().getView(0, null, marks);
		assertEquals("2026-03-05 15:42", ((TextView) mark.findViewById(R.id.bookmarkaddtime)).getText().toString());
		// The title is the bookmarked page's opening text, the heading One followed by the first
		// paragraph, cut to 24 characters.
		assertEquals("One One 0 tells of the s", ((TextView) mark.findViewById(R.id.bookmarktitle)).getText().toString());
		assertTrue(((TextView) mark.findViewById(R.id.bookmarkposition)).getText().toString().endsWith("%"));
		// The mark was made on the first page, so jumping to it brings the reader back to page 1.
		TestBooks.click(marks, 0);
		assertEquals(1, reader.getCurrentPage().Current);
	}

	@Test
	public void fontPageBrightnessNightOrientationShareAndMoreWindows() throws Exception {
		File file = book();
		Intent intent = TestBooks.shelfIntent(TestBooks.addToShelf(file, "Windows"), file);
		ActivityController<EpubReader> controller = TestBooks.open(intent);
		EpubReader reader = controller.get();
		int pages = reader.getCurrentPage().Total;
		// Entries 1 to 7 each open one window or action; the larger font lays the same text out
		// over more pages.
		View font = TestBooks.menu(reader, 1);
		font.findViewById(R.id.font_size_big).performClick();
		assertEquals("当前字体大小：22", ((TextView) font.findViewById(R.id.current_font_size)).getText().toString());
		assertTrue(reader.getCurrentPage().Total > pages);

		View progress = TestBooks.menu(reader, 2);
		progress.findViewById(R.id.pagenext).performClick();
		assertEquals(2, reader.getCurrentPage().Current);
		SeekBar slider = (SeekBar) progress.findViewById(R.id.pagectrl);
		// setProgress alone does not call onStopTrackingTouch, where the page jump is made, so the
		// listener is called by hand.
		slider.setProgress(5);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertEquals(5, reader.getCurrentPage().Current);
		progress.findViewById(R.id.pageprevious).performClick();
		assertEquals(4, reader.getCurrentPage().Current);

		// The raised brightness is applied to the window as a fraction of 255 and also stored
		// under the config name bright.
		TestBooks.menu(reader, 3).findViewById(R.id.brightlarge).performClick();
		assertEquals(17 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("17", TestBooks.db().getConfig("bright").getValue());

		// Entry 4 switches night mode; drawing the page widget into a bitmap shows the dark
		// background at the corner pixel.
		TestBooks.menu(reader, 4);
		ZLAndroidWidget widget = reader.getMainView();
		Bitmap page = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(page));
		assertEquals(0xFF101010, page.getPixel(1, 1));

		TestBooks.menu(reader, 5);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, reader.getRequestedOrientation());
		TestBooks.menu(reader, 6);
		// Sharing starts a chooser whose wrapped EXTRA_INTENT carries text containing the book
		// title in brackets.
		Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("《Windows》"));
		TestBooks.menu(reader, 7);
		assertEquals(MoreReaderSettingActivity.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

		// A pause and resume must reapply the stored brightness. A fresh reader opened with the
		// same intent must restore brightness, orientation and the page last shown.
		controller.pause().resume();
		assertEquals("the chosen brightness stays on resume", 17 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		controller.pause();
		EpubReader again = TestBooks.open(intent).get();
		assertEquals(17, again.mBright);
		assertEquals(17 / 255f, again.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, again.getRequestedOrientation());
		assertEquals(4, again.getCurrentPage().Current);
	}
}
