/*
 * Robolectric tests that drive the app's shelf, mall, reader and download service against the
 * BookServer started through BookServerHelper.books(). Each test builds activities or services,
 * calls the methods the mall page or shelf would call, then polls with waitFor until the effect
 * shows. Effects are checked in the book database, downloaded files, the WebView's last URL,
 * dialogs or toasts. The server and its folder are shared by every test in the JVM, and one test
 * adds a new Harbor edition. So ids and versions are always read from the catalogue, never
 * assumed.
 */
package com.telvavo.sunshinereader.server;

import static com.telvavo.sunshinereader.server.BookServerHelper.book;
import static com.telvavo.sunshinereader.server.BookServerHelper.books;
import static com.telvavo.sunshinereader.server.BookServerHelper.call;
import static com.telvavo.sunshinereader.server.BookServerHelper.deadRoot;
import static com.telvavo.sunshinereader.server.BookServerHelper.epub;
import static com.telvavo.sunshinereader.server.BookServerHelper.fetch;
import static com.telvavo.sunshinereader.server.BookServerHelper.login;
import static com.telvavo.sunshinereader.server.BookServerHelper.newUser;
import static com.telvavo.sunshinereader.server.BookServerHelper.nextActivity;
import static com.telvavo.sunshinereader.server.BookServerHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.BookShelfActivity;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.activity.UserLoginActivity;
import com.telvavo.sunshinereader.activity.WebAppActivity;
import com.telvavo.sunshinereader.activity.dialogs.BookReadOrUpdateDialog;
import com.telvavo.sunshinereader.activity.dialogs.PreUpdateSoftDialog;
import com.telvavo.sunshinereader.activity.windows.BookOnlineIndexWindow;
import com.telvavo.sunshinereader.core.API;
import com.telvavo.sunshinereader.core.DownloadService;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.model.Book;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall against the book server stand-in: mall flag, update, downloads, online chapters, comments. */
@RunWith(RobolectricTestRunner.class)
public class MallServerTest {
	private SSReaderApplication app;

	@Before
	public void setUp() throws Exception {
		// Starts the server on first use and gives this test's application the phone permissions
		// and device id.
		books();
		// mUser is static, so it is cleared here to keep a login from an earlier test from
		// carrying over.
		SSReaderApplication.mUser = null;
		app = (SSReaderApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * This includes the javascript: URLs the app loads to call functions in its page.
	 */
	private static String lastUrl(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * Both the dialog type and isShowing() are checked, so a dismissed or unrelated latest dialog
	 * does not count.
	 */
	private static Dialog updateDialog() throws Exception {
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof PreUpdateSoftDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Downloads the book as the mall page does, and waits for the service to finish. */
	private Book download(WebAppActivity mall, final JSONObject b) throws Exception {
		// The service is read before the request; callers must have started DownloadService
		// already, or this is not the instance doing the work.
		final DownloadService service = app.mDownloadService;
		download(mall, b, b.getString("file"));
		// Done means no download thread is left and the local record has reached status 1.
		waitFor("downloaded", () -> service.mThreads.isEmpty() && app.mBookDB.getBookByRemoteID(b.getInt("id")).getStatus() == 1);
		return app.mBookDB.getBookByRemoteID(b.getInt("id"));
	}

	/** Asks for the book as the mall page does, from the file URL given. */
	private void download(WebAppActivity mall, JSONObject b, String file) throws Exception {
		mall.DownloadBook(b.getString("id"), b.getString("title"), file, b.getString("cover"),
				b.getString("author"), "0", b.getString("version"));
	}

	@Test
	public void mallFlagFromTheServerShowsTheButtonAndIsStored() throws Exception {
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		final View button = shelf.findViewById(R.id.books_button);
		// The button becomes visible only after the server's reply, which carries book_mall=1, has
		// been handled; the same value is then stored under a key tied to the app version.
		waitFor("mall button", () -> button.getVisibility() == View.VISIBLE);
		assertEquals("1", app.mBookDB.getConfig("book_mall_" + SSReaderApplication.version).getValue());
	}

	@Test
	public void newerAppVersionOffersTheApkAndDontRemindKeepsQuietForAWeek() throws Exception {
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		// The offer appears because the server reports version_no 999 with the apk as the update.
		updateDialog().findViewById(R.id.dialog_ok_button).performClick();
		Intent install = nextActivity(shelf);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File(books(), "reader.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// Reset so that updateDialog() below cannot find the dialog from the first activity.
		ShadowDialog.reset();
		Robolectric.buildActivity(BookShelfActivity.class).setup();
		Dialog dialog = updateDialog();
		// With the checkbox ticked, Cancel stores a quiet-until time. The check requires more than
		// 6 days ahead, 6*24*3600*1000 = 518,400,000 ms, so a week passes it.
		dialog.findViewById(R.id.checkbox_line).performClick();
		dialog.findViewById(R.id.dialog_cancel_button).performClick();
		long quietUntil = Long.valueOf(app.mBookDB.getConfig("no_notice_time").getValue());
		assertTrue(quietUntil > new Date().getTime() + 6 * 24 * 3600 * 1000L);

		ShadowDialog.reset();
		Robolectric.buildActivity(BookShelfActivity.class).setup();
		// The sleep gives the version check time to finish, and the single waitFor pass runs
		// whatever it posted, so an update dialog would exist by now.
		Thread.sleep(1000);
		waitFor("idle", () -> true);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void downloadedBookReachesStatusOneAndOpensInTheReader() throws Exception {
		Robolectric.setupService(DownloadService.class);
		WebAppActivity mall = Robolectric.buildActivity(WebAppActivity.class).setup().get();
		JSONObject sunrise = book("Sunrise");
		Book local = download(mall, sunrise);
		// The page is told progress 100 for this remote id through a javascript: URL.
		assertEquals("javascript:updateProcess(" + sunrise.getInt("id") + ",100);", lastUrl((WebView) mall.findViewById(R.id.webapp)));
		assertArrayEquals(fetch(sunrise.getString("file")), Files.readAllBytes(new File(Paths.downloadDirectory(), local.getLocalfile()).toPath()));
		assertArrayEquals(fetch(sunrise.getString("cover")), Files.readAllBytes(new File(Paths.coverDirectory(), local.getCover()).toPath()));
		// getBookDetail() links the remote id to the local row id created by the download.
		assertEquals(local.getId(), new JSONObject(mall.getBookDetail(sunrise.getString("id"))).getLong("book_id"));

		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		shelf.openBook(String.valueOf(local.getId()));
		Intent read = nextActivity(shelf);
		assertEquals(EpubReader.class.getName(), read.getComponent().getClassName());
		assertEquals(local.getLocalfile(), read.getStringExtra("localfile"));
		Robolectric.buildActivity(EpubReader.class, read).setup();
		// Opening the book in EpubReader is what sets last_read_time above 0.
		waitFor("read", () -> app.mBookDB.getBook(local.getId()).getLast_read_time() > 0);
	}

	@Test
	public void downloadWithoutServiceAfterItsDestroyOrFailingIsHandled() throws Exception {
		WebAppActivity mall = Robolectric.buildActivity(WebAppActivity.class).setup().get();
		final JSONObject harbor = book("Harbor");
		// No DownloadService is running yet: the local record stays at status 0 and the mall
		// starts the service instead.
		download(mall, harbor, harbor.getString("file"));
		assertEquals(0, app.mBookDB.getBookByRemoteID(harbor.getInt("id")).getStatus());
		assertEquals(DownloadService.class.getName(), shadowOf(mall).getNextStartedService().getComponent().getClassName());

		ServiceController<DownloadService> running = Robolectric.buildService(DownloadService.class).create();
		final JSONObject sunrise = book("Sunrise");
		download(mall, sunrise, sunrise.getString("file"));
		// The service is destroyed while the download is under way; the wait below requires that
		// the download still finishes.
		running.destroy();
		waitFor("downloaded after destroy", () -> running.get().mThreads.isEmpty()
				&& app.mBookDB.getBookByRemoteID(sunrise.getInt("id")).getStatus() == 1);

		Robolectric.setupService(DownloadService.class);
		// A copy, so sunrise keeps its own data; only the id changes, so the failed download gets
		// a separate record.
		final JSONObject missing = new JSONObject(sunrise.toString()).put("id", 9999);
		download(mall, missing, deadRoot() + "gone.epub");
		// The file URL points at deadRoot(), so the connection fails and the failure toast is
		// shown.
		waitFor("failure told", () -> "图书下载失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bridgeCallsRunOnTheUiThreadAndRemoteLinksOpenOutside() throws Exception {
		final WebAppActivity mall = Robolectric.buildActivity(WebAppActivity.class).setup().get();
		WebView web = (WebView) mall.findViewById(R.id.webapp);
		// A remote link makes the WebView load the local index page and hands the URL to an
		// outside ACTION_VIEW activity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BookServerHelper.ROOT + "page.html");
		assertEquals("file:///android_asset/html/phone_index.html", lastUrl(web));
		Intent browser = shadowOf(mall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(BookServerHelper.ROOT + "page.html", browser.getDataString());

		mall.hideProcessDialog();
		waitFor("hidden", () -> mall.myProcessDialog == null);
		// showProcessDialog() is called from a plain thread, as the page bridge would. The wait
		// needs the looper to run before the dialog shows, so the call is posted to the UI thread.
		Thread bridge = new Thread(() -> mall.showProcessDialog("正在加载数据..."));
		bridge.start();
		waitFor("shown", () -> !bridge.isAlive() && mall.myProcessDialog != null && mall.myProcessDialog.isShowing());
	}

	@Test
	public void newerBookVersionOffersReadOrUpdateAndUpdatingDownloadsItAgain() throws Exception {
		Robolectric.setupService(DownloadService.class);
		WebAppActivity mall = Robolectric.buildActivity(WebAppActivity.class).setup().get();
		JSONObject harbor = book("Harbor");
		Book local = download(mall, harbor);
		int version = harbor.getInt("version");
		// Adds a file named "harbor.v<version+1>.epub" to the server's folder; the catalogue then
		// reports the higher version, as the next assertion checks.
		epub(new File(books(), "harbor.v" + (version + 1) + ".epub"), "Harbor", "Boats", "Piers");
		harbor = book("Harbor");
		assertEquals(version + 1, harbor.getInt("version"));

		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		// Passing a version newer than the local one produces the read-or-update choice instead of
		// opening the book.
		shelf.actionChoice(String.valueOf(local.getId()), harbor.getString("version"));
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice instanceof BookReadOrUpdateDialog);
		choice.findViewById(R.id.dialog_update_button).performClick();
		final DownloadService service = app.mDownloadService;
		final byte[] edition = fetch(harbor.getString("file"));
		final File file = new File(Paths.downloadDirectory(), local.getLocalfile());
		// The new edition overwrites the same local file, so a change in length is the sign that
		// it has arrived.
		waitFor("updated", () -> service.mThreads.isEmpty() && Files.readAllBytes(file.toPath()).length == edition.length);
		assertArrayEquals(edition, Files.readAllBytes(file.toPath()));
		assertEquals("javascript:updateProcess(" + harbor.getInt("id") + ",100);", lastUrl((WebView) shelf.findViewById(R.id.bookshelfweb)));
		// Item 0 is taken as the Harbor record: its version and status must show the update.
		JSONObject onShelf = new JSONObject(shelf.getLocalBooks()).getJSONArray("items").getJSONObject(0);
		assertEquals(version + 1, onShelf.getInt("bookversion"));
		assertEquals(1, onShelf.getInt("status"));
	}

	@Test
	public void onlineContentsListTheChaptersAndAChapterIsDownloadedOnce() throws Exception {
		JSONObject sunrise = book("Sunrise");
		// The table of contents comes from the webapp4ios_v1 path; each item carries the chapter
		// id, the book id (bid) and the chapter's url.
		JSONArray chapters = call("webapp4ios_v1/book_toc?id=" + sunrise.getInt("id")).getJSONArray("items");
		JSONObject dawn = chapters.getJSONObject(0);
		WebAppActivity mall = Robolectric.buildActivity(WebAppActivity.class).setup().get();
		mall.openToc(dawn.getString("id"), dawn.getString("bid"), dawn.getString("url"));
		final EpubReader reader = Robolectric.buildActivity(EpubReader.class, nextActivity(mall)).setup().get();
		File tocDir = new File(Paths.tocDirectory(), dawn.getString("bid"));
		final File dawnPage = new File(tocDir, dawn.getString("id") + ".html");
		// Chapters are saved as <tocDirectory>/<bid>/<id>.html, and the wait also needs the
		// progress dialog to be gone.
		waitFor("chapter", () -> reader.myProcessDialog == null && dawnPage.exists());
		assertArrayEquals(fetch(dawn.getString("url")), Files.readAllBytes(dawnPage.toPath()));
		assertTrue(reader.getFBReaderApp().Model.Paragraphs.contains("Sunrise, Dawn."));

		new BookOnlineIndexWindow(reader, 480, 600).show(reader.getWindow().getDecorView());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		final ListView list = (ListView) popup.getContentView().findViewById(R.id.bookindexlist);
		// The window's list fills in the background, so the wait is for an adapter with one row
		// per chapter.
		waitFor("contents", () -> list.getAdapter() != null && list.getAdapter().getCount() == chapters.length());
		JSONObject noon = chapters.getJSONObject(1);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		final File noonPage = new File(tocDir, noon.getString("id") + ".html");
		waitFor("second chapter", () -> reader.myProcessDialog == null && noonPage.length() > 0);
		assertArrayEquals(fetch(noon.getString("url")), Files.readAllBytes(noonPage.toPath()));
		assertTrue(reader.getFBReaderApp().Model.Paragraphs.contains("Sunrise, Noon."));

		// Overwriting the saved chapter with "kept" shows that reopening it reads the local file
		// instead of fetching the chapter again.
		Files.write(noonPage.toPath(), "kept".getBytes("UTF-8"));
		reader.openBookToc(noon.getLong("bid"), noon.getLong("id"));
		waitFor("cached chapter", () -> reader.myProcessDialog == null);
		assertEquals("kept", new String(Files.readAllBytes(noonPage.toPath()), "UTF-8"));
	}

	@Test
	public void commentNeedsLoginAndSixCharactersAndTheReplyReachesThePage() throws Exception {
		final WebAppActivity mall = Robolectric.buildActivity(WebAppActivity.class).setup().get();
		String id = book("Sunrise").getString("id");
		// User "0" is handled as not logged in: the app shows a toast and starts the login screen.
		mall.postComment(id, "0", "A bright morning book", "0");
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());

		String user = String.valueOf(login(newUser("secret1", null, null), "secret1"));
		// "Short" is 5 characters, below the six the comment needs, so the app shows the too-short
		// toast.
		mall.postComment(id, user, "Short", "0");
		assertEquals("评论太短！", ShadowToast.getTextOfLatestToast());
		String url = API._url_11;
		// API._url_11 is static and shared, so it is swapped only inside try and always restored
		// in finally.
		API._url_11 = deadRoot() + "webapp4android_v3/post_comment";
		try {
			mall.postComment(id, user, "A bright morning book", "0");
			waitFor("no answer", () -> mall.myProcessDialog == null);
		} finally {
			API._url_11 = url;
		}
		// A failed post adds no new toast, so the latest toast is still the earlier one.
		assertEquals("评论太短！", ShadowToast.getTextOfLatestToast());

		final WebView web = (WebView) mall.findViewById(R.id.webapp);
		mall.postComment(id, user, "A bright morning book", "0");
		waitFor("reply", () -> lastUrl(web).startsWith("javascript:frontComment("));
		// The argument is a JavaScript string literal. Wrapping it in [] lets JSONArray decode its
		// quoting, and the decoded text is then parsed as the reply object.
		String literal = lastUrl(web).substring("javascript:frontComment(".length(), lastUrl(web).length() - 1);
		JSONObject reply = new JSONObject(new JSONArray("[" + literal + "]").getString(0));
		assertEquals(1, reply.getInt("status"));
		assertEquals("A bright morning book", reply.getJSONObject("comment").getString("content"));
		JSONArray comments = book("Sunrise").getJSONArray("comments");
		// New comments are listed last, so the final entry should carry this user's id.
		assertEquals(user, comments.getJSONObject(comments.length() - 1).getString("user_id"));
	}
}
