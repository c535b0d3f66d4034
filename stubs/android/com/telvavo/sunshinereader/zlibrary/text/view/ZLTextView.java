// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.text.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.telvavo.sunshinereader.zlibrary.core.options.ZLStringOption;
import com.telvavo.sunshinereader.zlibrary.text.view.style.ZLTextStyleCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain text pages: the paragraphs are broken into lines for the view's width and font size,
 * and the lines into pages for its height and line spacing. The place being read is kept as a
 * text position, so a new layout (other size, font or spacing) stays at the same text.
 */
public class ZLTextView {
	public static class PagePosition {
		public final int Current;
		public final int Total;

		PagePosition(int current, int total) {
			Current = current;
			Total = total;
		}
	}

	private final ZLTextStyleCollection.BaseStyle myStyle;
	private final ZLStringOption myColorProfile;
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> myParagraphs = Collections.emptyList();
	private int myParagraph;
	private int myOffset;
	private int myWidth;
	private int myHeight;
	private String myLayoutKey;
	/** Each line is {paragraph, start offset, end offset}. */
	private final ArrayList<int[]> myLines = new ArrayList<int[]>();
	/** Index in myLines of the first line of each page; there is always one page. */
	private final ArrayList<Integer> myPages = new ArrayList<Integer>();
	private int myLinesPerPage;
	private int myLineHeight;
	private int myMargin;

	public ZLTextView(ZLTextStyleCollection.BaseStyle style, ZLStringOption colorProfile) {
		myStyle = style;
		myColorProfile = colorProfile;
	}

	public synchronized void setModel(List<String> paragraphs) {
		myParagraphs = paragraphs;
		myParagraph = 0;
		myOffset = 0;
		myLayoutKey = null;
	}

	public synchronized void setSize(int width, int height) {
		myWidth = width;
		myHeight = height;
	}

	public synchronized void clearCaches() {
		myLayoutKey = null;
	}

	private void layout() {
		final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Until the widget reports its size, the page is taken as the whole screen.
		final int width = myWidth > 0 ? myWidth : metrics.widthPixels;
		final int height = myHeight > 0 ? myHeight : metrics.heightPixels;
		final int fontSize = Math.round(myStyle.FontSizeOption.getValue() * metrics.density);
		final int spacing = myStyle.LineSpacingOption.getValue();
		final String key = width + "x" + height + "/" + fontSize + "/" + spacing;
		if (key.equals(myLayoutKey)) {
			return;
		}
		myLayoutKey = key;
		myPaint.setTextSize(fontSize);
		myMargin = Math.round(12 * metrics.density);
		myLineHeight = Math.max(1, fontSize * spacing / 10);
		myLinesPerPage = Math.max(1, (height - 2 * myMargin) / myLineHeight);
		final float lineWidth = width - 2 * myMargin;
		myLines.clear();
		myPages.clear();
		for (int p = 0; p < myParagraphs.size(); ++p) {
			final String text = myParagraphs.get(p);
			final float[] widths = new float[text.length()];
			myPaint.getTextWidths(text, widths);
			int start = 0;
			while (start < text.length()) {
				// A paragraph's first line is indented by two characters' width.
				final int end = breakLine(text, widths, start, lineWidth - (start == 0 ? 2 * fontSize : 0));
				myLines.add(new int[] { p, start, end });
				start = end;
				while (start < text.length() && text.charAt(start) == ' ') {
					++start;
				}
			}
		}
		for (int line = 0; line == 0 || line < myLines.size(); line += myLinesPerPage) {
			myPages.add(line);
		}
	}

	/** The end of the line that starts at start: after the last space that fits, else after the last char that fits. */
	private static int breakLine(String text, float[] widths, int start, float lineWidth) {
		float width = 0;
		int lastSpace = -1;
		int i = start;
		for (; i < text.length(); ++i) {
			width += widths[i];
			if (width > lineWidth && i > start) {
				break;
			}
			if (text.charAt(i) == ' ') {
				lastSpace = i;
			}
		}
		return i < text.length() && lastSpace > start ? lastSpace : i;
	}

	/** The last page whose first line starts at or before the place being read. */
	private int currentPage() {
		layout();
		if (myLines.isEmpty()) {
			return 0;
		}
		int lo = 0;
		int hi = myPages.size() - 1;
		while (lo < hi) {
			final int mid = (lo + hi + 1) / 2;
			final int[] line = myLines.get(myPages.get(mid));
			if (line[0] < myParagraph || line[0] == myParagraph && line[1] <= myOffset) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return lo;
	}

	private void gotoLine(int line) {
		if (line < myLines.size()) {
			myParagraph = myLines.get(line)[0];
			myOffset = myLines.get(line)[1];
		}
	}

	public synchronized PagePosition pagePosition() {
		final int page = currentPage();
		return new PagePosition(page + 1, myPages.size());
	}

	/** Pages count from 1; a page out of range goes to the first or last. */
	public synchronized void gotoPage(int page) {
		layout();
		gotoLine(myPages.get(Math.max(1, Math.min(page, myPages.size())) - 1));
	}

	/** Returns false on the first page going back and on the last going forward. */
	public synchronized boolean turnPage(boolean forward) {
		final int page = currentPage() + (forward ? 1 : -1);
		if (page < 0 || page >= myPages.size()) {
			return false;
		}
		gotoLine(myPages.get(page));
		return true;
	}

	public synchronized void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		myParagraph = Math.max(0, paragraphIndex);
		myOffset = Math.max(0, elementIndex + charIndex);
	}

	public void gotoPosition(ZLTextPosition position) {
		gotoPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}

	/** The paragraph of the place being read: the one gone to, or the current page's first. */
	public synchronized int getParagraphIndex() {
		return myParagraph;
	}

	/** The start of the current page. */
	public synchronized ZLTextPosition getStartCursor() {
		final int page = currentPage();
		if (myLines.isEmpty()) {
			return new ZLTextFixedPosition(0, 0, 0);
		}
		final int[] line = myLines.get(myPages.get(page));
		return new ZLTextFixedPosition(line[0], line[1], 0);
	}

	/** Up to maxLength characters of text from the start of the current page on. */
	public synchronized String getPageStartText(int maxLength) {
		final ZLTextPosition start = getStartCursor();
		final StringBuilder text = new StringBuilder();
		for (int p = start.getParagraphIndex(); p < myParagraphs.size() && text.length() < maxLength; ++p) {
			final String paragraph = myParagraphs.get(p);
			text.append(text.length() > 0 ? " " : "")
				.append(paragraph.substring(p == start.getParagraphIndex() ? Math.min(start.getElementIndex(), paragraph.length()) : 0));
		}
		return text.length() > maxLength ? text.substring(0, maxLength) : text.toString();
	}

	/**
	 * Goes to the first match of the pattern (ignoring case) from the start of the current page
	 * on. Returns false, staying in place, when there is none.
	 */
	public synchronized boolean search(String pattern) {
		if (pattern == null || pattern.length() == 0) {
			return false;
		}
		final ZLTextPosition start = getStartCursor();
		final String needle = pattern.toLowerCase();
		for (int p = start.getParagraphIndex(); p < myParagraphs.size(); ++p) {
			final int index = myParagraphs.get(p).toLowerCase().indexOf(needle,
					p == start.getParagraphIndex() ? start.getElementIndex() : 0);
			if (index >= 0) {
				gotoPosition(p, index, 0);
				return true;
			}
		}
		return false;
	}

	public synchronized void paint(Canvas canvas) {
		layout();
		final boolean dark = "defaultDark".equals(myColorProfile.getValue());
		canvas.drawColor(dark ? 0xFF101010 : 0xFFF7F1E3);
		myPaint.setColor(dark ? 0xFFB0B0B0 : 0xFF202020);
		final Paint.FontMetrics metrics = myPaint.getFontMetrics();
		final float baseline = (myLineHeight - metrics.descent - metrics.ascent) / 2;
		final int first = myPages.get(currentPage());
		for (int i = 0; i < myLinesPerPage && first + i < myLines.size(); ++i) {
			final int[] line = myLines.get(first + i);
			canvas.drawText(myParagraphs.get(line[0]), line[1], line[2], myMargin + (line[1] == 0 ? 2 * myPaint.getTextSize() : 0),
					myMargin + i * myLineHeight + baseline, myPaint);
		}
	}

	/** This engine draws no outlines and has no text selection. */
	public void outlineRegion(ZLTextRegion.Soul soul) {
	}

	public void hideOutline() {
	}

	public int getSelectionStartY() {
		return 0;
	}

	public int getSelectionEndY() {
		return 0;
	}
}
