// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;

/** Opens the reader's own menu window. */
public class ShowMenuAction extends FBAndroidAction {
	public ShowMenuAction(EpubReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	public void run(Object... params) {
		BaseActivity.showPopMenu();
	}
}
