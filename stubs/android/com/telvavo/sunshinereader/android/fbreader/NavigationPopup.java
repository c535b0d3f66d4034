// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLApplication;

/** Registers the navigation panel; the reader's page window does the navigating. */
public class NavigationPopup extends ZLApplication.PopupPanel {
	public NavigationPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	public String getId() {
		return "NavigationPopup";
	}

	public void runNavigation() {
		Application.showPopup(getId());
	}
}
