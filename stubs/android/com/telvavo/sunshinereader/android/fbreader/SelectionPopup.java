// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLApplication;

/** Registers the selection panel; this engine has no text selection, so there is nothing to place. */
public class SelectionPopup extends ZLApplication.PopupPanel {
	public SelectionPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	public String getId() {
		return "SelectionPopup";
	}

	public void move(int selectionStartY, int selectionEndY) {
	}
}
