/*
 * Checks that choices made in MoreReaderSettingActivity are stored and reach a reader that is
 * already open. A txt book is opened through TestBooks, cells in four grids of the settings screen
 * are clicked, and a second settings instance must show the same choices highlighted. The open
 * reader's page count and its response to volume keys then show the stored choices taking effect
 * without reopening the book.
 */
package com.telvavo.sunshinereader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.activity.MoreReaderSettingActivity;
import com.telvavo.sunshinereader.fbreader.Paths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** More reading settings are kept, line spacing changes the pages, volume keys turn them when on. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {
	private static GridView grid(Activity activity, int id) {
		return (GridView) activity.findViewById(id);
	}

	/** The label of the highlighted cell. */
	private static String chosen(Activity activity, int id) {
		GridView grid = grid(activity, id);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.setting_item);
			if (cell.getCurrentTextColor() == Color.WHITE) {
				return cell.getText().toString();
			}
		}
		return null;
	}

	/**
	 * Sends a down and up pair as a press would, and returns the page number shown afterwards; an
	 * unchanged number means the key did not turn the page.
	 */
	private static int volumeKey(EpubReader reader, int key) {
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		return reader.getCurrentPage().Current;
	}

	@Test
	public void settingsAreKeptAndChangeReading() throws Exception {
		File file = TestBooks.txt(new File(Paths.downloadDirectory(), "s.txt"), TestBooks.UTF8, TestBooks.paragraphs("Part", 80));
		EpubReader reader = TestBooks.open(TestBooks.shelfIntent(TestBooks.addToShelf(file, "S"), file)).get();
		int pages = reader.getCurrentPage().Total;

		MoreReaderSettingActivity settings = Robolectric.buildActivity(MoreReaderSettingActivity.class).setup().get();
		assertEquals("适中", chosen(settings, R.id.line_height));
		TestBooks.click(grid(settings, R.id.line_height), 2);
		TestBooks.click(grid(settings, R.id.page_turn_style), 0);
		TestBooks.click(grid(settings, R.id.page_turn_speed), 0);
		TestBooks.click(grid(settings, R.id.turn_by_volume), 1);
		// A fresh instance reads the choices back from storage, so matching labels prove they were
		// saved rather than held by the first screen.
		settings = Robolectric.buildActivity(MoreReaderSettingActivity.class).setup().get();
		assertEquals("紧凑", chosen(settings, R.id.line_height));
		assertEquals("仿真", chosen(settings, R.id.page_turn_style));
		assertEquals("慢", chosen(settings, R.id.page_turn_speed));
		assertEquals("关闭", chosen(settings, R.id.turn_by_volume));

		// The spacing chosen at position 2 fits more lines on a page, so the same 80 paragraphs
		// take fewer pages than before.
		assertTrue(reader.getCurrentPage().Total < pages);
		// Position 1 of turn_by_volume turned volume paging off, so the reader stays on page 1.
		assertEquals(1, volumeKey(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Turning it on at position 0 lets volume down move forward one page and volume up move
		// back one.
		TestBooks.click(grid(settings, R.id.turn_by_volume), 0);
		assertEquals(2, volumeKey(reader, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(1, volumeKey(reader, KeyEvent.KEYCODE_VOLUME_UP));
	}
}
