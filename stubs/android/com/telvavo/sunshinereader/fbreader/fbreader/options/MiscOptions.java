// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.fbreader.options;

import com.telvavo.sunshinereader.zlibrary.core.options.ZLStringOption;

public class MiscOptions {
	/** The last text searched for. */
	public final ZLStringOption TextSearchPattern = new ZLStringOption("TextSearch", "Pattern", "");
}
