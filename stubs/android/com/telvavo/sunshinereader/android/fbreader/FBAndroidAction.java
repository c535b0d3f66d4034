// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.android.fbreader;

import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLApplication;

abstract class FBAndroidAction extends ZLApplication.ZLAction {
	protected final EpubReader BaseActivity;
	protected final FBReaderApp Reader;

	FBAndroidAction(EpubReader baseActivity, FBReaderApp fbreader) {
		BaseActivity = baseActivity;
		Reader = fbreader;
	}
}
