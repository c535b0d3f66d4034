// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.fbreader.options;

import com.telvavo.sunshinereader.zlibrary.core.options.ZLStringOption;
import com.telvavo.sunshinereader.zlibrary.text.view.style.ZLTextStyleCollection;

public class ViewOptions {
	/** "defaultLight" or "defaultDark" (night mode). */
	public final ZLStringOption ColorProfileName = new ZLStringOption("Options", "ColorProfile", "defaultLight");
	private final ZLTextStyleCollection myTextStyleCollection = new ZLTextStyleCollection();

	public ZLTextStyleCollection getTextStyleCollection() {
		return myTextStyleCollection;
	}
}
