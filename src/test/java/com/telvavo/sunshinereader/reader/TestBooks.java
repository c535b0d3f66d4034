/*
 * Builds the book files, shelf rows and reader sessions the reader tests share, and the gestures
 * they use on the screens. Book writers take chapters as Title|paragraph strings. html turns them
 * into markup used by both epub and mobi, while fb2 and txt lay them out themselves, and every
 * format gets a solid-colour cover from jpeg. A test usually writes a file, passes it to
 * addToShelf, builds shelfIntent from the returned id and starts the reader with open. tap, menu,
 * click and popup then drive the screens, each idling the main looper so posted work runs before
 * the next step.
 */
package com.telvavo.sunshinereader.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.core.SSBookSQLite;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.model.Book;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Writes small books for the tests. Each chapter is "Title|paragraph|paragraph...". The epub has
 * one xhtml file a chapter with an NCX pointing at the heading's id, the fb2 one section a
 * chapter, the mobi h2 headings in PalmDOC-compressed text records, the txt chapter lines.
 * Also: shelf records, opening the reader as its callers do, taps and menus.
 */
final class TestBooks {
	/**
	 * Passed to txt for UTF-8 text and used for every string written into the other formats.
	 */
	static final Charset UTF8 = Charset.forName("UTF-8");

	/** The content of the popup window shown last. */
	static View popup() {
		// Pending main-looper work, such as a post that shows the window, runs first, so the
		// latest popup is the current one.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Clicks a list or grid row as a tap would. */
	static void click(AdapterView<?> list, int position) {
		// The position doubles as the row id, and the looper is idled so the click's effects are
		// visible on return.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the middle of the page to open the reader's menu and clicks one of its entries. */
	static View menu(EpubReader reader, int entry) {
		// entry is a position in the popup's menus_grid; the view returned is whatever popup is
		// shown after that click, which is the window the entry opened.
		reader.hidePopMenu();
		tap(reader.getMainView(), 0.5f);
		click((AdapterView<?>) popup().findViewById(R.id.menus_grid), entry);
		return popup();
	}

	static SSBookSQLite db() {
		// Opens the book database on the application before every use, then returns its mBookDB
		// field.
		SSReaderApplication app = (SSReaderApplication) RuntimeEnvironment.getApplication();
		app.openBookDatabase(app);
		return app.mBookDB;
	}

	/** A shelf record for the file, as an import or download leaves it. */
	static long addToShelf(File file, String title) {
		Book book = new Book();
		book.setTitle(title);
		book.setCover("");
		book.setAuthor("");
		book.setLocalfile(file.getPath());
		book.setRemotefile("");
		book.setRemotecover("");
		// The status update uses the id the insert returned, and that same id is what shelfIntent
		// puts in book_id.
		long id = db().addBook(book);
		db().updateBookStatus(1, id);
		return id;
	}

	/** The shelf's intent for a book. */
	static Intent shelfIntent(long id, File file) {
		// The extras action, book_id and localfile name the shelf row and the file for the reader
		// to open.
		return new Intent(RuntimeEnvironment.getApplication(), EpubReader.class).putExtra("action", "book")
				.putExtra("book_id", id).putExtra("localfile", file.getPath());
	}

	/** Starts the reader and waits until its open task has finished. */
	static ActivityController<EpubReader> open(Intent intent) throws Exception {
		// setup runs the activity through create, start and resume; the book counts as ready once
		// myProcessDialog has been cleared to null.
		final ActivityController<EpubReader> controller = Robolectric.buildActivity(EpubReader.class, intent).setup();
		waitFor(() -> controller.get().myProcessDialog == null);
		return controller;
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds
		// in all, since work on other threads needs real time to pass. After a final idle the
		// condition is asserted, failing the test if it never held.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.call());
	}

	/** A tap at the given fraction of the view's width, half way down. */
	static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down and up share one timestamp at the same point, which reads as a tap; an x of 0.5
			// hits the centre.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * x, view.getHeight() / 2, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Text of n paragraphs, each long enough to fill a few lines. */
	static String[] paragraphs(String prefix, int n) {
		String[] result = new String[n];
		for (int i = 0; i < n; i++) {
			// Each paragraph is about a hundred characters and begins with the prefix and its
			// index, so tests can tell paragraphs and chapters apart in the shown text.
			result[i] = prefix + " " + i + " tells of the sun over the hills and the river that runs to the sea below the old town.";
		}
		return result;
	}

	static byte[] jpeg(int color) {
		// Makes a 60 by 80 image of one colour compressed at quality 90; each format's writer
		// passes its own colour.
		Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static File write(File file, byte[] data) throws Exception {
		// Parent directories are created first, so callers can name folders that do not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	static String html(String... chapters) {
		StringBuilder html = new StringBuilder("<html><head><title>t</title></head><body>");
		for (int i = 0; i < chapters.length; i++) {
			// Part 0 becomes the chapter heading, an h2 whose id is h followed by the chapter
			// index, and the other parts become paragraphs; a chapter with no bar gets a heading
			// only.
			String[] parts = chapters[i].split("\\|");
			html.append("<h2 id=\"h").append(i).append("\">").append(parts[0]).append("</h2>");
			for (int p = 1; p < parts.length; p++) {
				html.append("<p>").append(parts[p]).append("</p>");
			}
		}
		return html.append("</body></html>").toString();
	}

	static File epub(File file, String title, String author, String... chapters) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] mimetype = "application/epub+zip".getBytes(UTF8);
			ZipEntry entry = new ZipEntry("mimetype");
			// A STORED entry must carry its size and CRC before putNextEntry, or ZipOutputStream
			// throws; the mimetype entry goes first and uncompressed, as EPUB requires.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(mimetype);
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>".getBytes(UTF8));
			StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
			for (int i = 0; i < chapters.length; i++) {
				// html sees a single chapter here, so its heading id is always h0; it is renamed
				// to h plus i to match the NCX target c i .xhtml#h i.
				put(zip, "OEBPS/c" + i + ".xhtml", html(chapters[i]).replace("id=\"h0\"", "id=\"h" + i + "\"").getBytes(UTF8));
				manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"c").append(i).append("\"/>");
				// playOrder counts from 1 while file and id indexes count from 0, and the label is
				// the chapter's heading part.
				nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
						.append(chapters[i].split("\\|")[0]).append("</text></navLabel><content src=\"c").append(i).append(".xhtml#h").append(i).append("\"/></navPoint>");
			}
			put(zip, "OEBPS/cover.jpg", jpeg(0xFF3366CC));
			// The cover meta names the manifest item cover, which points at cover.jpg; the spine
			// lists the chapters in order and names the NCX as its toc.
			put(zip, "OEBPS/content.opf", ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>"
					+ title + "</dc:title><dc:creator>" + author + "</dc:creator><dc:identifier id=\"id\">x</dc:identifier><meta name=\"cover\" content=\"cover\"/></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"cover\" href=\"cover.jpg\" media-type=\"image/jpeg\"/>"
					+ manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>").getBytes(UTF8));
			put(zip, "OEBPS/toc.ncx", ("<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>" + title
					+ "</text></docTitle><navMap>" + nav + "</navMap></ncx>").getBytes(UTF8));
		}
		return write(file, bytes.toByteArray());
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
		// putNextEntry closes the previous entry and closing the stream ends the last one, so
		// entries need no explicit close.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
	}

	static File fb2(File file, String title, String first, String last, String... chapters) throws Exception {
		StringBuilder body = new StringBuilder();
		for (String chapter : chapters) {
			String[] parts = chapter.split("\\|");
			// Each chapter becomes a section whose title holds the heading as a paragraph.
			body.append("<section><title><p>").append(parts[0]).append("</p></title>");
			for (int p = 1; p < parts.length; p++) {
				body.append("<p>").append(parts[p]).append("</p>");
			}
			body.append("</section>");
		}
		// The coverpage links by id to the binary holding the Base64 jpeg, and first and last name
		// go in separate elements.
		return write(file, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\" xmlns:l=\"http://www.w3.org/1999/xlink\"><description><title-info><author><first-name>"
				+ first + "</first-name><last-name>" + last + "</last-name></author><book-title>" + title
				+ "</book-title><coverpage><image l:href=\"#cover.jpg\"/></coverpage></title-info></description><body>" + body
				+ "</body><binary id=\"cover.jpg\" content-type=\"image/jpeg\">" + Base64.encodeToString(jpeg(0xFFCC3333), Base64.DEFAULT)
				+ "</binary></FictionBook>").getBytes(UTF8));
	}

	static File txt(File file, Charset charset, String... chapters) throws Exception {
		// Chapters are joined by newlines and every bar becomes a newline, so each heading and
		// paragraph is its own line; for example One|Morning. becomes two lines.
		return write(file, String.join("\n", chapters).replace('|', '\n').getBytes(charset));
	}

	/** A MOBI file: PalmDOC LZ77 text records with trailing entries, EXTH author/title/cover, one image record. */
	static File mobi(File file, String title, String author, String... chapters) throws Exception {
		// The markup is cut into 4096-byte slices, each compressed separately, so 5000 bytes give
		// (5000+4095)/4096 = 2 text records. Record 0 is the header record, records 1 to
		// textRecords hold the text, and the last holds the cover image.
		byte[] text = html(chapters).getBytes(UTF8);
		int textRecords = (text.length + 4095) / 4096;
		byte[][] records = new byte[textRecords + 2][];
		for (int i = 0; i < textRecords; i++) {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			record.write(palmDoc(text, i * 4096, Math.min(text.length, (i + 1) * 4096)));
			// The same four bytes follow the compressed text in every text record.
			record.write(new byte[] { 0, (byte) 0xAA, (byte) 0xBB, (byte) 0x83 });
			records[i + 1] = record.toByteArray();
		}
		records[textRecords + 1] = jpeg(0xFF33AA33);
		byte[] name = title.getBytes(UTF8);
		ByteArrayOutputStream exth = new ByteArrayOutputStream();
		int exthCount = 0;
		// Each EXTH entry is written as its type, then a length that counts its own 8-byte head,
		// then the value.
		for (Object[] r : new Object[][] { { 100, author.getBytes(UTF8) }, { 503, name }, { 201, new byte[4] } }) {
			byte[] value = (byte[]) r[1];
			writeInt(exth, (Integer) r[0]);
			writeInt(exth, value.length + 8);
			exth.write(value);
			exthCount++;
		}
		// Record 0 holds 16 header bytes, then a 232-byte MOBI header from offset 16, then the
		// 12-byte EXTH head and its entries from offset 248, with the title at the very end.
		byte[] r0 = new byte[16 + 232 + 12 + exth.size() + name.length];
		putShort(r0, 0, 2);
		// Offset 4 holds the uncompressed text length, offset 8 the text record count and offset
		// 10 the slice size.
		putInt(r0, 4, text.length);
		putShort(r0, 8, textRecords);
		putShort(r0, 10, 4096);
		System.arraycopy("MOBI".getBytes(UTF8), 0, r0, 16, 4);
		putInt(r0, 20, 232);
		putInt(r0, 28, 65001);
		// These give the title's start within record 0 and its length, pointing at the copy placed
		// at the end.
		putInt(r0, 84, r0.length - name.length);
		putInt(r0, 88, name.length);
		// Index of the image record, the one right after the text records.
		putInt(r0, 108, textRecords + 1);
		putInt(r0, 128, 0x40);
		putShort(r0, 0xF2, 3);
		System.arraycopy("EXTH".getBytes(UTF8), 0, r0, 248, 4);
		// The EXTH length counts its 12-byte head plus the entries.
		putInt(r0, 252, 12 + exth.size());
		putInt(r0, 256, exthCount);
		System.arraycopy(exth.toByteArray(), 0, r0, 260, exth.size());
		System.arraycopy(name, 0, r0, r0.length - name.length, name.length);
		records[0] = r0;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The record list header has 78 fixed bytes, an 8-byte entry per record and 2 trailing
		// bytes; records follow right after it, so the first offset equals header.length.
		byte[] header = new byte[78 + 8 * records.length + 2];
		System.arraycopy("TestBook".getBytes(UTF8), 0, header, 0, 8);
		System.arraycopy("BOOKMOBI".getBytes(UTF8), 0, header, 60, 8);
		putShort(header, 76, records.length);
		int offset = header.length;
		for (int i = 0; i < records.length; i++) {
			putInt(header, 78 + 8 * i, offset);
			// Writes the offset of record i and, in the next four bytes, i itself, so ids run from
			// 0 to n-1.
			putInt(header, 82 + 8 * i, i);
			offset += records[i].length;
		}
		out.write(header);
		for (byte[] record : records) {
			out.write(record);
		}
		return write(file, out.toByteArray());
	}

	/** Greedy PalmDOC LZ77: back references of 3-10 bytes, space+char pairs, escaped high bytes. */
	private static byte[] palmDoc(byte[] in, int start, int end) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = start; i < end;) {
			int bestLength = 0, bestDistance = 0;
			// Looks back at most 2047 bytes and never before start, so references stay inside this
			// record; a match can run into the bytes it copies and is capped at 10.
			for (int d = 1; d <= Math.min(i - start, 2047); d++) {
				int l = 0;
				while (l < 10 && i + l < end && in[i + l - d] == in[i + l]) {
					l++;
				}
				if (l > bestLength) {
					bestLength = l;
					bestDistance = d;
				}
			}
			int c = in[i] & 0xff;
			if (bestLength >= 3) {
				// The pair is two bytes: the top bit set, an 11-bit distance and the length minus
				// 3 in 3 bits. Distance 5 and length 4 give 0x8000|40|1 = 0x8029, written as 0x80
				// then 0x29.
				int pair = 0x8000 | bestDistance << 3 | (bestLength - 3);
				out.write(pair >> 8);
				out.write(pair & 0xff);
				i += bestLength;
			} else if (c == ' ' && i + 1 < end && in[i + 1] >= 0x40) {
				out.write(in[i + 1] ^ 0x80);
				i += 2;
			} else {
				// Bytes from 0x80 up and from 1 to 8 would be read as codes, so each is preceded
				// by 1; 0 and 9 to 0x7F are written as they are.
				if (c >= 0x80 || c >= 1 && c <= 8) {
					out.write(1);
				}
				out.write(in[i++]);
			}
		}
		return out.toByteArray();
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		// Writes big-endian, high byte first; ByteArrayOutputStream.write keeps only the low 8
		// bits of each shifted value.
		out.write(value >> 24);
		out.write(value >> 16);
		out.write(value >> 8);
		out.write(value);
	}

	private static void putShort(byte[] b, int offset, int value) {
		// putShort and putInt write big-endian into a fixed array, and putInt is two putShort
		// calls.
		b[offset] = (byte) (value >> 8);
		b[offset + 1] = (byte) value;
	}

	private static void putInt(byte[] b, int offset, int value) {
		putShort(b, offset, value >> 16);
		putShort(b, offset + 2, value);
	}
}
