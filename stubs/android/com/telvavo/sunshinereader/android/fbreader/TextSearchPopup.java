// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLApplication;

/** Registers the search panel; this engine shows no panel of its own. */
public class TextSearchPopup extends ZLApplication.PopupPanel {
	public TextSearchPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	public String getId() {
		return "TextSearchPopup";
	}
}
