/*
 * Checks three screens. The shelf's menu header is built from login values stored in the config
 * table plus a photo file, and logout clears both the header and those stored values. The settings
 * list is driven by simulated row taps to clear the cache and to ask the book server for an
 * update. The bookmark screen only has to build its layout and options menu.
 */
package com.telvavo.sunshinereader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.BookMarkActivity;
import com.telvavo.sunshinereader.activity.BookShelfActivity;
import com.telvavo.sunshinereader.activity.SettingActivity;
import com.telvavo.sunshinereader.activity.dialogs.PreUpdateSoftDialog;
import com.telvavo.sunshinereader.core.SSBookSQLite;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.model.SSConfig;
import com.telvavo.sunshinereader.server.BookServerHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sliding menu, the settings screen and the bookmark screen. */
@RunWith(RobolectricTestRunner.class)
public class ShelfMenuTest {

	/**
	 * Builds a config row with only a name and a value. setConfig replaces any earlier value for
	 * the same name, as the database test shows.
	 */
	private static void store(SSBookSQLite db, String name, String value) {
		SSConfig config = new SSConfig();
		config.setName(name);
		config.setValue(value);
		db.setConfig(config);
	}

	/** Clicks the list row whose tag is the given string id, as a user's tap would. */
	private static void clickRow(ListView list, int label) {
		// A ListView creates child rows only after measure and layout, and the 2000-pixel height
		// lets rows beyond a normal screenful be laid out too.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row is matched when its tag equals the Integer string resource id. A label with no
			// matching row fails with an AssertionError.
			if (Integer.valueOf(label).equals(row.getTag())) {
				// The row's index is passed as both the position and the id.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/**
	 * Native graphics mode lets Bitmap really encode and decode the 8x8 JPEG used as the user's
	 * photo.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuHeaderShowsStoredLoginAndLogoutForgetsIt() throws Exception {
		// Clearing the static user first makes the header depend only on what the shelf reads from
		// the config table.
		SSReaderApplication.mUser = null;
		File photo = new File(Paths.cacheDirectory(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SSBookSQLite db = new SSBookSQLite(RuntimeEnvironment.getApplication());
		// save_password is stored as true alongside the id, username, nickname and photo path, and
		// all of them are expected to be restored when the shelf starts.
		store(db, "save_password", "true");
		store(db, "user_id", "7");
		store(db, "username", "reader1");
		store(db, "nickname", "Sunny");
		store(db, "photo", photo.getPath());

		Activity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		TextView nickname = (TextView) shelf.findViewById(R.id.user_nickname_text);
		View logout = shelf.findViewById(R.id.logout_button);
		assertEquals("Sunny", nickname.getText().toString());
		assertEquals(View.VISIBLE, logout.getVisibility());
		assertEquals(7, SSReaderApplication.mUser.getId());
		assertTrue(((ImageView) shelf.findViewById(R.id.user_photo)).getDrawable() instanceof BitmapDrawable);

		// Logout must reset the header text, hide the button, drop the static user and delete the
		// stored username and save_password rows.
		logout.performClick();
		assertEquals("未登陆", nickname.getText().toString());
		assertEquals(View.GONE, logout.getVisibility());
		assertNull(SSReaderApplication.mUser);
		assertNull(db.getConfig("username"));
		assertNull(db.getConfig("save_password"));
	}

	@Test
	public void settingsShowVersionClearCacheAndAskForUpdate() throws Exception {
		File cached = new File(Paths.cacheDirectory(), "page.html");
		// This empty cache file is there so that its removal proves the clear-cache row ran.
		new FileOutputStream(cached).close();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView version = (TextView) settings.findViewById(R.id.setting_item);
		// The version text only has to end with the application's version string, which leaves
		// room for a label before it.
		assertTrue(version.getText().toString().endsWith(SSReaderApplication.version));

		ListView list = (ListView) settings.findViewById(R.id.listActionView);
		clickRow(list, R.string.clear_cache);
		assertEquals(false, cached.exists());
		assertEquals("缓存清除成功！", ShadowToast.getTextOfLatestToast());

		BookServerHelper.books();
		clickRow(list, R.string.check_update);
		// The update check answers asynchronously, so the test polls until the latest dialog is
		// the update offer.
		BookServerHelper.waitFor("the server's newer version offered", () -> ShadowDialog.getLatestDialog() instanceof PreUpdateSoftDialog);
	}

	@Test
	public void bookmarkScreenShowsItsLayoutAndMenu() {
		BookMarkActivity screen = Robolectric.buildActivity(BookMarkActivity.class).setup().get();
		// Only construction is checked: a content view exists, and the options menu adds at least
		// one item.
		assertNotNull(shadowOf(screen).getContentView());
		RoboMenu menu = new RoboMenu(screen);
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertTrue(menu.size() > 0);
	}
}
