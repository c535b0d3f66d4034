/*
 * Builds a shelf of two books in the database, one finished and one partly downloaded from the
 * book server. It then calls BookShelfActivity's page-facing methods directly: the list and
 * recent-read JSON, opening, resuming a download, deleting with and without file removal, and Back
 * in delete mode. Results are observed as started intents, toasts and the last URL loaded into the
 * shelf WebView, which is how the activity calls into its page. All steps share one activity and
 * database, so they depend on running in this order.
 */
package com.telvavo.sunshinereader.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.BookShelfActivity;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.core.DownloadService;
import com.telvavo.sunshinereader.core.SSBookSQLite;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.model.Book;
import com.telvavo.sunshinereader.server.BookServerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shelf page's calls: books and recent reads, opening, resuming a download, deleting, delete mode and Back. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

	/** A book on the shelf; a remote one (a catalogue entry) downloads from the book server. */
	private static long add(SSBookSQLite db, String title, String file, int status, JSONObject remote) throws Exception {
		// Empty files are created for the book and its cover, so deletion can later be checked by
		// whether they still exist.
		new FileOutputStream(new File(Paths.downloadDirectory(), file)).close();
		new FileOutputStream(new File(Paths.coverDirectory(), file + ".jpg")).close();
		Book book = new Book();
		book.setTitle(title);
		book.setAuthor("Ann Lee");
		// The cover holds only a file name, and the shelf JSON is expected to return it prefixed
		// with the cover directory.
		book.setCover(file + ".jpg");
		book.setLocalfile(file);
		book.setFilesize(2048);
		if (remote != null) {
			book.setRemote_book_id(remote.getInt("id"));
			book.setRemotefile(remote.getString("file"));
		}
		// addBook returns the row id, and status and downloaded size are set by separate calls
		// after it.
		long id = db.addBook(book);
		db.updateBookStatus(status, id);
		// Status 1 gets the full 2048 bytes and any other status gets 512. That is a quarter of
		// the size, which the shelf reports as process 25.
		db.updateBookDownloadSize(status == 1 ? 2048 : 512, id);
		return id;
	}

	@Test
	public void shelfListsOpensDeletesAndLeavesDeleteModeOnBack() throws Exception {
		SSBookSQLite db = new SSBookSQLite(RuntimeEnvironment.getApplication());
		BookServerHelper.books();
		JSONObject harbor = BookServerHelper.book("Harbor");
		long read = add(db, "Sunrise", "sunrise.epub", 1, null);
		long half = add(db, "Harbor", "harbor.epub", 0, harbor);
		// Only Sunrise gets a read time, so it alone is expected among recent reads.
		db.updateReadTime(1000, read);
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		WebView page = (WebView) shelf.findViewById(R.id.bookshelfweb);
		// Robolectric only records the started service intent. The test therefore creates
		// DownloadService itself, so the resumed download actually runs.
		Intent service = shadowOf(shelf).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, service).create();

		JSONArray books = new JSONObject(shelf.getLocalBooks()).getJSONArray("items");
		assertEquals(2, books.length());
		// Harbor is listed ahead of Sunrise, and its process 25 is 512 of 2048 bytes expressed as
		// a percentage.
		assertEquals("Harbor", books.getJSONObject(0).getString("title"));
		assertEquals(25, books.getJSONObject(0).getInt("process"));
		assertEquals(Paths.coverDirectory() + "/sunrise.epub.jpg", books.getJSONObject(1).getString("cover"));
		JSONArray recent = new JSONObject(shelf.getLastReadBooks()).getJSONArray("items");
		assertEquals(1, recent.length());
		assertEquals(read, recent.getJSONObject(0).getLong("id"));

		shelf.openBook(String.valueOf(read));
		// Idling the main looper runs any posted work, so the reader intent is recorded before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent reader = shadowOf(shelf).getNextStartedActivity();
		assertEquals(EpubReader.class.getName(), reader.getComponent().getClassName());
		assertEquals(read, reader.getLongExtra("book_id", 0));
		shelf.openBook(String.valueOf(half));
		// Opening an unfinished book resumes its download instead of starting the reader, and the
		// toast announces this.
		assertEquals("继续下载该图书！", ShadowToast.getTextOfLatestToast());
		// waitFor polls until the status becomes 1. Idling the looper afterwards lets the
		// completion reach the page before the URL is checked.
		BookServerHelper.waitFor("resumed", () -> db.getBook(half).getStatus() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The saved file must equal the server's bytes for that remote file. The page is then told
		// 100 percent through updateProcess, keyed by the remote book id rather than the local row
		// id.
		assertArrayEquals(BookServerHelper.fetch(harbor.getString("file")),
				Files.readAllBytes(new File(Paths.downloadDirectory(), "harbor.epub").toPath()));
		assertEquals("javascript:updateProcess(" + harbor.getInt("id") + ",100);", shadowOf(page).getLastLoadedUrl());

		// Delete mode is entered first, and delBook then opens a confirmation dialog.
		shelf.onDelMode();
		shelf.delBook(String.valueOf(read));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Ticking the checkbox line asks for the book and cover files to be removed along with the
		// database row.
		confirm.findViewById(R.id.checkbox_line).performClick();
		confirm.findViewById(R.id.dialog_del_button).performClick();
		assertNull(db.getBook(read));
		assertFalse(new File(Paths.downloadDirectory(), "sunrise.epub").exists());
		assertFalse(new File(Paths.coverDirectory(), "sunrise.epub.jpg").exists());
		assertEquals("javascript:delbookitem(" + read + ");", shadowOf(page).getLastLoadedUrl());

		// Without the tick only the database row is removed, and the downloaded file remains.
		shelf.delBook(String.valueOf(half));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_del_button).performClick();
		assertNull(db.getBook(half));
		assertTrue("the file stays unless asked", new File(Paths.downloadDirectory(), "harbor.epub").exists());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back while in delete mode cancels delete mode in the page instead of leaving
		// the screen.
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("javascript:onCancelDelAction();", shadowOf(page).getLastLoadedUrl());
		ShadowToast.reset();
		// The second Back, now outside delete mode, only warns with a toast and sets closeStatus.
		// Resetting toasts before it ensures the toast read is this one.
		shelf.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		assertTrue(shelf.closeStatus);
	}
}
