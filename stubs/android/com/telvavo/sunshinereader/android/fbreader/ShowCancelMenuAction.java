// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;

/** Leaves the reader. */
public class ShowCancelMenuAction extends FBAndroidAction {
	public ShowCancelMenuAction(EpubReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	public void run(Object... params) {
		BaseActivity.finishActivity();
	}
}
