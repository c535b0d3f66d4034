/*
 * Starts the welcome screen with the launcher intent and follows its timed hand-off to the shelf,
 * saving a 480x800 PNG of each screen reached. It also captures printed output to see the device
 * report sent at startup. Before any screen is built, it checks that the app's working directories
 * exist.
 */
package com.telvavo.sunshinereader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.BookShelfActivity;
import com.telvavo.sunshinereader.activity.WelcomeActivity;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.server.BookServerHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/**
 * The README's start command: the launcher as Android starts it, with the book server on
 * this machine; the splash reports the phone, then gives way to the shelf after 2 s. Each screen
 * reached is saved as target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	/**
	 * Lays the window's decor view out at exactly 480x800 and draws it into a bitmap of the same
	 * size. The target directory must already exist, or opening the output stream throws.
	 */
	static void save(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen-" + name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void splashReportsThePhoneThenShowsTheShelf() throws Exception {
		BookServerHelper.books();
		for (String dir : new String[] { Paths.cacheDirectory(), Paths.downloadDirectory(), Paths.coverDirectory(),
				Paths.tocDirectory(), Paths.dataDirectory() })
			assertTrue(dir, new File(dir).isDirectory());

		// The launcher intent comes from the package manager, just as Android would send it.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Printed output is captured before the splash starts, so the report printed during
		// startup is not missed.
		final ByteArrayOutputStream printed = BookServerHelper.catchPrinted();
		// The model name contains a space, angle brackets and a bar. The report is expected to
		// carry it with the space dropped and the other characters kept.
		ShadowBuild.setModel("Pixel <X>|");
		// The start time is taken before setup, so the measured stay includes creation of the
		// splash.
		long start = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		save(splash, "splash");
		// nextActivity returns the intent the splash starts. The check after it requires at least
		// 2000 ms to have passed since start.
		Intent next = BookServerHelper.nextActivity(splash);
		assertTrue("the splash stays 2 s", System.currentTimeMillis() - start >= 2000);
		// The report is printed asynchronously, so the test polls for the device id before
		// checking the brand.
		BookServerHelper.waitFor("the phone report", () -> printed.toString("UTF-8").contains("deviceId=test-device"));
		assertTrue(BookServerHelper.printed(printed).contains("brand=Pixel<X>|"));
		assertEquals(BookShelfActivity.class.getName(), next.getComponent().getClassName());
		BookServerHelper.waitFor("the splash finished", splash::isFinishing);

		// The shelf is built from the splash's own intent, so anything the splash put into that
		// intent reaches it.
		Activity shelf = Robolectric.buildActivity(BookShelfActivity.class, next).setup().get();
		assertFalse(shelf.isFinishing());
		save(shelf, "shelf");
		assertEquals("file:///android_asset/html/phone_bookshelf.html",
				shadowOf((WebView) shelf.findViewById(R.id.bookshelfweb)).getLastLoadedUrl());
	}
}
