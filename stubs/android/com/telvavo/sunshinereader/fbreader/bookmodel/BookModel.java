// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.bookmodel;

import com.telvavo.sunshinereader.fbreader.formats.BookFormats;
import com.telvavo.sunshinereader.zlibrary.core.filesystem.ZLPhysicalFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A book as read from its file: title, authors, cover bytes, paragraphs and contents. */
public class BookModel {
	public final TOCTree TOCTree = new TOCTree();
	public final List<String> Paragraphs = new ArrayList<String>();
	public final List<String> Authors = new ArrayList<String>();
	public String Title;
	public byte[] Cover;

	public static BookModel read(ZLPhysicalFile file) throws IOException {
		final BookModel model = new BookModel();
		BookFormats.read(file, model);
		return model;
	}

	/** Adds the text, whitespace collapsed, unless it is blank; returns its index or -1. */
	public int addParagraph(String text) {
		text = text.replaceAll("[\\s\\u00a0\\u3000]+", " ").trim();
		if (text.length() == 0) {
			return -1;
		}
		Paragraphs.add(text);
		return Paragraphs.size() - 1;
	}

	/** A contents entry under parent, pointing at the next paragraph to come. */
	public TOCTree addTOC(TOCTree parent, String text) {
		final TOCTree tree = new TOCTree(parent);
		tree.setText(text);
		tree.setReference(Paragraphs.size());
		return tree;
	}
}
