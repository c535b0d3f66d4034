// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.bookmodel;

import com.telvavo.sunshinereader.zlibrary.core.tree.ZLTree;

/** A contents entry; its reference is the paragraph where the chapter starts. */
public class TOCTree extends ZLTree<TOCTree> {
	private String myText;
	private Reference myReference;

	public TOCTree() {
		super();
	}

	public TOCTree(TOCTree parent) {
		super(parent);
	}

	public String getText() {
		return myText;
	}

	public void setText(String text) {
		myText = text;
	}

	public Reference getReference() {
		return myReference;
	}

	public void setReference(int paragraphIndex) {
		myReference = new Reference(paragraphIndex);
	}

	public static class Reference {
		public final int ParagraphIndex;

		public Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}
}
