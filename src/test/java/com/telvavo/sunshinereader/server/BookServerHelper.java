/*
 * Shared setup and shortcuts for the Robolectric tests that run against a local BookServer.
 * books() builds a temporary folder with two epubs and an apk file, then starts the server once on
 * the port taken from ROOT; later calls in the same JVM reuse that folder. call(), book(),
 * newUser() and login() send HTTP requests the way the app does and read JSON replies. waitFor()
 * drives the main looper while it polls. catchPrinted() and printed() must be called in pairs,
 * because printed() restores the System.out that the last catchPrinted() saved.
 */
package com.telvavo.sunshinereader.server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;

import bookserver.BookServer;
import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the book server once per JVM, on the port of the sunshinereader.api.root property the
 * app reads, over a folder of books made here; and small calls the tests share.
 */
public final class BookServerHelper {
	/**
	 * call() appends paths to this with no separator, so the value must end in '/' to form valid
	 * URLs.
	 */
	public static final String ROOT = System.getProperty("sunshinereader.api.root");
	/**
	 * A system property, not a static field, records that the server has started, so the check
	 * reads the same JVM-wide value in every test.
	 */
	private static final String BOOKS = "sunshinereader.test.books";
	/**
	 * Holds only one saved stream: a second catchPrinted() before printed() overwrites it, and the
	 * first System.out is lost.
	 */
	private static PrintStream savedOut;

	/** The server's book folder; the first call makes it and starts the server. The phone gets a device id. */
	public static synchronized File books() throws Exception {
		// Together with synchronized, this check starts the server at most once, even when tests
		// call books() concurrently.
		if (System.getProperty(BOOKS) == null) {
			File dir = Files.createTempDirectory("books").toFile();
			epub(new File(dir, "sunrise.epub"), "Sunrise", "Dawn", "Noon");
			epub(new File(dir, "harbor.epub"), "Harbor", "Boats");
			File apk = new File(dir, "reader.apk");
			// MallServerTest compares the installed apk's bytes against this file, so only its
			// bytes matter.
			Files.write(apk.toPath(), "the new app".getBytes("UTF-8"));
			Properties settings = new Properties();
			// These are the settings the server hands to the app; MallServerTest expects the mall
			// button and an update offer from them.
			settings.setProperty("book_mall", "1");
			settings.setProperty("ad_show", "1");
			settings.setProperty("version", "9.9");
			settings.setProperty("version_no", "999");
			// The server serves this file as the app update that MallServerTest installs.
			settings.setProperty("apk", apk.getPath());
			// Only the port of ROOT is used; the host part is ignored here.
			BookServer.start(URI.create(ROOT).getPort(), dir, settings);
			// Set only after start() returns, so if building the folder or starting the server
			// throws, the next call tries again.
			System.setProperty(BOOKS, dir.getPath());
		}
		// Everything from here on runs on every call, not only the first, because each test gets
		// its own application object.
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("test-device");
		return new File(System.getProperty(BOOKS));
	}

	/** Writes an epub by Ann Lee with a cover and one short page per chapter. */
	public static void epub(File file, String title, String... chapters) throws Exception {
		Book book = new Book();
		book.getMetadata().addTitle(title);
		book.getMetadata().addAuthor(new Author("Ann", "Lee"));
		book.getMetadata().setSubjects(Arrays.asList("Travel"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The cover is a blank 6×8 PNG; tests compare its bytes, never its pixels.
		Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		book.setCoverImage(new Resource(png.toByteArray(), "cover.png"));
		// Chapter i becomes resource "c<i>.html". For example, epub(f, "Sunrise", "Dawn", "Noon")
		// writes c0.html with the text "Sunrise, Dawn." and c1.html with "Sunrise, Noon.", the
		// text the reader tests look for.
		for (int i = 0; i < chapters.length; i++)
			book.addSection(chapters[i], new Resource(("<html><body><h1>" + chapters[i] + "</h1><p>" + title + ", "
					+ chapters[i] + ".</p></body></html>").getBytes("UTF-8"), "c" + i + ".html"));
		OutputStream out = new FileOutputStream(file);
		new EpubWriter().write(book, out);
		out.close();
	}

	/**
	 * Encodes a blank 8×8 bitmap as JPEG at quality 90, giving bytes a test can send as a picture.
	 */
	public static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Reads the whole body, for byte-for-byte comparison with files the app has saved.
	 */
	public static byte[] fetch(String url) throws Exception {
		return new URL(url).openStream().readAllBytes();
	}

	/** A request as the app makes it: a GET, or a form POST when name/value pairs are given. */
	public static JSONObject call(String path, String... pairs) throws Exception {
		// No request method is set: HttpURLConnection sends a GET unless output is written, and
		// then it sends a POST.
		HttpURLConnection c = (HttpURLConnection) new URL(ROOT + path).openConnection();
		if (pairs.length > 0) {
			StringBuilder form = new StringBuilder();
			// Pairs alternate name and value, and only values are URL-encoded. For example,
			// ("username", "a b", "deviceId", "d") gives "username=a+b&deviceId=d". An odd count
			// throws at pairs[i + 1].
			for (int i = 0; i < pairs.length; i += 2)
				form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			c.setDoOutput(true);
			c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		}
		// The reply must be a JSON object; an HTTP error status makes getInputStream() throw.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** The catalogue entry with this title, as the mall pages get it. */
	public static JSONObject book(String title) throws Exception {
		// Linear search that returns the first item whose title matches exactly.
		JSONArray items = call("webapp4android_v3/book_list").getJSONArray("items");
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString("title").equals(title))
				return items.getJSONObject(i);
		throw new AssertionError("no book " + title);
	}

	/** Registers a new user "Sunny", with an email and photo saved when given; returns the name. */
	public static String newUser(String password, String email, byte[] photo) throws Exception {
		// nanoTime makes each name distinct, so tests that share the one server never register the
		// same user twice.
		String name = "reader" + System.nanoTime();
		// The registration reply is not read; a failure shows up only when a later login returns
		// 0.
		call("webapp4android_v3/reg_user", "username", name, "password", password, "nickname", "Sunny", "deviceId", "d");
		// A second request runs only when there is something to save; a missing email or photo is
		// sent as an empty string.
		if (email != null || photo != null)
			call("webapp4android_v3/save_user_info", "username", name, "nickname", "Sunny", "phone", "",
					"email", email == null ? "" : email, "photo", photo == null ? "" : Base64.encodeToString(photo, Base64.DEFAULT));
		return name;
	}

	public static int login(String name, String password) throws Exception {
		JSONObject reply = call("webapp4android_v3/login_user", "username", name, "password", password);
		// The id is returned only when status is 1; any other status gives 0.
		return reply.getInt("status") == 1 ? reply.getInt("id") : 0;
	}

	/** A root where nothing answers. */
	public static String deadRoot() throws Exception {
		// Binding to port 0 picks a free port, and closing the socket right away leaves nothing
		// listening there, so requests to this root fail to connect.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	public static void type(Activity activity, Object... idsAndTexts) {
		// The arguments alternate between an Integer view id and a String text; any other types
		// throw ClassCastException.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((TextView) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
	}

	/** Runs the main looper until the condition holds, for 20 s at most. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 20000 ms after the first poll, measured by the wall clock.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Running the queued main-looper tasks first lets callbacks that background threads
			// posted take effect before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// fail() throws AssertionError, which is the only way the loop ends without the
			// condition holding.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting: " + what);
			// The short sleep gives background threads time to make progress between polls.
			Thread.sleep(20);
		}
	}

	public static Intent nextActivity(final Activity activity) throws Exception {
		// A one-element array lets the lambda pass the intent out.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity() removes the intent it returns, so the intent is kept at the
		// moment it is found rather than asked for again.
		waitFor("an activity started", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Catches what is printed (the server "mails" by printing) until printed() is called. */
	public static ByteArrayOutputStream catchPrinted() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		savedOut = System.out;
		// Autoflush sends each println into the buffer at once.
		System.setOut(new PrintStream(out, true));
		return out;
	}

	public static String printed(ByteArrayOutputStream out) throws Exception {
		// The real stream is restored first, then the captured text is echoed to it, so it still
		// appears in the test log.
		System.setOut(savedOut);
		String text = out.toString("UTF-8");
		System.out.print(text);
		return text;
	}
}
