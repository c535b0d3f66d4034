// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;

/** Asks for the text to search, as the search key does. */
public class SearchAction extends FBAndroidAction {
	public SearchAction(EpubReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	public void run(Object... params) {
		BaseActivity.onSearchRequested();
	}
}
